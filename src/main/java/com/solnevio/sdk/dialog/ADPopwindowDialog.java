/*
 * Shows a pop-up for one AdPopBean with a title and banner image, records each showing and closing
 * through AdDao, and dismisses itself ten seconds after show() through mHandler. Each show adds
 * one to the stored popupCount. The fifth show, a banner tap, or closing with the checkbox ticked
 * gives the row status 1, so AdDao.query no longer returns it. canShow is a separate per-user
 * daily limit kept in shared preferences.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.bean.AdPopBean;
import com.solnevio.sdk.utils.AdDao;
import com.solnevio.sdk.utils.ImageLoaderFactory;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.TimerUtils;
import com.solnevio.sdk.utils.Utils;

/**
 * 活动弹窗，显示十秒后自动关闭
 */
public class ADPopwindowDialog extends BaseDialog {
	private ImageView mBanner;
	private ImageButton mClose;
	private TextView mTitle;
	private CheckBox mCheckbox;

	private ImageLoader mImageLoader;
	private AdPopBean mBean;
	private AdDao mAdDao;

	public ADPopwindowDialog(Context context, AdPopBean bean) {
		super(context);
		mBean = bean;
		mAdDao = new AdDao(context);

		setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_adpop"));
		mImageLoader = ImageLoaderFactory.getImageLoader(getContext());

		mTitle = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_dialog_adpop_title"));
		mBanner = (ImageView) findViewById(ResourceUtils.getId(mContext,
				"pj_dialog_adpop_banner"));
		mBanner.setClickable(true);
		mBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writing popupCount 5 and status 1 marks the ad closed for good before the web
				// page opens.
				mAdDao.updateStatus(mBean.id, 5, 1);
				dismiss();
				Intent intent = new Intent(mContext,
						H5WebViewActivity.class);
				intent.putExtra("url", mBean.getUrl());
				intent.putExtra("params", "?");
				intent.putExtra("url_type", 5);
				intent.putExtra("title", mBean.title);
				// Lets startActivity work when mContext is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		mCheckbox = (CheckBox) findViewById(ResourceUtils.getId(mContext,
				"pj_dialog_adpop_checkbox"));
		mClose = (ImageButton) findViewById(ResourceUtils.getId(mContext,
				"pj_dialog_adpop_close"));

		mTitle.setText(mBean.getTitle());

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResourceUtils.getDrawableId(context,
						"pj_image_defaultbanner"))
				.showImageForEmptyUri(
						ResourceUtils.getDrawableId(context, "pj_image_defaultbanner"))
				.showImageOnFail(
						ResourceUtils.getDrawableId(context, "pj_image_defaultbanner"))
				.cacheInMemory(true).cacheOnDisk(true).build();
		mImageLoader.displayImage(mBean.getTitleIcon(), mBanner, options);

		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCheckbox.isChecked()) {
					mAdDao.updateStatus(mBean.id, 5, 1);
				}
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		// Every dismissal, the timed one included, applies the checkbox, so a ticked box closes
		// the ad for good.
		if (mCheckbox.isChecked()) {
			mAdDao.updateStatus(mBean.id, 5, 1);
		}
		// Clearing queued messages keeps the ten-second timer from firing after an earlier close.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
		// queryPopCount gives 0 when no row exists, so the first show writes 1. A stored 4 becomes
		// 5 and is saved with status 1.
		int popCount = mAdDao.queryPopCount(mBean.id) + 1;

		if (popCount < 5) {
			mAdDao.updateStatus(mBean.id, popCount, 0);
		} else {
			mAdDao.updateStatus(mBean.id, popCount, 1);
		}

		// Any message reaching mHandler dismisses the dialog; the value 100 is not checked.
		mHandler.sendEmptyMessageDelayed(100, 10000);
	}

	/**
	 * Checks and records at once, so each true result counts as one show. The stored value has the
	 * form "count_date". "2_today" becomes "3_today" and returns true, while "3_today" returns
	 * false. A missing value or another date resets to "1_today", so there are at most three true
	 * results per user per day.
	 */
	public static boolean canShow(Context context) {
		// 判断一个账户一天最多弹三次
		String popData = Utils.get4Sp(context, Consts.CUR_USERNAME + "_popup");
		if (!TextUtils.isEmpty(popData)) {
			String[] parts = popData.split("_");
			String date = parts[1];
			if (TimerUtils.getToday().equals(date)) {
				int popCount = Integer.parseInt(parts[0]);
				if (popCount < 3) {
					popCount++;
					Utils.put2Sp(context, Consts.CUR_USERNAME + "_popup",
							popCount + "_" + TimerUtils.getToday());
				} else {
					return false;
				}
			} else {
				Utils.put2Sp(context, Consts.CUR_USERNAME + "_popup", "1" + "_"
						+ TimerUtils.getToday());
			}
		} else {
			Utils.put2Sp(context, Consts.CUR_USERNAME + "_popup", "1" + "_"
					+ TimerUtils.getToday());
		}
		return true;
	}

	/**
	 * The field initializer builds it on the constructing thread's Looper, so the delayed dismiss
	 * runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismiss();
		};
	};
}

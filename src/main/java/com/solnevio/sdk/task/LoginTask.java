/*
 * Runs one login-style request and applies its result to the SDK's shared state. On success it
 * parses data into a UserBean and saves the account to history unless the login was third-party.
 * It then sets the current user, closes the dialog and shows a toast. After a quick registration
 * it also shows the generated password. Finally it notifies the listener and fetches ad popups. On
 * failure it shows the message, clears the password field after a failed token check and notifies
 * the listener; both paths reset Consts.IS_THIRD_PART.
 */
package com.solnevio.sdk.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.bean.AdPopBean;
import com.solnevio.sdk.bean.UserBean;
import com.solnevio.sdk.dialog.ADPopwindowDialog;
import com.solnevio.sdk.dialog.MainDialog;
import com.solnevio.sdk.dialog.QuickRegisterSuccessDialog;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.utils.AdDao;
import com.solnevio.sdk.utils.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录、注册、一键注册、token验证的请求
 */
public class LoginTask {
	private Context mContext;
	/**
	 * Set only through the six-argument constructor; when true, a successful login also opens the
	 * dialog that shows the new account's password.
	 */
	private boolean mIsQuickLogin;
	private String mApi;
	private Map<String, String> mParams;
	private LoginListener mListener;
	private MainDialog mDialog;

	public LoginTask(Context context, String api, Map<String, String> params, LoginListener listener,
			MainDialog dialog) {
		this(context, false, api, params, listener, dialog);
	}

	public LoginTask(Context context, boolean isQuickLogin, String api, Map<String, String> params,
			LoginListener listener, MainDialog dialog) {
		mContext = context;
		mIsQuickLogin = isQuickLogin;
		mApi = api;
		mParams = params;
		mListener = listener;
		mDialog = dialog;
	}

	public void start() {
		HttpUtils.post(mApi, mParams, new HttpListener() {
			@Override
			public void onSuccess(JSONObject reply, String msg) {
				// Gson maps the data object's userName, token and password fields by name.
				UserBean user = new Gson().fromJson(reply.optJSONObject("data").toString(), UserBean.class);
				if (!Consts.IS_THIRD_PART) {
					// With remember-password off, a null token is saved, which Utils stores as
					// empty, so no token is kept for this account.
					Utils.saveLoginUser(user.userName, Consts.IS_REMEMBER_PASSWORD ? user.token : null);
				}
				Consts.IS_THIRD_PART = false;
				Consts.CUR_USERNAME = user.userName;
				mDialog.dismiss();
				// The toast names LOGIN_USERNAME, set before the request, rather than the returned
				// userName.
				Utils.showToast(Consts.LOGIN_USERNAME + "，登录成功");
				if (mIsQuickLogin) {
					new QuickRegisterSuccessDialog(mContext, user.userName, user.password).show();
				}
				if (mListener != null) {
					mListener.onSuccess(user);
				}
				// Ads are requested only after the listener has been told about the login.
				requestAds();
			}

			@Override
			public void onFailure(String msg) {
				Consts.IS_THIRD_PART = false;
				Utils.showToast(msg);
				// Only a failed token login clears the dialog's password field.
				if (Api.TOKEN_VERIFY.equals(mApi)) {
					mDialog.cleanPassword();
				}
				if (mListener != null) {
					mListener.onFailure();
				}
			}
		});
	}

	/**
	 * 登录后拉取活动弹窗，保存新的活动并弹出一个未关闭的
	 */
	private void requestAds() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", Consts.CUR_USERNAME);
		HttpUtils.post(Api.AD_POPUP, params, new HttpListener() {
			@Override
			public void onSuccess(JSONObject reply, String msg) {
				// data must be a JSON array, and each element maps to an AdPopBean by field name.
				List<AdPopBean> ads = new Gson().fromJson(reply.optJSONArray("data").toString(),
						new TypeToken<List<AdPopBean>>() {
						}.getType());
				AdDao dao = new AdDao(mContext);
				for (AdPopBean ad : ads) {
					// An id that is already stored is skipped, so an ad sent again is not added
					// twice.
					if (dao.queryExist(ad.id) == 0) {
						dao.add(ad);
					}
				}
				dao.delOutData();
				List<AdPopBean> stored = dao.query();
				// Only the first stored entry is shown, and only when ADPopwindowDialog.canShow
				// allows it.
				if (stored.size() > 0 && ADPopwindowDialog.canShow(mContext)) {
					new ADPopwindowDialog(mContext, stored.get(0)).show();
				}
			}
		});
	}
}

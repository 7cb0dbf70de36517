/*
 * Static entry point that holds the host activity, appid, appkey, landscape flag and logout
 * listener, which other SDK classes read back. initialize must run first: it stores these values,
 * sets up Utils and caches the server's configuration reply in AppCacheUtils under
 * "configuration". doLogin opens MainDialog. After login, showFloatingView adds a float button
 * whose menu logs out: that clears Consts.CUR_USERNAME, hides the button and calls the logout
 * listener. doPay and uploadPlayInfo post form requests tagged with appid and the current user and
 * report back through their listeners, and destroy drops the view and the activity.
 */
package com.solnevio.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnevio.sdk.bean.RoleInfo;
import com.solnevio.sdk.dialog.MainDialog;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.listener.LogoutListener;
import com.solnevio.sdk.listener.PayListener;
import com.solnevio.sdk.listener.UploadPlayInfoListener;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.StringUtils;
import com.solnevio.sdk.utils.Utils;
import com.solnevio.sdk.widget.FloatItemView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK入口：初始化、登录、悬浮窗、支付、角色上报
 */
public class PJSDK {
	/**
	 * Set by initialize and cleared by destroy; while it is null, showFloatingView does nothing.
	 */
	private static Activity sActivity;
	private static int sAppid;
	private static String sAppkey;
	private static boolean sLandscape;
	private static LogoutListener sLogoutListener;
	/** 悬浮按钮及其菜单 */
	private static LinearLayout sFloatView;

	/**
	 * @param landscape 横屏游戏，SDK的网页也横屏显示
	 */
	public static void initialize(final Activity activity, int appid, String appkey, boolean landscape) {
		sActivity = activity;
		sAppid = appid;
		sAppkey = appkey;
		sLandscape = landscape;
		// Utils keeps the application context, which its history, token and toast methods need.
		Utils.init(activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", String.valueOf(appid));
		// The configuration is cached only on success; the default onFailure leaves any earlier
		// cached value in place.
		HttpUtils.post(Api.CONFIGURATION, params, new HttpListener() {
			@Override
			public void onSuccess(JSONObject reply, String msg) {
				AppCacheUtils.get(activity).put("configuration", reply.toString());
			}
		});
	}

	public static int getAppid() {
		return sAppid;
	}

	public static String getAppkey() {
		return sAppkey;
	}

	public static boolean isLandscape() {
		return sLandscape;
	}

	public static void setLogoutListener(LogoutListener listener) {
		sLogoutListener = listener;
	}

	public static void doLogin(LoginListener listener) {
		new MainDialog(sActivity, listener).show(true);
	}

	/**
	 * 显示悬浮窗，只在已登录时显示
	 */
	public static void showFloatingView() {
		// Before login, or before initialize, this returns without showing anything.
		if (sActivity == null || StringUtils.isEmpty(Consts.CUR_USERNAME)) {
			return;
		}
		// The view is built and added to the content only once; later calls just make it visible
		// again.
		if (sFloatView == null) {
			sFloatView = createFloatView(sActivity);
			// LEFT | CENTER_VERTICAL pins the button to the middle of the left edge, on top of the
			// activity's existing content.
			sActivity.addContentView(sFloatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		}
		sFloatView.setVisibility(View.VISIBLE);
	}

	public static void hideFloatingView() {
		if (sFloatView != null) {
			sFloatView.setVisibility(View.GONE);
		}
	}

	private static LinearLayout createFloatView(Activity activity) {
		final LinearLayout floatView = new LinearLayout(activity);
		final LinearLayout menu = new LinearLayout(activity);
		menu.setVisibility(View.GONE);
		menu.setBackgroundColor(0xEEFFFFFF);
		ImageView button = new ImageView(activity);
		button.setImageResource(ResourceUtils.getDrawableId(activity, "pj_icon_float"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu starts hidden, and each tap on the button toggles it.
				menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		FloatItemView logout = new FloatItemView(activity, ResourceUtils.getDrawableId(activity, "pj_icon_logout"), "注销");
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is collapsed first so it is closed when the float view next appears.
				menu.setVisibility(View.GONE);
				logout();
			}
		});
		menu.addView(logout);
		floatView.addView(button);
		floatView.addView(menu);
		return floatView;
	}

	private static void logout() {
		// With the user cleared, showFloatingView refuses to show anything until the next login
		// sets it again.
		Consts.CUR_USERNAME = null;
		hideFloatingView();
		if (sLogoutListener != null) {
			sLogoutListener.onLogout();
		}
	}

	/**
	 * 支付：服务器记录订单并返回支付状态
	 */
	public static void doPay(String subject, float price, String desc, String orderID, final PayListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", String.valueOf(sAppid));
		// CUR_USERNAME is null when nobody is logged in, and HttpUtils then sends an empty value.
		params.put("userName", Consts.CUR_USERNAME);
		params.put("subject", subject);
		params.put("price", String.valueOf(price));
		params.put("desc", desc);
		params.put("orderId", orderID);
		HttpUtils.post(Api.PAY, params, new HttpListener() {
			@Override
			public void onSuccess(JSONObject reply, String msg) {
				JSONObject data = reply.optJSONObject("data");
				// Only data.paid set to true counts as success; a missing data object or flag is
				// reported as failure, and this method never calls onPayCancel.
				if (data != null && data.optBoolean("paid")) {
					listener.onPaySuccess();
				} else {
					listener.onPayFailure();
				}
			}

			@Override
			public void onFailure(String msg) {
				listener.onPayFailure();
			}
		});
	}

	public static void uploadPlayInfo(RoleInfo role, final UploadPlayInfoListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", String.valueOf(sAppid));
		params.put("userName", Consts.CUR_USERNAME);
		params.put("roleName", role.roleName);
		// The integer level and balance are sent as decimal text, for example 12 becomes "12".
		params.put("roleLevel", String.valueOf(role.roleLevel));
		params.put("zoneName", role.zoneName);
		params.put("balance", String.valueOf(role.balance));
		HttpUtils.post(Api.UPLOAD_ROLE, params, new HttpListener() {
			@Override
			public void onSuccess(JSONObject reply, String msg) {
				// The server's msg text, not its data, is what reaches the listener.
				listener.onSuccess(msg);
			}

			@Override
			public void onFailure(String msg) {
				listener.onFailure(msg);
			}
		});
	}

	/**
	 * 移除悬浮窗并释放Activity
	 */
	public static void destroy() {
		// Detaching the view and then nulling it lets a later showFloatingView build a fresh one;
		// with sActivity null, that call stops early until initialize runs again.
		if (sFloatView != null && sFloatView.getParent() != null) {
			((ViewGroup) sFloatView.getParent()).removeView(sFloatView);
		}
		sFloatView = null;
		sActivity = null;
	}
}

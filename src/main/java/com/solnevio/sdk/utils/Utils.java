/*
 * Shared helpers built on an application context set by init, which must run before the history,
 * token and toast methods. Login history lives in the preferences file pj_sdk as comma-joined
 * names, newest first, and each account's token is stored under token_<name>. getPublicParams and
 * getSignByParams build the query and MD5 signature that H5WebViewActivity appends to page URLs.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {
	private static final String SP_NAME = "pj_sdk";
	/** 登录过的账号，以逗号分隔，最近的在前 */
	private static final String KEY_HISTORY = "history";
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String get4Sp(Context context, String key) {
		// A missing key reads as empty text, not null.
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void put2Sp(Context context, String key, String value) {
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static List<String> getUserNameList() {
		String names = get4Sp(sContext, KEY_HISTORY);
		// Copied into a fresh ArrayList because Arrays.asList is fixed-size, and saveLoginUser
		// removes from and inserts into the list.
		return new ArrayList<String>(TextUtils.isEmpty(names) ? new ArrayList<String>() : Arrays.asList(names.split(",")));
	}

	public static String getTokenByUserName(String userName) {
		return get4Sp(sContext, "token_" + userName);
	}

	/**
	 * 把账号放到登录记录的最前面，token为空时不记住密码
	 */
	public static void saveLoginUser(String userName, String token) {
		List<String> names = getUserNameList();
		// Removing first keeps each name only once: a history of b,a with a saved again becomes
		// a,b.
		names.remove(userName);
		names.add(0, userName);
		put2Sp(sContext, KEY_HISTORY, TextUtils.join(",", names));
		// A null token is stored as empty, and getTokenByUserName returns it as it is.
		put2Sp(sContext, "token_" + userName, token == null ? "" : token);
	}

	/**
	 * 公共参数，"k=v&"的形式
	 */
	public static String getPublicParams() {
		try {
			// With appid 7 and user bob this returns appid=7&userName=bob&; no user gives
			// userName=&.
			return "appid=" + PJSDK.getAppid() + "&userName="
					+ URLEncoder.encode(Consts.CUR_USERNAME == null ? "" : Consts.CUR_USERNAME, "UTF-8") + "&";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * url中参数与appkey的MD5
	 */
	public static String getSignByParams(String url) {
		try {
			// Signs everything after the first '?' with the appkey appended; with no '?', indexOf
			// gives -1 and the whole URL is signed.
			String query = url.substring(url.indexOf('?') + 1) + PJSDK.getAppkey();
			byte[] md5 = MessageDigest.getInstance("MD5").digest(query.getBytes("UTF-8"));
			// Signum 1 reads the digest as positive, and %032x pads to 32 hex digits so that
			// leading zero bytes still show.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void showToast(String msg) {
		Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Server endpoints, all built on one host; HttpUtils.baseUrl can replace the scheme and host while
 * keeping these paths.
 */
package com.solnevio.sdk.http;

public class Api {
	/**
	 * Changing this value moves every endpoint at once.
	 */
	private static final String HOST = "http://uc.sdk.example";

	public static final String LOGIN = HOST + "/user/login.do";
	public static final String REG = HOST + "/user/reg.do";
	public static final String QUICK_LOGIN = HOST + "/user/quickLogin.do";
	public static final String TOKEN_VERIFY = HOST + "/user/tokenVerify.do";
	public static final String CONFIGURATION = HOST + "/sdk/configuration.do";
	public static final String AD_POPUP = HOST + "/sdk/adPopup.do";
	public static final String UPLOAD_ROLE = HOST + "/role/upload.do";
	public static final String PAY = HOST + "/pay/order.do";
}

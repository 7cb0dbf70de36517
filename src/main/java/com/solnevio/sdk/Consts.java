/*
 * Static login state shared by the SDK: LoginTask sets CUR_USERNAME, logout clears it, and
 * IS_THIRD_PART resets after every login reply.
 */
package com.solnevio.sdk;

public class Consts {
	/** 当前登录的账号 */
	public static String CUR_USERNAME;
	/** 正在登录的账号，登录成功提示用 */
	public static String LOGIN_USERNAME;
	public static boolean IS_REMEMBER_PASSWORD;
	/** 本次登录来自第三方账号 */
	public static boolean IS_THIRD_PART;
	/** 第三方页面登录成功的广播 */
	public static final String DO_THIRD_LOGIN = "com.solnevio.sdk.DO_THIRD_LOGIN";
}

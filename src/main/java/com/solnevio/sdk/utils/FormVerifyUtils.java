/*
 * Length and pattern checks for login forms; each one returns false for null.
 */
package com.solnevio.sdk.utils;

public class FormVerifyUtils {
	/** 6-15位用户名 */
	public static boolean checkUserName(String userName) {
		// Bounds are inclusive: 6 and 15 characters pass, 5 and 16 fail.
		return userName != null && userName.length() >= 6 && userName.length() <= 15;
	}

	/** 6-30位密码 */
	public static boolean checkPassword(String password) {
		return password != null && password.length() >= 6 && password.length() <= 30;
	}

	/** 1开头的11位手机号 */
	public static boolean checkMobile(String mobile) {
		// matches needs the whole string to fit: 10000000000 passes, while twelve digits or a
		// leading 2 fail.
		return mobile != null && mobile.matches("1\\d{10}");
	}
}

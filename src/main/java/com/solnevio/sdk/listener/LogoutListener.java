/*
 * Callback that PJSDK.logout calls after it clears the user and hides the float view.
 */
package com.solnevio.sdk.listener;

public interface LogoutListener {
	/** 注销成功 */
	void onLogout();
}

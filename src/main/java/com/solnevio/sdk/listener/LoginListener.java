package com.solnevio.sdk.listener;

import com.solnevio.sdk.bean.UserBean;

/**
 * Every callback defaults to a no-op, so subclasses override only the ones they need.
 */
public class LoginListener {
	/**
	 * 登录成功回调接口
	 * 
	 * @param user
	 *            : 登录成功的用户信息
	 */
	public void onSuccess(UserBean user) {

	}

	/**
	 * 登录失败回调接口
	 */
	public void onFailure() {

	}

	/**
	 * 登录取消回调接口
	 */
	public void onCancel() {

	}
}

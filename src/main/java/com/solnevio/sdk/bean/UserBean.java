/*
 * The data of a login reply, as LoginTask parses it with Gson.
 */
package com.solnevio.sdk.bean;

public class UserBean {
	public String userName;
	public String token;
	/** 一键注册生成的密码 */
	public String password;

	public String getToken() {
		return token;
	}
}

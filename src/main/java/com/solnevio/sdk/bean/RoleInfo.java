/*
 * Role details that PJSDK.uploadPlayInfo posts; level and balance go out as decimal text.
 */
package com.solnevio.sdk.bean;

public class RoleInfo {
	public String roleName;
	public int roleLevel;
	public String zoneName;
	public int balance;

	public RoleInfo(String roleName, int roleLevel, String zoneName, int balance) {
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.zoneName = zoneName;
		this.balance = balance;
	}
}

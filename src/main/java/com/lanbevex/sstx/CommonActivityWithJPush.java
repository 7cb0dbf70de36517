package com.lanbevex.sstx;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: the Unity game calls Login(), Pay() and UpdatePlayerInfo() on it.
 */
public class CommonActivityWithJPush extends UnityPlayerActivity {

	protected String roleName;
	protected String roleLevel;
	protected String zoneName;
	protected String balance;

	public void Login() {
	}

	/**
	 * @param payInfo "金额 游戏订单号"
	 */
	public void Pay(String payInfo) {
	}

	/**
	 * @param playerInfo "角色名 等级 区服 余额"，以空格分隔
	 */
	public void UpdatePlayerInfo(String playerInfo) {
		// Needs at least four fields split by single spaces, in the order role name, level, zone,
		// balance. Any fields after the fourth are ignored.
		String[] info = playerInfo.split(" ");
		roleName = info[0];
		roleLevel = info[1];
		zoneName = info[2];
		balance = info[3];
	}
}

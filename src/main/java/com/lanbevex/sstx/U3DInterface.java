package com.lanbevex.sstx;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to the game object that handles the SDK's results.
 */
public class U3DInterface {
	public static final String GAME_OBJECT = "SDKManager";

	/**
	 * type is the method to call on GAME_OBJECT, and msg is its one string argument.
	 */
	public static void SendMessage(String type, String msg) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, type, msg);
	}
}

package com.lanbevex.sstx;

/**
 * Names of the game's methods that receive the SDK's results.
 */
public class MessageType {
	/**
	 * U3DInterface.SendMessage passes this as the method name, so it must match a method on the
	 * game object.
	 */
	public static final String ON_LOGIN = "OnLogin";
	public static final String ON_LOGOUT = "OnLogout";
}

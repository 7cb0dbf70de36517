package com.solnevio.sdk.http;

import org.json.JSONObject;

/**
 * Called on the main thread. onFailure defaults to a no-op.
 */
public abstract class HttpListener {
	/**
	 * @param reply the whole reply: code, msg and data
	 */
	public abstract void onSuccess(JSONObject reply, String msg);

	/**
	 * Override this when failures matter; otherwise they are dropped.
	 */
	public void onFailure(String msg) {

	}
}

/*
 * Role upload callbacks with no-op defaults, so callers override only what they need.
 */
package com.solnevio.sdk.listener;

public class UploadPlayInfoListener {
	public void onSuccess(String result) {

	}

	public void onFailure(String result) {

	}
}

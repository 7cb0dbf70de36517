/*
 * Pay result callbacks; PJSDK.doPay reports only success or failure.
 */
package com.solnevio.sdk.listener;

public interface PayListener {
	void onPaySuccess();

	void onPayFailure();

	void onPayCancel();
}

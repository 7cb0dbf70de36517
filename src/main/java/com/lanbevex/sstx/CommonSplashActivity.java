/*
 * Concrete splash screen on an opaque black background (ARGB 0xFF000000) that starts
 * CommonActivityWithJPush and then finishes itself once the images are done.
 */
package com.lanbevex.sstx;

import android.content.Intent;

/**
 * 闪屏页activity，用以显示闪屏，负责闪屏显示完成之后的跳转。
 */
public class CommonSplashActivity extends BaseSplashActivity {

	@Override
	public int getBackgroundColor() {
		return 0xFF000000;
	}

	@Override
	public void onSplashStop() {
		Intent intent = new Intent(this,CommonActivityWithJPush.class);
		startActivity(intent);
		finish();
	}
}

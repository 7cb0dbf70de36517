/*
 * Shows a run of full-screen images from the asset folder "sdk_splash", each for two seconds, then
 * hands control to the subclass through onSplashStop. onCreate builds a layout with a
 * center-cropped ImageView, shows the first image and adds the layout as its own window through
 * the WindowManager. A main-looper Handler then counts the shared count field down, loading the
 * next image on each delayed message, and removes the window when count reaches zero. Subclasses
 * supply the background color and the follow-up action, and onDestroy cancels pending messages and
 * detaches the window if it is still attached.
 */
package com.lanbevex.sstx;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * 闪屏页activity，用以显示闪屏，负责闪屏显示完成之后的跳转。
 *
 */
public abstract class BaseSplashActivity extends Activity {

	/**
	 * After onCreate's loop this holds the number of images; the handler decrements it once per
	 * tick and also uses it as the message's what value.
	 */
	private int count = 0;
	String assetDir = "sdk_splash";

	/**
	 * Starts empty so the length checks still work if listing the asset folder throws.
	 */
	private String[] assetPaths = new String[]{
			};
	private Handler handler;
	/**
	 * Kept so onDestroy can remove the window if the sequence has not finished.
	 */
	private RelativeLayout splashView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			//设置为横屏显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Not set as the activity content; it is attached directly through the WindowManager
		// further down, which places it in a window of its own.
		final RelativeLayout v = new RelativeLayout(this);
		splashView = v;
		// 设置闪屏页的背景色（与闪屏图加载完成之前显示）
		v.setBackgroundColor(this.getBackgroundColor());

		final ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置图片缩放类型

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		v.addView(iv,layoutParams);

		/** 获取闪屏图资源路径 */
		try {
			// list returns bare file names inside assetDir, so each open call below joins them
			// back with "/".
			assetPaths= getAssets().list(assetDir);
		}catch (Exception e){
			Log.e("lylx","load assets splash error："+e);
		}

		Log.d("lylx","assetsPaths size "+assetPaths.length);
		/** 获取闪屏图资源数量 */
		for (count = 0; count < assetPaths.length; count++) {
		}

		// The empty loop above leaves count equal to assetPaths.length, for example 3 for three
		// files.
		if(assetPaths.length > 0) {
			try {
				// The first image is shown at once, so the handler's first tick starts from index
				// 1.
				InputStream is = getAssets().open(assetDir + "/" + assetPaths[0]);
				Bitmap bm = BitmapFactory.decodeStream(is);
				is.close();
				iv.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Log.e("lylx","assets/sdk_splash下没找到闪屏文件 ");
		}
		final WindowManager wm = getWindowManager();
		// The window is not focusable, so key input such as the back key goes to the activity
		// window instead.
		wm.addView(v, createWMParams());

		// 每隔2秒切换到下一张闪屏图，全部显示完后结束闪屏
		handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				count--;
				if (count > 0) {
					try {
						// Index trace for 3 files: count goes 3 to 2 and shows index 1, then 2 to
						// 1 and shows index 2, then reaches 0 and the window is removed.
						InputStream is = getAssets().open(assetDir + "/" + assetPaths[assetPaths.length-count]);
						Bitmap bm = BitmapFactory.decodeStream(is);
						is.close();
						iv.setImageBitmap(bm);
					}catch (Exception e){
						e.printStackTrace();
					}
					// The handler never reads msg.what, so passing count here only tags the
					// message.
					this.sendEmptyMessageDelayed(count,2*1000);
				} else {
					// 停止闪屏
					wm.removeView(v);
					Log.w("lylx", "闪屏播放完成！");
					onSplashStop();
				}
			}
		};
		// With no images the window is removed and onSplashStop runs immediately, without any
		// delay.
		if(count >0){
			handler.sendEmptyMessageDelayed(count,2*1000);
		}else{
			// 停止闪屏
			wm.removeView(v);
			onSplashStop();
		}
	}


	/**
	 * 配置闪屏页的背景色
     */
	public abstract int getBackgroundColor();

	/**
	 * 配置闪屏页显示完之后，需要启动的activity
	 */
	public abstract void onSplashStop();

	/**
	 * 获取parames配置
	 */
	private ViewGroup.LayoutParams createWMParams() {
		// type is left at its default application window type; only format, flags, gravity and
		// size are set.
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.format = PixelFormat.TRANSLUCENT;
		wmParams.flags = (WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;// 窗口停靠在左上角

		// 铺满屏幕
		wmParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wmParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		wmParams.x = 0;
		return wmParams;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 闪屏未播放完就销毁（返回键、切横屏重建）时，停止切换并移除闪屏窗口
		handler.removeCallbacksAndMessages(null);
		// The window may already be gone because the countdown finished; removing it again would
		// fail.
		if (splashView.isAttachedToWindow()) {
			getWindowManager().removeViewImmediate(splashView);
		}
	}
}

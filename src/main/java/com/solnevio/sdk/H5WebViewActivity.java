/*
 * Shows a titled WebView for the URL passed in the launching Intent and signs its query before
 * loading it. The URL loaded is url + params + Utils.getPublicParams(), followed by sign= and the
 * MD5 from Utils.getSignByParams. For url_type 6 the page also gets a JavaScript object named
 * pjsdk. Its doThirdLogin broadcasts the username and token to this app and closes the page.
 */
package com.solnevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevio.sdk.listener.PJWebViewDownLoadListener;
import com.solnevio.sdk.utils.Utils;

/**
 * 网页：extras url、params（"?"）、url_type、title。url_type 6 为第三方登录页，页面通过 pjsdk.doThirdLogin 回传账号。
 */
public class H5WebViewActivity extends Activity {
	public static final int URL_TYPE_THIRD_LOGIN = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Follows the landscape flag given to PJSDK.initialize, so SDK pages match a landscape
		// game.
		if (PJSDK.isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		Intent intent = getIntent();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(intent.getStringExtra("title"));
		title.setTextSize(18);
		layout.addView(title);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setDownloadListener(new PJWebViewDownLoadListener(this));
		if (intent.getIntExtra("url_type", 0) == URL_TYPE_THIRD_LOGIN) {
			webView.addJavascriptInterface(new ThirdLoginInterface(), "pjsdk");
		}
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		String url = intent.getStringExtra("url") + intent.getStringExtra("params") + Utils.getPublicParams();
		url += "sign=" + Utils.getSignByParams(url);
		webView.loadUrl(url);
	}

	public class ThirdLoginInterface {
		@JavascriptInterface
		public void doThirdLogin(String username, String token) {
			Intent intent = new Intent(Consts.DO_THIRD_LOGIN);
			intent.putExtra("username", username);
			intent.putExtra("token", token);
			// setPackage keeps the broadcast inside this app's own receivers.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
			// The page closes as soon as the account has been handed over.
			finish();
		}
	}
}

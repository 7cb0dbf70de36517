/*
 * Checks three parts of the SDK against the loopback server. First, the configuration from which
 * the dialog draws its title and third-party buttons. Second, the H5WebViewActivity page, with its
 * signed address, download handling and script bridge. Third, the server-error and network-error
 * paths of HttpUtils.post. openPage builds pages from an intent, and content() returns the page's
 * root layout, whose first child is the title TextView and whose second is the WebView.
 */
package com.zalrilin.sstx.solnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbevex.sstx.MessageType;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/** The SDK's configuration, its web pages and its requests. */
public class SdkTest extends GameTestBase {

    /**
     * Runs the page through create, start and resume with the given intent.
     */
    private H5WebViewActivity openPage(Intent intent) {
        return Robolectric.buildActivity(H5WebViewActivity.class, intent).setup().get();
    }

    private static ViewGroup content(H5WebViewActivity page) {
        return (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void configuredThirdPartyLoginReachesTheGame() throws Exception {
        startGame();
        Dialog dialog = openLogin();
        // The title text and the single QQ button come from the server's configuration answer.
        assertEquals("索尼维奥游戏", ((TextView) view(dialog, "pj_main_title_text")).getText().toString());
        LinearLayout third = view(dialog, "pj_main_login_third");
        assertEquals(1, third.getChildCount());
        third.getChildAt(0).performClick();
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(H5WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, intent.getIntExtra("url_type", 0));
        // url_type, url and title are taken from the configured entry, and the url points at the
        // server's /third/qq path.
        assertEquals(HttpUtils.baseUrl + "/third/qq", intent.getStringExtra("url"));
        assertEquals("QQ", intent.getStringExtra("title"));

        H5WebViewActivity page = openPage(intent);
        // The shadow WebView runs no script, so the test asks the server for an account and calls
        // the bridge itself, as the /third/qq page's script would.
        String[] account = server.thirdLogin("qq");
        ((H5WebViewActivity.ThirdLoginInterface) shadowOf((WebView) content(page).getChildAt(1))
                .getJavascriptInterface("pjsdk")).doThirdLogin(account[0], account[1]);
        // The bridge's result closes the login dialog, sends one ON_LOGIN and sets the current
        // user name.
        waitFor(() -> !dialog.isShowing());
        assertEquals(1, received(MessageType.ON_LOGIN).size());
        assertEquals(account[0], Consts.CUR_USERNAME);
    }

    @Test
    public void pageLoadsSignedUrlBridgesThirdLoginAndOpensDownloads() throws Exception {
        startGame();
        Intent intent = new Intent(game, H5WebViewActivity.class).putExtra("url", "http://ng.sdk.example/a.htm")
                .putExtra("params", "?").putExtra("url_type", 6).putExtra("title", "QQ");
        H5WebViewActivity page = openPage(intent);
        assertEquals("QQ", ((TextView) content(page).getChildAt(0)).getText().toString());
        ShadowWebView web = shadowOf((WebView) content(page).getChildAt(1));
        String query = "appid=2014&userName=&";
        // The sign is the MD5 of the query followed by the literal YOUR_APP_KEY, written as 32
        // lowercase hex digits with leading zeros kept.
        String sign = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest((query + "YOUR_APP_KEY").getBytes("UTF-8"))));
        // The loaded address is the url, then the params extra ?, then the query, then sign= and
        // the sign.
        assertEquals("http://ng.sdk.example/a.htm?" + query + "sign=" + sign, web.getLastLoadedUrl());

        // A download started in the page is handed to a VIEW intent on the file's address.
        web.getDownloadListener().onDownloadStart("http://ng.sdk.example/game.apk", "", "", "", 1);
        Intent view = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://ng.sdk.example/game.apk", view.getDataString());

        ((H5WebViewActivity.ThirdLoginInterface) web.getJavascriptInterface("pjsdk")).doThirdLogin("qq_9", "t9");
        Intent broadcast = shadowOf(game.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Consts.DO_THIRD_LOGIN, broadcast.getAction());
        assertEquals("qq_9", broadcast.getStringExtra("username"));
        assertEquals("t9", broadcast.getStringExtra("token"));
        assertEquals(game.getPackageName(), broadcast.getPackage());
        assertTrue(page.isFinishing());
    }

    @Test
    public void requestFailuresReachOnFailure() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", "nobody01");
        params.put("password", "secret1");
        String[] failure = new String[1];
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(JSONObject reply, String msg) {
                failure[0] = "success";
            }

            @Override
            public void onFailure(String msg) {
                failure[0] = msg;
            }
        };
        // The server answers code 1 for an unknown account, and its msg reaches onFailure
        // unchanged.
        HttpUtils.post(Api.LOGIN, params, listener);
        // The answer arrives on another thread, so the test polls until the listener has run.
        waitFor(() -> failure[0] != null);
        assertEquals("用户名或密码错误", failure[0]);

        failure[0] = null;
        // Pointing at a loopback port with no server makes the connection fail, and onFailure gets
        // the SDK's own network-error text instead of a server message.
        HttpUtils.baseUrl = "http://127.0.0.1:1";
        HttpUtils.post(Api.LOGIN, params, listener);
        waitFor(() -> failure[0] != null);
        assertEquals("网络异常，请稍后再试", failure[0]);
    }
}

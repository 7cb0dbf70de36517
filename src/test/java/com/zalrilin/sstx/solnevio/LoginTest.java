/*
 * Exercises the login dialog that game.Login() opens, from typed input through the loopback
 * server's answer to the ON_LOGIN message the game receives. Each test adds accounts to
 * server.passwords before startGame and finds widgets by resource name through view(). Tests use
 * click() where a request's answer must arrive, because click() idles the main looper until a new
 * toast appears. A successful login is counted by the ON_LOGIN messages that UnityPlayer recorded,
 * and a rejection by the toast text plus the dialog staying open.
 */
package com.zalrilin.sstx.solnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbevex.sstx.MessageType;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.dialog.MainDialog;
import com.solnevio.sdk.dialog.QuickRegisterSuccessDialog;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

/** The login dialog, from the game's Login() call to the message the game receives. */
public class LoginTest extends GameTestBase {

    /**
     * Sets the field's text directly, with no key events.
     */
    private static void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    /**
     * Works for EditText too, since EditText is a TextView.
     */
    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    @Test
    public void loginWithPasswordSendsTheTokenToTheGame() {
        server.passwords.put("player01", "secret1");
        startGame();
        Dialog dialog = login("player01", "secret1");
        List<String> logins = received(MessageType.ON_LOGIN);
        assertEquals(1, logins.size());
        // The message is the prefix r=solnevio&token= followed by the token; stripping the prefix
        // must leave a token the server issued for player01.
        assertEquals("player01", server.tokens.get(logins.get(0).substring("r=solnevio&token=".length())));
        // A successful login closes the dialog and puts the name first in Utils' saved user list.
        assertFalse(dialog.isShowing());
        assertEquals("player01", Utils.getUserNameList().get(0));
    }

    @Test
    public void loginRejectsAWrongPasswordAndAShortName() {
        server.passwords.put("player01", "secret1");
        startGame();
        Dialog dialog = openLogin();
        type(dialog, "pj_main_login_username", "player01");
        type(dialog, "pj_main_login_password", "wrong11");
        // The server rejects the password, and click() waits for its toast.
        assertEquals("用户名或密码错误", click(view(dialog, "pj_main_login_entry")));
        type(dialog, "pj_main_login_username", "abc");
        // A three-letter name fails the 6 to 15 character check on the device. The toast is
        // already there when performClick returns, so no wait is needed.
        view(dialog, "pj_main_login_entry").performClick();
        assertEquals("请输入6-15位用户名", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Neither attempt reached the game.
        assertTrue(received(MessageType.ON_LOGIN).isEmpty());
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() {
        startGame();
        Dialog dialog = openLogin();
        // Switches the dialog to its register page.
        view(dialog, "pj_main_title_regist").performClick();
        type(dialog, "pj_main_regist_username", "newbie01");
        type(dialog, "pj_main_regist_password", "pass123");
        type(dialog, "pj_main_regist_repassword", "pass123");
        click(view(dialog, "pj_main_regist_entry"));
        // The server stored the new account with the typed password, and the dialog closed after
        // logging it in.
        assertEquals("pass123", server.passwords.get("newbie01"));
        assertEquals(1, received(MessageType.ON_LOGIN).size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void registerRejectsATakenNameAndADifferentConfirmation() {
        server.passwords.put("taken001", "secret1");
        startGame();
        Dialog dialog = openLogin();
        // Register fields are found and filled without switching pages, because findViewById also
        // finds hidden views.
        type(dialog, "pj_main_regist_username", "taken001");
        type(dialog, "pj_main_regist_password", "pass123");
        type(dialog, "pj_main_regist_repassword", "pass123");
        // The server refuses the existing name.
        assertEquals("用户名已被注册", click(view(dialog, "pj_main_regist_entry")));
        type(dialog, "pj_main_regist_username", "other001");
        type(dialog, "pj_main_regist_repassword", "pass124");
        // pass124 does not match pass123, so the request is stopped; otherwise the server would
        // have created other001, which the next line rules out.
        assertEquals("两次输入的密码不一致", click(view(dialog, "pj_main_regist_entry")));
        assertEquals(null, server.passwords.get("other001"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void quickLoginShowsTheGeneratedAccountAndSendsItToAMobile() {
        startGame();
        Dialog main = openLogin();
        // One-key register: the server makes a guest account with a random six-digit password and
        // logs it in, so one ON_LOGIN arrives.
        click(view(main, "pj_main_regist_onekey"));
        assertEquals(1, received(MessageType.ON_LOGIN).size());
        QuickRegisterSuccessDialog quick = null;
        // The last QuickRegisterSuccessDialog shown is the one kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof QuickRegisterSuccessDialog) {
                quick = (QuickRegisterSuccessDialog) d;
            }
        }
        String name = text(quick, "pj_quick_regist_username");
        String password = text(quick, "pj_quick_regist_password");
        // The dialog displays the generated name and password, and they match what the server
        // stored.
        assertEquals(password, server.passwords.get(name));
        type(quick, "pj_quick_regist_phone", "2345678901");
        // A ten-digit number is refused as a mobile number.
        assertEquals("请输入正确的手机号", click(view(quick, "pj_quick_regist_send")));
        type(quick, "pj_quick_regist_phone", "13800138000");
        // The eleven-digit number is accepted: the server records the account and password under
        // that number, and the dialog closes.
        click(view(quick, "pj_quick_regist_send"));
        assertFalse(quick.isShowing());
        assertEquals(Arrays.asList(name, password), server.sms.get("13800138000"));
    }

    @Test
    public void rememberedAccountLogsInByTokenAndTheListFillsTheFields() {
        server.passwords.put("player01", "secret1");
        server.passwords.put("player02", "secret2");
        startGame();
        // player01 logs in first, with the remember box left as login() finds it.
        login("player01", "secret1");
        Dialog dialog = openLogin();
        ((CheckBox) view(dialog, "pj_main_login_remember")).setChecked(true);
        type(dialog, "pj_main_login_username", "player02");
        type(dialog, "pj_main_login_password", "secret2");
        click(view(dialog, "pj_main_login_entry"));

        dialog = openLogin();
        assertEquals("player02", text(dialog, "pj_main_login_username"));
        // Reopening fills in the last remembered account; the password field shows the fixed text
        // PJSDKPWD, not secret2.
        assertEquals("PJSDKPWD", text(dialog, "pj_main_login_password"));
        view(dialog, "pj_main_login_expand").performClick();
        ListView list = view(dialog, "pj_main_login_userlist");
        assertEquals(View.VISIBLE, list.getVisibility());
        // The expanded list puts the latest account first.
        assertEquals(Arrays.asList("player02", "player01"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        list.performItemClick(null, 1, 1);
        assertEquals("player01", text(dialog, "pj_main_login_username"));
        // Picking player01 fills its name but no password, unlike player02, which was logged in
        // with remember checked.
        assertEquals("", text(dialog, "pj_main_login_password"));
        list.performItemClick(null, 0, 0);
        // Back on player02 with its placeholder, entry logs in without the real password; this is
        // the third ON_LOGIN after the two password logins.
        click(view(dialog, "pj_main_login_entry"));
        assertFalse(dialog.isShowing());
        assertEquals(3, received(MessageType.ON_LOGIN).size());

        // Overwrites player02's saved token with one the server never issued, so the tokenVerify
        // answer is the expired-login message.
        Utils.saveLoginUser("player02", "expired");
        dialog = openLogin();
        assertEquals("登录已失效，请重新登录", click(view(dialog, "pj_main_login_entry")));
        // The rejection clears the password field.
        assertEquals("", text(dialog, "pj_main_login_password"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backKeyCancelsAndCloseButtonCloses() {
        startGame();
        boolean[] cancelled = new boolean[1];
        // Only onCancel is overridden; doLogin is called on the main thread, and the dialog is
        // read right away without idling.
        PJSDK.doLogin(new LoginListener() {
            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The back key dismisses the dialog and reports a cancel to the listener.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(cancelled[0]);
        dialog = openLogin();
        // The close button hides the dialog.
        view(dialog, "pj_main_title_close").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pagesOpenFromTheDialog() throws Exception {
        startGame();
        Dialog dialog = openLogin();
        view(dialog, "pj_main_login_forget").performClick();
        // The forget-password and agreement links each start an activity with the page address in
        // its url extra.
        assertEquals("http://uc.sdk.example/wap/user/findPassword.do",
                shadowOf(game.getApplication()).getNextStartedActivity().getStringExtra("url"));
        view(dialog, "pj_main_regist_protect").performClick();
        assertEquals("http://ng.sdk.example/pages/agreement.htm",
                shadowOf(game.getApplication()).getNextStartedActivity().getStringExtra("url"));

        view(dialog, "pj_main_title_recommend").performClick();
        WebView web = view(dialog, "pj_main_recommend_webview");
        ShadowWebView shadow = shadowOf(web);
        String url = "http://ng.sdk.example/wap/sdk4/recomand.do?appid=2014&userName=&";
        // The recommend page loads the recommend address with appid 2014 and an empty userName,
        // since nobody is logged in, plus a sign that Utils.getSignByParams computes over that
        // address.
        assertEquals(url + "sign=" + Utils.getSignByParams(url), shadow.getLastLoadedUrl());
        // A link followed inside the page is loaded into the same WebView.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://ng.sdk.example/wap/sdk4/game2.do");
        view(dialog, "pj_main_title_login").performClick();
        view(dialog, "pj_main_title_recommend").performClick();
        // Switching to the login page and back does not reload the signed address; the followed
        // link stays.
        assertEquals("http://ng.sdk.example/wap/sdk4/game2.do", shadow.getLastLoadedUrl());

        ((MainDialog.MyJavascriptInterface) shadow.getJavascriptInterface("pjsdk")).openDetail("http://ng.sdk.example/d/7");
        Intent detail = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("http://ng.sdk.example/d/7", detail.getStringExtra("url"));
        assertEquals("推荐详情", detail.getStringExtra("title"));
    }
}

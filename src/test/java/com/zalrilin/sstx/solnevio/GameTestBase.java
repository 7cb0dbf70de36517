package com.zalrilin.sstx.solnevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.dialog.MainDialog;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.ResourceUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Runs the game's MainActivity against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected SdkServer server = new SdkServer();
    protected ActivityController<MainActivity> controller;
    protected MainActivity game;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server on its own port, and the SDK's static login state is reset
        // so nothing carries over between tests.
        HttpUtils.baseUrl = server.start();
        Consts.CUR_USERNAME = null;
        Consts.IS_THIRD_PART = false;
        UnityPlayer.messages.clear();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Gives answers to requests sent before the stop time to arrive before they are idled.
        Thread.sleep(100);
        idle(); // answers still on their way land in this test
        PJSDK.destroy();
    }

    /** Starts the game's activity and waits for the SDK's configuration. */
    protected MainActivity startGame() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        // The configuration arrives over HTTP after startup, and later steps read it from this
        // cache.
        waitFor(() -> AppCacheUtils.get(game).getString("configuration") != null);
        return game;
    }

    /** The game calls Login(); returns the login dialog. */
    protected Dialog openLogin() {
        game.Login();
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back; if no MainDialog was shown, the index falls below
        // zero and get throws.
        for (int i = shown.size() - 1;; i--) {
            if (shown.get(i) instanceof MainDialog) {
                return shown.get(i);
            }
        }
    }

    /** Clicks and returns the toast that the click leads to, waiting for a request's answer. */
    protected static String click(View view) {
        // Counted before the click so that an earlier toast cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        view.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the game's Login() and the dialog; returns the dialog. */
    protected Dialog login(String name, String password) {
        Dialog dialog = openLogin();
        ((EditText) view(dialog, "pj_main_login_username")).setText(name);
        ((EditText) view(dialog, "pj_main_login_password")).setText(password);
        click(view(dialog, "pj_main_login_entry"));
        return dialog;
    }

    /** Starts the game and logs player01 in. */
    protected void startLoggedIn() {
        server.passwords.put("player01", "secret1");
        startGame();
        login("player01", "secret1");
    }

    /** Idles the main looper until the condition holds: requests answer on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds with a failed assertion.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Answers are posted to the main looper, which runs only when idled here.
            idle();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Dialog dialog, String id) {
        return (T) dialog.findViewById(ResourceUtils.getId(RuntimeEnvironment.getApplication(), id));
    }

    /** Messages that the game received under this method name. */
    protected static List<String> received(String method) {
        List<String> found = new ArrayList<String>();
        // Locks the list as UnitySendMessage does, since messages can be added from request
        // threads.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[1].equals(method)) {
                    found.add(m[2]);
                }
            }
        }
        return found;
    }
}

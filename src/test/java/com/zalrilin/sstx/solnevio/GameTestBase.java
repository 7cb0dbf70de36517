package com.zalrilin.sstx.solnevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Runs the game's MainActivity against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected SdkServer server = new SdkServer();
    protected MainActivity game;

    @Before
    public void startServer() throws Exception {
        HttpUtils.baseUrl = server.start();
        Consts.CUR_USERNAME = null;
        Consts.IS_THIRD_PART = false;
        UnityPlayer.messages.clear();
    }

    @After
    public void stopServer() {
        PJSDK.destroy();
        server.stop();
    }

    /** Starts the game's activity and waits for the SDK's configuration. */
    protected MainActivity startGame() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> AppCacheUtils.get(game).getString("configuration") != null);
        return game;
    }

    /** The game calls Login(); returns the login dialog. */
    protected Dialog openLogin() {
        game.Login();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Idles the main looper until the condition holds: requests answer on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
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

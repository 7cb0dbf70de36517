/*
 * Drives the splash activity by advancing the main looper's clock, then runs MainActivity against
 * the loopback server from GameTestBase. It checks what the game's calls Login, Pay and
 * UpdatePlayerInfo lead to, and how the floating view follows the activity's lifecycle. The pay
 * and role tests need a logged-in player01, which startLoggedIn sets up. They read the outcome
 * from the server's maps once waitFor has seen it arrive.
 */
package com.zalrilin.sstx.solnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbevex.sstx.CommonSplashActivity;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.listener.PayListener;
import com.solnevio.sdk.dialog.MainDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;

/** The game side: the splash and the game's calls into MainActivity. */
public class GameTest extends GameTestBase {

    @Test
    public void splashShowsEachImageThenOpensMainActivityThroughTheAlias() {
        Application app = RuntimeEnvironment.getApplication();
        CommonSplashActivity splash = Robolectric.buildActivity(CommonSplashActivity.class).setup().get();
        // The splash's view is taken as the first entry the shadow window manager holds; its first
        // child is the image that gets swapped.
        ViewGroup window = (ViewGroup) ((ShadowWindowManagerImpl) Shadow.extract(splash.getWindowManager())).getViews().get(0);
        ImageView image = (ImageView) window.getChildAt(0);
        // Bitmap widths tell the images apart: 64 at the start, 80 once the clock has moved 2
        // seconds, and 96 after 4 seconds.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // At 4 seconds the third image is still up and the activity has not begun to finish.
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // At 6 seconds the window's view has been removed and the activity is finishing.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(splash.getWindowManager())).getViews().contains(window));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        // The started intent names an activity alias: resolving it gives an ActivityInfo whose
        // targetActivity must be MainActivity.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.targetActivity);
    }

    @Test
    public void backDuringTheSplashRemovesItsWindowAndOpensNothing() {
        ActivityController<CommonSplashActivity> splash = Robolectric.buildActivity(CommonSplashActivity.class).setup();
        ShadowWindowManagerImpl windows = Shadow.extract(splash.get().getWindowManager());
        View window = windows.getViews().get(0);
        splash.get().onBackPressed();
        // Pause, stop and destroy are driven through the controller so that the splash's teardown
        // has run before the window check.
        splash.pause().stop().destroy();
        assertFalse(windows.getViews().contains(window));
        // Six seconds covers the whole three-image timeline, so any delayed start still queued
        // would have run; none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginFromTheGameThreadShowsTheLoginDialog() throws Exception {
        startGame();
        Dialog before = ShadowDialog.getLatestDialog();
        // Login runs on a plain thread, the way the game calls it off the UI thread.
        Thread gameThread = new Thread(() -> game.Login());
        gameThread.start();
        gameThread.join();
        // No new dialog exists until the main looper idles, so Login hands the dialog to the main
        // thread instead of showing it from the calling thread.
        assertSame(before, ShadowDialog.getLatestDialog());
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog instanceof MainDialog && dialog.isShowing());
        // The dialog opens on its login page.
        assertEquals(View.VISIBLE, view(dialog, "pj_main_login_layout").getVisibility());
    }

    @Test
    public void payRecordsTheOrderAndAnswersUnpaidUnlessMarkedPaid() {
        startLoggedIn();
        // The argument holds the price and the order id, separated by a space; the server records
        // player01 as the buyer and the price as 6.0.
        game.Pay("6 order1");
        waitFor(() -> server.orders.containsKey("order1"));
        assertEquals(Arrays.asList("player01", "购买60个元宝", "6.0"), server.orders.get("order1"));
        String[] result = new String[1];
        PayListener listener = new PayListener() {
            public void onPaySuccess() {
                result[0] = "paid";
            }

            public void onPayFailure() {
                result[0] = "unpaid";
            }

            public void onPayCancel() {
                result[0] = "cancelled";
            }
        };
        // order2 was never marked paid, so the server's pay/order answer carries paid false and
        // the listener hears onPayFailure.
        PJSDK.doPay("购买60个元宝", 6f, "", "order2", listener);
        waitFor(() -> result[0] != null);
        assertEquals("unpaid", result[0]);
        result[0] = null;
        // Marking order3 before paying makes the server answer paid true, which gives
        // onPaySuccess.
        server.markPaid("order3");
        PJSDK.doPay("购买60个元宝", 6f, "", "order3", listener);
        waitFor(() -> result[0] != null);
        assertEquals("paid", result[0]);
    }

    @Test
    public void playerInfoUploadsTheRole() {
        startLoggedIn();
        // Name, level, zone and balance are separated by spaces; the server files them under the
        // logged-in account.
        game.UpdatePlayerInfo("hero 12 s1 300");
        waitFor(() -> server.roles.containsKey("player01"));
        assertEquals(Arrays.asList("hero", "12", "s1", "300"), server.roles.get("player01"));
    }

    @Test
    public void stopHidesAndDestroyRemovesTheFloatingView() {
        startLoggedIn();
        ViewGroup content = game.findViewById(android.R.id.content);
        // Child 0 is the game's own view; the floating view is expected as the second child, added
        // after login.
        View floatView = content.getChildAt(1);
        controller.pause().stop();
        // Stopping only hides the floating view.
        assertEquals(View.GONE, floatView.getVisibility());
        controller.destroy();
        // Destroy removes the floating view, leaving only the game's view.
        assertEquals(1, content.getChildCount());
        PJSDK.showFloatingView();
        // After destroy, showFloatingView has nothing to add back.
        assertEquals(1, content.getChildCount());
    }
}

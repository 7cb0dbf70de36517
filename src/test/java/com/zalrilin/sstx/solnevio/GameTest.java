package com.zalrilin.sstx.solnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
import com.solnevio.sdk.dialog.MainDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The game side: the splash and the game's calls into MainActivity. */
public class GameTest extends GameTestBase {

    @Test
    public void splashShowsEachImageThenOpensMainActivityThroughTheAlias() {
        Application app = RuntimeEnvironment.getApplication();
        CommonSplashActivity splash = Robolectric.buildActivity(CommonSplashActivity.class).setup().get();
        ViewGroup window = (ViewGroup) ((ShadowWindowManagerImpl) Shadow.extract(splash.getWindowManager())).getViews().get(0);
        ImageView image = (ImageView) window.getChildAt(0);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(splash.getWindowManager())).getViews().contains(window));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.targetActivity);
    }

    @Test
    public void loginFromTheGameThreadShowsTheLoginDialog() throws Exception {
        startGame();
        Dialog before = ShadowDialog.getLatestDialog();
        Thread gameThread = new Thread(() -> game.Login());
        gameThread.start();
        gameThread.join();
        assertSame(before, ShadowDialog.getLatestDialog());
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog instanceof MainDialog && dialog.isShowing());
        assertEquals(View.VISIBLE, view(dialog, "pj_main_login_layout").getVisibility());
    }
}

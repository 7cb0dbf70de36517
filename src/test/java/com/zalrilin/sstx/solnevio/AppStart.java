/*
 * Runs the app's start inside Robolectric and prints what a player would see. It points HttpUtils
 * at a local SdkServer and launches the manifest's launcher activity. It waits for that activity
 * to start the next one, resolves any alias to its real class and launches it. It then waits until
 * the configuration is cached and calls Login on the game activity from a separate thread. Last,
 * it prints the visible views of the dialog on screen and every message UnityPlayer recorded.
 */
package com.zalrilin.sstx.solnevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbevex.sstx.CommonActivityWithJPush;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import sdkserver.SdkServer;

/**
 * The start (README: run the app): does the host's part in Robolectric and prints what a player would see.
 * Kept out of the test run by the pom.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SdkServer server = new SdkServer();
        // From here on every SDK request goes to the local server, keeping each endpoint's path.
        HttpUtils.baseUrl = server.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup();
        // Advances the main looper through 30 seconds of simulated time, so the launcher's delayed
        // work can start the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent next = shadowOf(app).getNextStartedActivity();
        ActivityInfo info = app.getPackageManager().resolveActivity(next, 0).activityInfo;
        // An activity-alias resolves with targetActivity set, and buildActivity needs the real
        // class rather than the alias.
        String activity = info.targetActivity != null ? info.targetActivity : info.name;
        System.out.println("Splash done, opening " + next.getComponent().getClassName() + " -> " + activity);
        Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class), next).setup();
        // Polls up to 500 times, 10 ms apart (about 5 seconds), idling the looper each time so the
        // configuration callback can store its value.
        for (int i = 0; i < 500 && AppCacheUtils.get(app).getString("configuration") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Login is called from a separate thread and joined; the idle that follows runs whatever
        // it posted to the main looper.
        Thread game = new Thread(() -> ((CommonActivityWithJPush) UnityPlayer.currentActivity).Login());
        game.start();
        game.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("On screen: " + dialog.getClass().getSimpleName());
        print(dialog.getWindow().getDecorView(), "  ");
        // UnityPlayer.messages holds each sent message as game object, method and argument,
        // printed as object.method(arg).
        System.out.println("The game received: " + UnityPlayer.messages.size() + " message(s)");
        for (String[] m : UnityPlayer.messages) {
            System.out.println("  " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
        // Stopping the server frees its port after the run.
        server.stop();
    }

    /**
     * Prints visible views depth-first at one indent level. A hidden view is skipped along with
     * all its children. Text views print their text plus any EditText hint, other leaf views print
     * their class name, and groups print only their children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text instanceof EditText && text.getHint() != null ? " (" + text.getHint() + ")" : "";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

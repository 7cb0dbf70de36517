/*
 * Robolectric tests of what follows a successful login, run against the test server that
 * GameTestBase provides. Before each test the account player01 is registered and the game is
 * started. Each test then logs in and checks one result: the float view added to the content, the
 * logout message sent to the game, the ad popup's title, close checkbox and banner, or the limit
 * on popups per day.
 */
package com.zalrilin.sstx.solnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanbevex.sstx.MessageType;
import com.solnevio.sdk.dialog.ADPopwindowDialog;
import com.solnevio.sdk.dialog.MainDialog;
import com.solnevio.sdk.utils.AdDao;
import com.solnevio.sdk.widget.FloatItemView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** What follows a login: the floating menu with logout, and the ad popup. */
public class AfterLoginTest extends GameTestBase {

    @Before
    public void account() {
        server.passwords.put("player01", "secret1");
        startGame();
    }

    /**
     * Records the dialog count before logging in, so it waits for a newly shown ad popup rather
     * than an earlier one.
     */
    private Dialog loginAndWaitForAd() {
        int shown = ShadowDialog.getShownDialogs().size();
        login("player01", "secret1");
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown
                && ShadowDialog.getLatestDialog() instanceof ADPopwindowDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void floatingMenuLogsOutAndLogsInAgain() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Before login the content holds only the game's own view, so the float view lands at
        // index 1.
        assertEquals(1, content.getChildCount());
        loginAndWaitForAd().dismiss();
        ViewGroup floatView = (ViewGroup) content.getChildAt(1);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // Clicking the float button opens the menu, whose first child is the logout item.
        floatView.getChildAt(0).performClick();
        FloatItemView logout = (FloatItemView) ((ViewGroup) floatView.getChildAt(1)).getChildAt(0);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // Logout sends the game exactly one ON_LOGOUT message, with a null argument.
        assertEquals(Arrays.asList((String) null), received(MessageType.ON_LOGOUT));
        assertEquals(View.GONE, floatView.getVisibility());
        // After logout, the login dialog is shown again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MainDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adPopupShowsTheAdAndATickedCloseRetiresIt() {
        Dialog ad = loginAndWaitForAd();
        assertEquals("新服火爆开启", ((TextView) view(ad, "pj_dialog_adpop_title")).getText().toString());
        assertEquals(1, new AdDao(game).query().size());
        ((CheckBox) view(ad, "pj_dialog_adpop_checkbox")).setChecked(true);
        view(ad, "pj_dialog_adpop_close").performClick();
        assertFalse(ad.isShowing());
        // A close with the box ticked removes the stored ad, so the list is empty.
        assertTrue(new AdDao(game).query().isEmpty());
    }

    @Test
    public void adBannerOpensTheAdPage() {
        view(loginAndWaitForAd(), "pj_dialog_adpop_banner").performClick();
        Intent page = shadowOf(game.getApplication()).getNextStartedActivity();
        // The banner starts a page activity with the ad's URL and its title as extras.
        assertTrue(page.getStringExtra("url").endsWith("/page/ad1"));
        assertEquals("新服火爆开启", page.getStringExtra("title"));
    }

    @Test
    public void fourthLoginOfADayShowsNoPopup() throws Exception {
        // Three logins in a row, each showing and closing the popup, use up the day's allowance.
        for (int i = 0; i < 3; i++) {
            view(loginAndWaitForAd(), "pj_dialog_adpop_close").performClick();
        }
        login("player01", "secret1");
        // A fixed wait gives the background requests time to return before idle runs their queued
        // callbacks.
        Thread.sleep(500);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MainDialog);
        // The ad stays stored because each popup was closed without ticking the box.
        assertEquals(1, new AdDao(game).query().size());
    }
}

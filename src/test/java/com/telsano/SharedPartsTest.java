/*
 * Tests behaviour that every screen shares: which provider supplies the banner and whether it is
 * covered, the timer and click flags driven by screen, home and recent-apps broadcasts, receiver
 * release when screens close, and dropping replies that arrive after a screen is destroyed. Each
 * test builds MainActivity afresh through the AppTest helpers and drives it with broadcasts and
 * menu clicks.
 */
package com.telsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.telsano.menu.MainActivity;
import com.telsano.refferal.ReferralActivity;
import com.telsano.support.SupportAnswerActivity;

import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

public class SharedPartsTest extends AppTest {

    private static View banner(MainActivity activity) {
        // Returns the first child of the adView container, where the screen places the provider's
        // banner.
        return ((ViewGroup) screen(activity).findViewById(R.id.adView)).getChildAt(0);
    }

    @Test
    public void bannerComesFromTheChosenProviderAndIsCoveredUnlessClickable() {
        MainActivity google = open(6);
        assertTrue(banner(google) instanceof com.google.android.gms.ads.AdView);
        // While ads are not clickable, the imageView stays visible over the banner.
        assertEquals(View.VISIBLE, screen(google).findViewById(R.id.imageView).getVisibility());

        // Both flags are set before the second open, so the newly built screen reads them.
        Utils.isFacebookAds = true;
        Utils.isAdsClickable = true;
        MainActivity facebook = open(6);
        assertTrue(banner(facebook) instanceof com.facebook.ads.AdView);
        assertEquals(View.INVISIBLE, screen(facebook).findViewById(R.id.imageView).getVisibility());
        // Tapping a clickable banner must set Utils.isClickedOnFullScreen.
        banner(facebook).performClick();
        assertTrue(Utils.isClickedOnFullScreen);
    }

    @Test
    public void screensWatchTheScreenStateAndHomeAndRecentKeys() {
        long before = System.currentTimeMillis();
        open(0);
        // Opening Home stores the time in the "timer" preference, so the stored value is at least
        // the time read before the open.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("timer", 0) >= before);
        assertTrue(Utils.isClickable);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse(ScreenReceiver.wasScreenOn);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(ScreenReceiver.wasScreenOn);

        // A homekey close clears isClickable; the next open sets it again, and a reason other than
        // homekey or recentapps leaves it set.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertFalse(Utils.isClickable);

        open(0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "dream"));
        idle();
        assertTrue(Utils.isClickable);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertFalse(Utils.isClickable);
    }

    @Test
    public void screensReleaseTheirReceiversWhenTheyClose() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Receivers already registered, e.g. by AppTest's setup, are counted first so that only
        // the ones the screens add are compared.
        int atStart = app.getRegisteredReceivers().size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        int onHome = app.getRegisteredReceivers().size();
        // Items 1 to 6 replace one another, each waiting for its reply. Back then leaves only
        // Home, so the count must match the one taken on Home.
        for (int item = 1; item <= 6; item++) {
            shadowOf(main.get()).clickMenuItem(item);
            awaitReply();
        }
        main.get().onBackPressed();
        idle();
        assertEquals(onHome, app.getRegisteredReceivers().size());

        // Destroying the activities must return the count to where it started, including the
        // receivers Home registered.
        main.pause().stop().destroy();
        Robolectric.buildActivity(ReferralActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(SupportAnswerActivity.class).setup().pause().stop().destroy();
        assertEquals(atStart, app.getRegisteredReceivers().size());
    }

    @Test
    public void aReplyAfterTheScreenIsGoneIsDroppedAndItsQueueStops() {
        // Each index matches a menu id; index 0 is skipped because the loop starts at 1.
        String[] paths = {"", "wallet", "team_status", "application", "getSupportTitle", "faq"};
        for (int item = 1; item < paths.length; item++) {
            String path = paths[item];
            Set<Thread> before = volleyThreads();
            // A fresh latch for each item holds the server's answer until the screen has been
            // destroyed.
            hold = new CountDownLatch(1);
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(main.get()).clickMenuItem(item);
            idle();
            // Waits until the request has reached the server, so that the destroy happens
            // mid-request.
            await(() -> requests.containsKey(path));
            main.pause().stop().destroy();
            // Releasing the latch now delivers the reply to a screen with no activity, which must
            // drop it without error.
            hold.countDown();
            // Passes once every live Volley thread was already alive before the screen opened,
            // meaning the screen's queue stopped after its one request.
            await(() -> before.containsAll(volleyThreads()));
        }
    }
}

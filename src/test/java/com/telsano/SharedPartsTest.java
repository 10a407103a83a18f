package com.telsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.telsano.menu.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SharedPartsTest extends AppTest {

    private static View banner(MainActivity activity) {
        return ((ViewGroup) screen(activity).findViewById(R.id.adView)).getChildAt(0);
    }

    @Test
    public void bannerComesFromTheChosenProviderAndIsCoveredUnlessClickable() {
        MainActivity google = open(6);
        assertTrue(banner(google) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.VISIBLE, screen(google).findViewById(R.id.imageView).getVisibility());

        Utils.isFacebookAds = true;
        Utils.isAdsClickable = true;
        MainActivity facebook = open(6);
        assertTrue(banner(facebook) instanceof com.facebook.ads.AdView);
        assertEquals(View.INVISIBLE, screen(facebook).findViewById(R.id.imageView).getVisibility());
        banner(facebook).performClick();
        assertTrue(Utils.isClickedOnFullScreen);
    }

    @Test
    public void screensWatchTheScreenStateAndHomeAndRecentKeys() {
        long before = System.currentTimeMillis();
        open(0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("timer", 0) >= before);
        assertTrue(Utils.isClickable);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse(ScreenReceiver.wasScreenOn);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(ScreenReceiver.wasScreenOn);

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
}

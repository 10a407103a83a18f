/*
 * Exercises the Earn More offer list and the package-install broadcast that turns a tapped offer
 * into a credit. pickOffer opens menu entry 3, waits for the application request and its reply,
 * checks the second row and clicks it; this leaves EarnMoreFragment's static fields describing
 * that offer. install hands a package-added intent directly to every registered receiver for that
 * action. Each test then checks which request follows: install_app for the remembered package, or
 * click when a task-screen banner or a home banner tap set the matching flag beforehand.
 */
package com.telsano.earnmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.AppTest;
import com.telsano.R;
import com.telsano.Utils;
import com.telsano.menu.MainActivity;
import com.telsano.task.ViewTaskActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class EarnMoreAndInstallTest extends AppTest {

    /** Opens Earn More from the menu and taps the second offer. */
    private MainActivity pickOffer() {
        // Two offers with distinct ids (11, 12) and amounts (20, 35) let the assertions prove that
        // the tapped row at position 1, not the first row, is the one remembered.
        replies.put("application", "{\"status\":\"success\",\"content\":["
                + "{\"id\":\"11\",\"name\":\"Daily Notes\",\"package_name\":\"com.example.dailynotes\",\"amount\":\"20\"},"
                + "{\"id\":\"12\",\"name\":\"Step Counter\",\"package_name\":\"com.example.stepcounter\",\"amount\":\"35\"}]}");
        MainActivity activity = open(3);
        // The first wait lasts until the fragment has sent its request, the second until the reply
        // has been applied to the list; asserting on the adapter any earlier would see no rows.
        await(() -> requests.containsKey("application"));
        awaitReply();
        ListView list = screen(activity).findViewById(R.id.earnMoreListView);
        // The adapter items are plain strings: the name, a newline, then the amount followed by
        // Credits.
        assertEquals("Step Counter\n35 Credits", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        return activity;
    }

    /**
     * Hands an install to the receiver the manifest registers. Robolectric registers it by action
     * alone, so a broadcast with the intent's "package:" data would match no filter here.
     */
    private static void install(String packageName) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // Every registered receiver with the action gets the intent, not only the manifest one,
        // and each is called synchronously on the test thread.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)) {
                wrapper.broadcastReceiver.onReceive(RuntimeEnvironment.getApplication(), intent);
            }
        }
        // Runs anything the receiver posted to the main looper before the test checks results.
        idle();
    }

    @Test
    public void aTappedOfferIsRememberedAndItsStorePageOpens() {
        MainActivity activity = pickOffer();
        // The choice lives in static fields, read from the class rather than an instance, which is
        // how it reaches the install receiver.
        assertEquals("com.example.stepcounter", EarnMoreFragment.clickedPackageName);
        assertEquals("35", EarnMoreFragment.earnMoreAmount);
        assertEquals("12", EarnMoreFragment.earnMoreId);
        assertTrue(EarnMoreFragment.NewAppInstall);
        // The shadow records the started store intent instead of launching it; the package appears
        // as the id query value at the end of the data string.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.example.stepcounter"));
    }

    @Test
    public void installingTheRememberedOfferCreditsItAndUpdatesTheBalance() {
        // The reply's balance, 155, replaces the shown one. The toast's amount, 35, comes from the
        // remembered offer, not from this reply.
        replies.put("install_app", "{\"status\":\"success\",\"message\":\"Credited\",\"balance\":\"155\"}");
        MainActivity activity = pickOffer();
        install("com.example.stepcounter");
        // clickedPackageName is emptied once the install is handled, which marks the end of the
        // request round trip.
        await(() -> EarnMoreFragment.clickedPackageName.isEmpty());

        Map<String, String> sent = requests.get("install_app");
        assertEquals("7", sent.get("user_id"));
        assertEquals("com.example.stepcounter", sent.get("package_name"));
        assertEquals("9990001111", sent.get("mobile_no"));
        assertEquals("35", sent.get("amount"));
        assertEquals("12", sent.get("app_id"));
        // imei_no is sent as an empty string rather than left out.
        assertEquals("", sent.get("imei_no"));
        assertEquals("Your Account Credited With 35 Credits Thank You.", ShadowToast.getTextOfLatestToast());
        assertEquals("155", Utils.balance);
        // The balance label is the rupee sign, a space, then the balance string.
        assertEquals("\u20B9 155", ((TextView) activity.findViewById(R.id.txtBalance)).getText().toString());
        assertFalse(EarnMoreFragment.NewAppInstall);
        assertTrue(MainActivity.isDownloadCompleted);
    }

    @Test
    public void aFailReplyCreditsNothingAndAnotherPackagePostsNoInstall() throws Exception {
        pickOffer();
        install("com.example.other");
        // No await can observe a request that never comes, so a fixed pause gives any stray post
        // time to arrive before asserting none did.
        Thread.sleep(300);
        idle();
        assertFalse(requests.containsKey("install_app"));

        // The non-matching install left the offer pending, so the matching one still posts. With a
        // fail status the generic error toast shows and NewAppInstall stays true.
        replies.put("install_app", "{\"status\":\"fail\",\"message\":\"Credited already\"}");
        install("com.example.stepcounter");
        await(() -> "Something went wrong. Can't credit Credits to your account".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(EarnMoreFragment.NewAppInstall);
    }

    @Test
    public void anInstallAfterATaskScreenAdPostsAClickCreditWithTheTaskName() {
        // clickOn banner makes the task screen set isClickedOnBanner, and the receiver then posts
        // a click credit for any installed package instead of an Earn More install.
        replies.put("task", "{\"message\":\"m\",\"task\":\"install\",\"clickOn\":\"banner\"}");
        replies.put("click", "{\"message\":\"5 Credits added\",\"balance\":\"125\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewTaskActivity.class)
                .putExtra("type", "Medium").putExtra("name", "Medium");
        Robolectric.buildActivity(ViewTaskActivity.class, intent).setup();
        await(() -> ViewTaskActivity.isClickedOnBanner);

        install("com.example.anyapp");
        await(() -> "5 Credits added".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = requests.get("click");
        assertEquals("Medium", sent.get("name"));
        assertEquals("com.example.anyapp", sent.get("package_name"));
        // click_status 1 and wifi_status 0 are the fixed values this path sends.
        assertEquals("1", sent.get("click_status"));
        assertEquals("0", sent.get("wifi_status"));
        assertEquals("125", Utils.balance);
        assertFalse(ViewTaskActivity.isClickedOnBanner);
    }

    @Test
    public void anInstallAfterABannerTapElsewherePostsAClickCredit() {
        replies.put("click", "{\"message\":\"Thanks\",\"balance\":\"125\"}");
        // Set before opening, so the home screen's ad view accepts the tap that sets
        // isClickedOnFullScreen.
        Utils.isAdsClickable = true;
        MainActivity activity = open(0);
        ((ViewGroup) screen(activity).findViewById(R.id.adView)).getChildAt(0).performClick();
        assertTrue(Utils.isClickedOnFullScreen);

        install("com.example.anyapp");
        await(() -> "Thanks".equals(ShadowToast.getTextOfLatestToast()));
        // Without a task screen, the click request carries no task name at all.
        assertFalse(requests.get("click").containsKey("name"));
        assertFalse(Utils.isClickedOnFullScreen);
    }
}

/*
 * Drives MainActivity's menu by item id and checks which fragment ends up in the container and
 * what MainActivity.selectedItem records. Ids 0 to 6 swap fragments in the order of the screens
 * array, while 7 and 8 start ReferralActivity instead. shown idles the main looper first, because
 * fragment transactions are committed asynchronously and the container holds the new fragment only
 * after that pending work runs.
 */
package com.telsano.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.telsano.AboutFragment;
import com.telsano.AppTest;
import com.telsano.R;
import com.telsano.earnmore.EarnMoreFragment;
import com.telsano.faq.FAQFragment;
import com.telsano.home.HomeFragment;
import com.telsano.refferal.ReferralActivity;
import com.telsano.status.TeamStatusFragment;
import com.telsano.support.SupportFragment;
import com.telsano.wallet.WalletFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    private Fragment shown(MainActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startsOnHomeWithTheBalanceAndOpensEveryMenuEntry() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The balance label is filled during setup, before any menu action.
        assertEquals("\u20B9 120", ((TextView) activity.findViewById(R.id.txtBalance)).getText().toString());
        assertTrue(shown(activity) instanceof HomeFragment);

        Class<?>[] screens = {HomeFragment.class, WalletFragment.class, TeamStatusFragment.class, EarnMoreFragment.class,
                SupportFragment.class, FAQFragment.class, AboutFragment.class};
        // Starts at 1 because Home is already showing; awaitReply lets each screen's request
        // settle before the next click, so a late reply cannot land on the following screen.
        for (int item = 1; item < screens.length; item++) {
            shadowOf(activity).clickMenuItem(item);
            awaitReply();
            assertEquals(screens[item], shown(activity).getClass());
            assertEquals(item, MainActivity.selectedItem);
        }

        shadowOf(activity).clickMenuItem(7);
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReferralActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("Invite Friends", invite.getStringExtra("name"));
        assertEquals("Invite", invite.getStringExtra("type"));
        // Item 8 starts the same activity without extras, the mode ReferralActivityTest shows with
        // an editable code field.
        shadowOf(activity).clickMenuItem(8);
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReferralActivity.class.getName(), verify.getComponent().getClassName());
        assertNull(verify.getExtras());
    }

    @Test
    public void backFromAnotherEntryReturnsHomeAndBackOnHomeLeaves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(5);
        awaitReply();
        assertTrue(shown(activity) instanceof FAQFragment);

        // Back from any entry other than Home switches to Home and resets selectedItem to 0
        // without closing; only back while on Home finishes the activity.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(0, MainActivity.selectedItem);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

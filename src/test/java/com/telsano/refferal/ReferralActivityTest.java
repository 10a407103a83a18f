/*
 * Covers both modes of ReferralActivity. With name and type Invite extras, it shows the user's
 * pin, PIN77 here, in a disabled field; tapping the message copies the pin and tapping txtVerify
 * shares it. With no extras, the field is editable, and the same txtVerify view checks the entered
 * code instead of sharing.
 */
package com.telsano.refferal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.telsano.AppTest;
import com.telsano.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReferralActivityTest extends AppTest {

    @Test
    public void inviteShowsThePinToCopyAndShare() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ReferralActivity.class)
                .putExtra("name", "Invite Friends").putExtra("type", "Invite");
        ReferralActivity activity = Robolectric.buildActivity(ReferralActivity.class, start).setup().get();
        EditText code = activity.findViewById(R.id.etCode);
        assertEquals("PIN77", code.getText().toString());
        assertFalse(code.isEnabled());

        activity.findViewById(R.id.txtMessage).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The pin is placed as the first item of the primary clip, and a toast confirms it.
        assertEquals("PIN77", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code Copied", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.txtVerify).performClick();
        // The share intent is wrapped in a chooser, so the ACTION_SEND intent has to be read from
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("PIN77"));
    }

    @Test
    public void verifyWithAnEmptyCodeAsksForIt() {
        ReferralActivity activity = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        assertTrue(((EditText) activity.findViewById(R.id.etCode)).isEnabled());
        activity.findViewById(R.id.txtVerify).performClick();
        // An empty code is answered with an alert, found by its title, whose message asks for the
        // code.
        assertEquals("Enter code", awaitAlert("Telsano"));
    }
}

/*
 * Checks the support request form and the ticket answer screen. The form, menu entry 4, loads its
 * titles first and refuses to send until both a title and a description are given, checking the
 * title first. On success it sends title and question, opens SupportAnswerActivity with the
 * returned ticket fields, and finishes. answer builds that screen directly from extras, and the
 * background and text helpers read back what it shows.
 */
package com.telsano.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.AppTest;
import com.telsano.R;
import com.telsano.menu.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SupportTest extends AppTest {

    @Test
    public void requestNeedsATitleAndADescriptionThenOpensTheNewTicket() {
        // Two titles let choosing position 1 prove that the selected name, not the first, fills
        // txtTitle.
        replies.put("getSupportTitle", "{\"status\":\"success\",\"content\":[{\"name\":\"Credits not added\"},{\"name\":\"Withdrawal\"}]}");
        replies.put("support_request", "{\"status\":\"success\",\"message\":\"Received\",\"content\":{\"question\":\"Where are my credits?\","
                + "\"ticket_no\":\"TKT1001\",\"answer\":\"\",\"status\":\"Pending\",\"created\":\"2026-12-16 10:00:00\",\"answer_date\":\"\"}}");
        MainActivity activity = open(4);
        await(() -> requests.containsKey("getSupportTitle"));
        awaitReply();

        TextView request = screen(activity).findViewById(R.id.txtRequest);
        request.performClick();
        // With both fields empty the title toast shows, because the title is checked before the
        // description.
        assertEquals("Please select the Title", ShadowToast.getTextOfLatestToast());

        screen(activity).findViewById(R.id.txtTitle).performClick();
        // The titles list lives in a dialog, so it is found through the latest dialog rather than
        // the fragment's views.
        ListView titles = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(2, titles.getAdapter().getCount());
        // The row is built with getView and clicked directly, so the selection goes through the
        // row view's own click handling.
        titles.getAdapter().getView(1, null, titles).performClick();
        assertEquals("Withdrawal", ((TextView) screen(activity).findViewById(R.id.txtTitle)).getText().toString());

        request.performClick();
        // With a title chosen but no description, the second check is reached.
        assertEquals("Please Enter the Description", ShadowToast.getTextOfLatestToast());

        ((EditText) screen(activity).findViewById(R.id.etDescription)).setText("Where are my credits?");
        request.performClick();
        await(() -> requests.containsKey("support_request"));
        // Waiting for the form to finish ensures the reply has been handled before the started
        // intent is read.
        await(activity::isFinishing);
        Map<String, String> sent = requests.get("support_request");
        assertEquals("Withdrawal", sent.get("title"));
        assertEquals("Where are my credits?", sent.get("question"));
        Intent ticket = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportAnswerActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("TKT1001", ticket.getStringExtra("ticket_no"));
        // The ticket's created time is passed on under the key question_date.
        assertEquals("2026-12-16 10:00:00", ticket.getStringExtra("question_date"));
        assertEquals("Pending", ticket.getStringExtra("status"));
    }

    private SupportAnswerActivity answer(String status, String answer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupportAnswerActivity.class)
                .putExtra("ticket_no", "TKT1001").putExtra("question", "Where are my credits?")
                .putExtra("status", status).putExtra("answer", answer);
        return Robolectric.buildActivity(SupportAnswerActivity.class, intent).setup().get();
    }

    private static int background(SupportAnswerActivity activity) {
        // The layout background must be a ColorDrawable; any other drawable makes this cast throw.
        return ((ColorDrawable) activity.findViewById(R.id.layout).getBackground()).getColor();
    }

    private static String text(SupportAnswerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void solvedTicketShowsGreenAndAnyOtherStatusYellow() {
        SupportAnswerActivity solved = answer("Solved", "Added now.");
        // Colors are compared as ints resolved from the same resources, so the test does not
        // depend on their values.
        assertEquals(solved.getResources().getColor(R.color.colorGreen), background(solved));
        // getCreatedFromResId tells which drawable resource the image was set from.
        assertEquals(R.drawable.ic_solve,
                shadowOf(((ImageView) solved.findViewById(R.id.imgMessage)).getDrawable()).getCreatedFromResId());
        assertEquals("Your Query is Solved...!!!", text(solved, R.id.txtMessage));
        assertEquals("Added now.", text(solved, R.id.txtAnswer));
        assertEquals("TKT1001", text(solved, R.id.txtName));
        assertEquals("\u20B9 120", text(solved, R.id.txtBalance));

        // Any status other than Solved, here Open, gets the yellow pending look; the empty answer
        // is replaced with a standard pending text.
        SupportAnswerActivity pending = answer("Open", "");
        assertEquals(pending.getResources().getColor(R.color.colorYellow), background(pending));
        assertEquals(R.drawable.ic_pending,
                shadowOf(((ImageView) pending.findViewById(R.id.imgMessage)).getDrawable()).getCreatedFromResId());
        assertEquals("Your Query is Pending...!!!", text(pending, R.id.txtMessage));
        assertTrue(text(pending, R.id.txtAnswer).startsWith("We are working hard"));
    }
}

/*
 * Checks the FAQ screen, reached as menu entry 5, against two stubbed replies. One is a list with
 * a text row and a link row; the other is a success reply with no content array. openFaq waits
 * first for the request and then for its reply, so the list and the empty-state text are settled
 * before anything is asserted.
 */
package com.telsano.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.AppTest;
import com.telsano.R;
import com.telsano.menu.MainActivity;

import org.junit.Test;

public class FAQFragmentTest extends AppTest {

    private MainActivity openFaq(String reply) {
        replies.put("faq", reply);
        MainActivity activity = open(5);
        await(() -> requests.containsKey("faq"));
        awaitReply();
        return activity;
    }

    @Test
    public void listsTheQuestionsAndALinkRowOpensItsAnswer() {
        MainActivity activity = openFaq("{\"status\":\"success\",\"content\":["
                + "{\"title\":\"How do I earn?\",\"answer\":\"Finish tasks.\",\"type\":\"text\"},"
                + "{\"title\":\"Terms?\",\"answer\":\"https://example.com/terms\",\"type\":\"link\"}]}");
        ListView list = screen(activity).findViewById(R.id.faqListView);
        assertEquals(2, list.getAdapter().getCount());
        // getView is called with no recycled view, which builds the row outside the ListView's
        // layout so its fields can be read and clicked.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("How do I earn?", ((TextView) first.findViewById(R.id.txtQuestion)).getText().toString());
        assertEquals("Finish tasks.", ((TextView) first.findViewById(R.id.txtAnswer)).getText().toString());
        assertEquals(View.GONE, screen(activity).findViewById(R.id.txtNoItemFound).getVisibility());

        // A row of type text starts nothing when clicked; only a link row starts a view intent
        // whose data is its answer.
        first.findViewById(R.id.linearLayout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.getAdapter().getView(1, null, list).findViewById(R.id.linearLayout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/terms", intent.getDataString());
    }

    @Test
    public void replyWithoutContentShowsNoItemFound() {
        // A missing content array still counts as success, but it leaves the list empty and makes
        // the no-item text visible.
        MainActivity activity = openFaq("{\"status\":\"success\"}");
        assertEquals(View.VISIBLE, screen(activity).findViewById(R.id.txtNoItemFound).getVisibility());
    }
}

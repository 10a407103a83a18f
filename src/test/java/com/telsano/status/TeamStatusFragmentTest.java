/*
 * Checks the Team Status screen, menu entry 2, against a full reply, a fail reply, a reply without
 * status and a server that never answers. Percentages arrive as decimal strings and the rings show
 * them truncated, so 72.6 becomes 72 and 27.4 becomes 27 in both progress and title. The full
 * reply also updates Utils.balance and the activity's balance label.
 */
package com.telsano.status;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.telsano.AppTest;
import com.telsano.R;
import com.telsano.Utils;
import com.telsano.menu.MainActivity;
import com.telsano.progressbar.CircularProgressBarMain;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class TeamStatusFragmentTest extends AppTest {

    @Test
    public void ringsShowThePercentagesAndTextsTheCounts() {
        replies.put("team_status", "{\"status\":\"success\",\"balance\":\"515\",\"active_percentage\":\"72.6\","
                + "\"block_percentage\":\"27.4\",\"content\":{\"activeUsers\":\"8\",\"blockUsers\":\"3\",\"totalUserCount\":\"11\"}}");
        MainActivity activity = open(2);
        await(() -> requests.containsKey("team_status"));
        awaitReply();

        View screen = screen(activity);
        CircularProgressBarMain active = screen.findViewById(R.id.progressBarActive);
        CircularProgressBarMain block = screen.findViewById(R.id.progressBarBlock);
        assertEquals(72, active.getProgress());
        assertEquals("72% Active", active.getTitle());
        assertEquals(27, block.getProgress());
        assertEquals("27% Block", block.getTitle());
        assertEquals("8 Active", ((TextView) screen.findViewById(R.id.txtActive)).getText().toString());
        // The block count is written into the view with id lblActive.
        assertEquals("3 Block", ((TextView) screen.findViewById(R.id.lblActive)).getText().toString());
        assertEquals("Total 11 User(s)", ((TextView) screen.findViewById(R.id.txtTotalUser)).getText().toString());
        assertEquals("515", Utils.balance);
        assertEquals("\u20B9 515", ((TextView) activity.findViewById(R.id.txtBalance)).getText().toString());
    }

    @Test
    public void failShowsTheServerMessageAndAMissingStatusTheExceptionError() {
        replies.put("team_status", "{\"status\":\"fail\",\"message\":\"Sign in again\"}");
        open(2);
        // A fail status shows the reply's own message under the server-response title.
        assertEquals("Sign in again", awaitAlert("Response From Server"));

        // A reply with no status field ends in the exception alert, not the server-message one.
        replies.put("team_status", "{\"active_percentage\":\"10\"}");
        open(2);
        assertEquals(Utils.exceptionErrorMessage, awaitAlert(Utils.exceptionErrorTitle));
    }

    @Test
    public void aStalledServerEndsInTheExceptionError() {
        // hold gets a latch that is never counted down here, so the reply stalls and the screen's
        // own error path must produce the exception alert.
        hold = new CountDownLatch(1);
        open(2);
        assertEquals(Utils.exceptionErrorMessage, awaitAlert(Utils.exceptionErrorTitle));
    }
}

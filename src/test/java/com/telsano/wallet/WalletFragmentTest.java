/*
 * Robolectric tests of the wallet screen in MainActivity, driven by canned server replies. Each
 * test puts a JSON body under the "wallet" key of replies and opens the activity with open(1). It
 * then waits until a "wallet" request is recorded in requests and its reply is handled, and checks
 * either the screen or the alert shown. Figures are read from text views, from the TextDrawable on
 * each badge image and, by reflection, from the chart's private dataPoints array.
 */
package com.telsano.wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.AppTest;
import com.telsano.R;
import com.telsano.Utils;
import com.telsano.menu.MainActivity;
import com.telsano.utils.TextDrawable;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WalletFragmentTest extends AppTest {

    /**
     * Every figure differs, so a field shown in the wrong place fails a check. The five chart
     * figures add up to 765 (100+250+300+75+40), not the total_credit of 515, so the balance check
     * proves it is copied from total_credit rather than summed.
     */
    private static final String WALLET = "{\"status\":\"success\",\"total_credit\":\"515\",\"welcome_coin\":\"100\","
            + "\"my_credit\":\"250\",\"referral_credit\":\"300\",\"friend_credit\":\"75\",\"install_credit\":\"40\","
            + "\"total_withdrawal\":\"200\",\"pending_withdrawal\":\"50\"}";

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String badge(View screen, int id) {
        return ((TextDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getText();
    }

    @Test
    public void showsTheFiguresBadgesChartAndBalanceFromTheReply() throws Exception {
        replies.put("wallet", WALLET);
        MainActivity activity = open(1);
        await(() -> requests.containsKey("wallet"));
        awaitReply();
        assertEquals("7", requests.get("wallet").get("user_id"));

        View screen = screen(activity);
        assertEquals("100", text(screen, R.id.txtWelcomePoints));
        assertEquals("250", text(screen, R.id.txtYourPoints));
        assertEquals("300", text(screen, R.id.txtRefPoints));
        assertEquals("75", text(screen, R.id.txtFriendsPoints));
        assertEquals("40", text(screen, R.id.txtAppPoints));
        assertEquals("200", text(screen, R.id.txtBankPoints));
        assertEquals("50", text(screen, R.id.txtPendingPoints));
        assertEquals("100", badge(screen, R.id.imageViewWelcome));
        assertEquals("75", badge(screen, R.id.imageViewFriend));
        assertEquals("200", badge(screen, R.id.imageViewBank));
        assertEquals("50", badge(screen, R.id.imageViewPending));

        Field points = PieChartView.class.getDeclaredField("dataPoints");
        points.setAccessible(true);
        // The chart holds only welcome, my, referral, friend and install credit, in that order,
        // and leaves out both withdrawal figures; a delta of 0 demands exact floats.
        assertArrayEquals(new float[]{100, 250, 300, 75, 40}, (float[]) points.get(screen.findViewById(R.id.chartView)), 0);
        // The balance is looked up on the activity, not inside the wallet screen's view.
        assertEquals("\u20B9 515", ((TextView) activity.findViewById(R.id.txtBalance)).getText().toString());
    }

    @Test
    public void failShowsTheServerMessageAndADecimalAmountTheExceptionError() {
        replies.put("wallet", "{\"status\":\"fail\",\"message\":\"No account with this user id.\"}");
        open(1);
        assertEquals("No account with this user id.", awaitAlert("Response From Server"));

        // Only my_credit has the quoted value "250", so only it becomes 12.5, and that decimal
        // must end in the generic exception alert.
        replies.put("wallet", WALLET.replace("\"250\"", "\"12.5\""));
        open(1);
        assertEquals(Utils.exceptionErrorMessage, awaitAlert(Utils.exceptionErrorTitle));
    }

    @Test
    public void swipeReloadsAndNoNetworkShowsTheInternetError() {
        replies.put("wallet", WALLET);
        MainActivity activity = open(1);
        await(() -> requests.containsKey("wallet"));
        awaitReply();
        android.support.v4.widget.SwipeRefreshLayout swipe = screen(activity).findViewById(R.id.swipe_refresh_layout);
        // Cleared first so the await below passes only on a request sent by the swipe.
        requests.clear();
        swipeRefresh(swipe);
        await(() -> requests.containsKey("wallet"));
        awaitReply();

        requests.clear();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        swipeRefresh(swipe);
        assertEquals(Utils.internetErrorMessage, awaitAlert(Utils.internetErrorTitle));
        // With no active network the refresh must stop before any wallet request is sent.
        assertFalse(requests.containsKey("wallet"));
    }

    /** Pulls the list down as a user does, through the layout's refresh listener. */
    static void swipeRefresh(android.support.v4.widget.SwipeRefreshLayout swipe) {
        try {
            // If no listener is set the field reads null and onRefresh throws
            // NullPointerException; calling the listener directly skips the drag gesture and
            // spinner.
            Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // Reflection failures surface as test failures without a throws clause on callers.
            throw new AssertionError(e);
        }
    }
}

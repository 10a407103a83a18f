/*
 * Drives ViewTaskActivity through each task kind the task reply can name: impression, install with
 * a full-screen or banner ad, video and complete, plus malformed and failed replies. task opens
 * the screen for the Easy level, keeps its controller for later lifecycle steps, and waits for the
 * request and its reply. assertResult then checks that the activity is finishing with the given
 * result code and a result intent naming the task. The screen reports its outcome only through
 * that result.
 */
package com.telsano.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsano.AppTest;
import com.telsano.R;
import com.telsano.Utils;
import com.telsano.menu.MainActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ViewTaskActivityTest extends AppTest {

    private ActivityController<ViewTaskActivity> controller;

    /** Opens the task screen for the Easy level with this reply to its request. */
    private ViewTaskActivity task(String reply) {
        // A null reply leaves the task request without a stubbed answer, which
        // failedRequestShowsTheExceptionError relies on.
        if (reply != null) {
            replies.put("task", reply);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewTaskActivity.class)
                .putExtra("type", "Easy").putExtra("name", "Easy");
        // The controller is kept in a field so a test can later drive pause, stop and destroy.
        controller = Robolectric.buildActivity(ViewTaskActivity.class, intent).setup();
        ViewTaskActivity activity = controller.get();
        await(() -> requests.containsKey("task"));
        awaitReply();
        return activity;
    }

    private static void assertResult(Activity activity, int code, String task) {
        assertTrue(activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        // The result intent carries the task kind under the key task, for OK and cancelled results
        // alike.
        assertEquals(task, shadowOf(activity).getResultIntent().getStringExtra("task"));
    }

    @Test
    public void homeLevelButtonOpensTheTaskScreenForThatLevel() {
        MainActivity activity = open(0);
        // The level button decides the level, which is passed as both type and name.
        screen(activity).findViewById(R.id.btnHard).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewTaskActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Hard", intent.getStringExtra("type"));
        assertEquals("Hard", intent.getStringExtra("name"));
    }

    @Test
    public void impressionCountsDownAndFinishesWithOk() {
        // impression_time is in seconds. With 3, the screen is still open after 1 second of looper
        // time, and after 4 seconds in total the countdown has run out and it finishes with OK.
        ViewTaskActivity activity = task("{\"message\":\"Keep it open\",\"balance\":\"130\",\"task\":\"impression\",\"impression_time\":\"3\"}");
        Map<String, String> sent = requests.get("task");
        assertEquals("7", sent.get("user_id"));
        assertEquals("Easy", sent.get("type"));
        assertEquals("130", Utils.balance);
        // Unlike the main screen, this balance label shows the bare value without the rupee
        // prefix.
        assertEquals("130", ((TextView) activity.findViewById(R.id.txtBalance)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTimer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());

        // idleFor advances the paused main looper's clock, running the countdown's scheduled ticks
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertResult(activity, Activity.RESULT_OK, "impression");
    }

    @Test
    public void backBeforeTheImpressionEndsCancels() {
        ViewTaskActivity activity = task("{\"message\":\"m\",\"task\":\"impression\",\"impression_time\":\"30\"}");
        activity.onBackPressed();
        // After back, the activity is taken through pause, stop and destroy, and then 31 seconds
        // are run past the 30-second time. The cancelled result must still hold after the
        // countdown's full span.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertResult(activity, Activity.RESULT_CANCELED, "impression");
    }

    @Test
    public void fullScreenInstallCountsTheInterstitialAndItsCloseEndsTheScreen() {
        ViewTaskActivity activity = task("{\"message\":\"m\",\"task\":\"install\",\"clickOn\":\"full\"}");
        activity.findViewById(R.id.txtFullScreen).performClick();
        // The interstitial shows as a dialog, so its appearance is awaited before
        // isClickedOnInterstitial is checked.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ViewTaskActivity.isClickedOnInterstitial);
        assertFalse(activity.isFinishing());

        // Dismissing the dialog closes the ad; idle runs the close handling, which finishes with
        // OK.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertResult(activity, Activity.RESULT_OK, "install");
    }

    @Test
    public void facebookInterstitialClickCountsAndItsCloseEndsTheScreen() {
        // The flag switches the full-screen ad path; here the click goes to the first child of the
        // ad dialog's content before it is dismissed.
        Utils.isFacebookAds = true;
        ViewTaskActivity activity = task("{\"message\":\"m\",\"task\":\"install\",\"clickOn\":\"full\"}");
        activity.findViewById(R.id.txtFullScreen).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertResult(activity, Activity.RESULT_OK, "install");
    }

    @Test
    public void bannerInstallLeavesTheBannersUncoveredAndCountsABannerTap() {
        ViewTaskActivity activity = task("{\"message\":\"m\",\"task\":\"install\",\"clickOn\":\"banner\"}");
        // For a banner install the covers over the banners are gone, the full-screen button is
        // hidden, and isClickedOnBanner is already true when the reply has been applied.
        assertEquals(View.GONE, activity.findViewById(R.id.imageView2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtFullScreen).getVisibility());
        assertTrue(ViewTaskActivity.isClickedOnBanner);

        ((ViewGroup) activity.findViewById(R.id.adView2)).getChildAt(0).performClick();
        // Back after a banner tap finishes with OK, while back with no tap, as in the next test,
        // cancels.
        activity.onBackPressed();
        assertResult(activity, Activity.RESULT_OK, "install");
    }

    @Test
    public void installWithoutATapCancels() {
        ViewTaskActivity activity = task("{\"message\":\"m\",\"task\":\"install\",\"clickOn\":\"banner\"}");
        activity.onBackPressed();
        assertResult(activity, Activity.RESULT_CANCELED, "install");
    }

    @Test
    public void videoEndsWithOkAfterTheRewardAndASecondTapWaits() {
        ViewTaskActivity activity = task("{\"message\":\"m\",\"task\":\"video\"}");
        TextView watch = activity.findViewById(R.id.txtFullScreen);
        assertEquals("Watch Video", watch.getText().toString());
        watch.performClick();
        // A second tap while the first load is pending only shows the wait toast.
        watch.performClick();
        assertEquals("Please wait, video will load soon", ShadowToast.getTextOfLatestToast());

        // Idling delivers the reward, after which the screen finishes with OK.
        idle();
        assertResult(activity, Activity.RESULT_OK, "video");
    }

    @Test
    public void completeShowsTheMessageOnABannerCoverTap() {
        ViewTaskActivity activity = task("{\"message\":\"All done for today\",\"task\":\"complete\"}");
        // For a complete task, tapping the banner cover shows the reply's message in an alert
        // titled Complete.
        activity.findViewById(R.id.imageView3).performClick();
        assertEquals("All done for today", awaitAlert("Complete"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replyWithoutMessageOrWithABadTimeShowsTheInternetError() {
        // A reply without a message shows the internet error even though its time is valid.
        task("{\"task\":\"impression\",\"impression_time\":\"3\"}");
        assertEquals(Utils.internetErrorMessage, awaitAlert(Utils.internetErrorTitle));

        // A time that is not a number shows the same error and starts no countdown, so five
        // seconds later the screen is still open.
        ViewTaskActivity activity = task("{\"message\":\"m\",\"task\":\"impression\",\"impression_time\":\"soon\"}");
        assertEquals(Utils.internetErrorMessage, awaitAlert(Utils.internetErrorTitle));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedRequestShowsTheExceptionError() {
        // With no stubbed reply the exception alert appears, not the internet one.
        task(null);
        assertEquals(Utils.exceptionErrorMessage, awaitAlert(Utils.exceptionErrorTitle));
    }
}

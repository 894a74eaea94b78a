/*
 * Tests what a push-notification tap opens and how the rating prompt behaves. tap builds a
 * notification result with a launch URL, hands it to the handler the app registered with
 * OneSignal, and returns the intent that was started. The rating test starts MainActivity three
 * times and then drives the stars of the prompt. A prompt built by the test itself checks that a
 * low rating leads to the feedback form and its submit.
 */
package com.caldabex.bdnews24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The push-notification tap that ApplicationClass handles, and the rating prompt of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndRatingTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Relies on the handler that the application registered when it was created.
     */
    private Intent tap(String launchURL) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.launchURL = launchURL;
        OneSignal.initialized.notificationOpenedHandler.notificationOpened(result);
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void tapOpensALaunchUrlThatAnAppCanShowElseMainActivity() {
        // With a viewer for this URL installed, the tap opens the URL itself.
        MainActivityTest.installViewer("https://www.prothomalo.com/article");
        Intent shown = tap("https://www.prothomalo.com/article");
        assertEquals("https://www.prothomalo.com/article", shown.getDataString());
        // Starts made from the application context rather than an activity need NEW_TASK.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Both a missing URL and a URL that no app handles fall back to MainActivity.
        for (String launchURL : new String[]{null, "https://nothing.example/shows-this"}) {
            Intent opened = tap(launchURL);
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    /**
     * Checks only the latest dialog, so an older dialog still showing would not count.
     */
    private static boolean promptShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof RatingDialog && dialog.isShowing();
    }

    @Test
    public void promptAppearsOnTheThirdStartAndStarsLeadToStoreOrFeedback() {
        MainActivity activity = null;
        // The check runs before each start, so starts one and two must leave no prompt, and only
        // the third shows it.
        for (int start = 1; start <= 3; start++) {
            assertFalse(promptShown());
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(promptShown());
        // Two stars is below the threshold, so the feedback field shows instead of a trip to the
        // store.
        dialog.<RatingBar>findViewById(android.R.id.progress).setRating(2);
        assertEquals(View.VISIBLE, dialog.findViewById(android.R.id.edit).getVisibility());
        // Four stars meets the threshold, so the store page opens and the dialog closes.
        dialog.<RatingBar>findViewById(android.R.id.progress).setRating(4);
        assertEquals("market://details?id=com.caldabex.bdnews24", shadowOf(application).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        // A one-slot array lets the lambda hand the submitted text back to the test.
        String[] feedback = new String[1];
        // The fourth start, with a listener of the test's own.
        RatingDialog prompt = new RatingDialog.Builder(activity).threshold(3.0f).session(4).title("Rate")
                .onRatingBarFormSumbit(text -> feedback[0] = text).build();
        prompt.show();
        // One star is below 3.0, so nothing starts and the form waits for text.
        prompt.<RatingBar>findViewById(android.R.id.progress).setRating(1);
        assertNull(shadowOf(application).getNextStartedActivity());
        prompt.<EditText>findViewById(android.R.id.edit).setText("Too many ads");
        // button1 submits the form, passing the typed text to the listener.
        prompt.findViewById(android.R.id.button1).performClick();
        assertEquals("Too many ads", feedback[0]);
    }
}

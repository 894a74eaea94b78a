/*
 * Starts the push-notification SDK once when the process starts and routes taps on notifications:
 * a notification that carries a launch URL opens whatever app can view it, otherwise the main
 * screen is brought up.
 */
package com.caldabex.bdnews24;

import android.content.Intent;
import android.net.Uri;

import androidx.multidex.MultiDexApplication;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class ApplicationClass extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Notifications that arrive while the app is in the foreground still show in the tray, and
        // the device is unsubscribed when the user turns notifications off.
        OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationOpenedHandler()).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();
    }

    class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            String launchURL = result.notification.payload.launchURL;
            if (launchURL != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchURL));
                // The handler runs outside any activity, so NEW_TASK is required to start an
                // activity from the application.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (intent.resolveActivity(ApplicationClass.this.getPackageManager()) != null) {
                    ApplicationClass.this.startActivity(intent);
                    return;
                }
            }
            // Reached when the payload has no launch URL or no installed app can handle it.
            Intent mainIntent = new Intent(ApplicationClass.this.getApplicationContext(), MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            ApplicationClass.this.startActivity(mainIntent);
        }
    }
}

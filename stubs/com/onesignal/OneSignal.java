// Stand-in for the OneSignal push SDK 3.x, which is not served here: no notification arrives;
// init() keeps what it is given, so the opened handler is the one a tap would reach.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    /** The builder that init() was called on, or null before init. */
    public static Builder initialized;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public enum OSInFocusDisplayOption {
        None,
        InAppAlert,
        Notification
    }

    public static class Builder {
        public final Context context;
        public NotificationOpenedHandler notificationOpenedHandler;
        public OSInFocusDisplayOption inFocusDisplayOption;
        public boolean unsubscribeWhenNotificationsAreDisabled;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            notificationOpenedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init() {
            // Registers nothing, unlike the SDK, which subscribes the device for push.
            initialized = this;
        }
    }
}

// Stand-in for the OneSignal push SDK 3.x, which is not served here.
package com.onesignal;

public class OSNotificationPayload {
    public String launchURL;
}

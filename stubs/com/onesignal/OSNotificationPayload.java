// Stand-in for the OneSignal push SDK 3.x, which is not served here.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
    public String launchURL;
}

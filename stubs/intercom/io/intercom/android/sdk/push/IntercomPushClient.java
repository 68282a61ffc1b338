/* Stand-in for Intercom's push client: a support-chat service that can't be reached here. A push is
 * Intercom's only when its data carries the marker key "intercom_push_type"; handlePush keeps the
 * last such push and posts nothing. */
package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.Map;

public class IntercomPushClient {
    private static final String MARKER = "intercom_push_type";

    private Map<String, String> lastPush;

    public boolean isIntercomPush(Map<String, String> data) {
        return data != null && data.containsKey(MARKER);
    }

    public void handlePush(Application application, Map<String, String> data) {
        lastPush = data;
    }
}

/* Stand-in for Intercom's Registration: a support-chat service that can't be reached here. Carries
 * the user id handed to Intercom.registerIdentifiedUser. */
package io.intercom.android.sdk.identity;

public class Registration {
    private String userId;

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }
}

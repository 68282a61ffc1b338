/* Stand-in for the Intercom client: a support-chat service that can't be reached here. Plain: it keeps
 * the registered user and the text the composer was opened with. */
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    private Registration registration;
    private String composerText;

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
    }

    public void displayMessageComposer(String initialMessage) {
        this.composerText = initialMessage;
    }
}

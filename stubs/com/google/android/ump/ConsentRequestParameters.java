/* Stand-in for the User Messaging Platform consent SDK (not served by any registry here): only the members this app calls. Consent is never required. */
package com.google.android.ump;

public final class ConsentRequestParameters {

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

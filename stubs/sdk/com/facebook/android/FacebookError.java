// Stand-in for the old Facebook Android SDK (com.facebook.android), which no registry serves:
// an error the Facebook service reported.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}

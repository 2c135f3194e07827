/* Stand-in for the Audience Network SDK's AdError: the no-fill error that every load reports. */
package com.facebook.ads;

/**
 * Carries no error code or message here, unlike the SDK's AdError.
 */
public class AdError {

    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}

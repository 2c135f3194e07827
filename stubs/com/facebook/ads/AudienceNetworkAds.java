/* Stand-in for the Audience Network SDK's AudienceNetworkAds: initialisation is a no-op. */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: this stand-in serves no ads.
    }
}

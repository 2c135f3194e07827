/*
 * Starts the ad SDK once, when the application process starts, before any activity loads an ad.
 */
package magnifier.magnifyingglass.magnifierglass.UI;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class appClass extends Application{

    @Override
    public void onCreate() {
        super.onCreate();

        AudienceNetworkAds.initialize(this);

    }
}

/* Stand-in for the Audience Network SDK's AdView: a banner that never fills, so it stays GONE. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    /**
     * The placement ID and size are ignored, and this banner never fetches an ad.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setVisibility(GONE);
    }

    /** Loads nothing: there is never an ad to show. */
    public void loadAd() {
        setVisibility(GONE);
    }

    /** Frees nothing: the banner never holds an ad. */
    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}

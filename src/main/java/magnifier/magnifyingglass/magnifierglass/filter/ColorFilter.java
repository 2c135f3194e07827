package magnifier.magnifyingglass.magnifierglass.filter;

import android.graphics.ColorMatrix;

/**
 * Each filter adds its colour transform to the given ColorMatrix in place.
 */
public interface ColorFilter {
    public void apply(ColorMatrix cm);
}

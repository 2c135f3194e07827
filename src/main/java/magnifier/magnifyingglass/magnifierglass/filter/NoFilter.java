/*
 * Leaves the given matrix unchanged, so applying it has no effect.
 */
package magnifier.magnifyingglass.magnifierglass.filter;

import android.graphics.ColorMatrix;

public class NoFilter implements ColorFilter {
    @Override
    public void apply(ColorMatrix cm) {

    }
}

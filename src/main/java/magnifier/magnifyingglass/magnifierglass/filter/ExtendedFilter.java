/*
 * Applies the whole warm filter first, then post-concatenates the buildExtendedMatrix result, so
 * the extra step acts on the warm output.
 */
package magnifier.magnifyingglass.magnifierglass.filter;

import android.graphics.ColorMatrix;

public class ExtendedFilter extends WarmFilter {
    public ExtendedFilter(){
    }

    @Override
    public void apply(ColorMatrix cm) {
        super.apply(cm);
        float[] extendedMatrix = buildExtendedMatrix();
        ColorMatrix extendedCM = new ColorMatrix(extendedMatrix);
        cm.postConcat(extendedCM);
    }
}

/*
 * Applies the contrast matrix, then post-concatenates the buildExtendedMatrix result, so the
 * extended step acts on the contrast output.
 */
package magnifier.magnifyingglass.magnifierglass.filter;

import android.graphics.ColorMatrix;

public class ExtendedContrastFilter extends ContrastFilter{
    public ExtendedContrastFilter(){
    }

    @Override
    public void apply(ColorMatrix cm) {
        super.apply(cm);
        float[] extendedMatrix = buildExtendedMatrix();
        ColorMatrix extendedCM = new ColorMatrix(extendedMatrix);
        cm.postConcat(extendedCM);
    }
}

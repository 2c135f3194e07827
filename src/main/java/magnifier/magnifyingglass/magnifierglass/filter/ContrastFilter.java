/*
 * Uses one fixed colour matrix instead of the inherited warm steps. It is post-concatenated, so it
 * acts after whatever the caller's matrix already holds.
 */
package magnifier.magnifyingglass.magnifierglass.filter;

import android.graphics.ColorMatrix;

public class ContrastFilter extends WarmFilter {
    @Override
    public void apply(ColorMatrix cm) {
        float[] contrastMatrix = buildContrastMatrix();
        ColorMatrix contrastCM =  new ColorMatrix(contrastMatrix);
        cm.postConcat(contrastCM);
    }

    public float[] buildContrastMatrix(){
        // The last row is identity, so alpha passes through unchanged.
        return new float[] {
                3f, 3f, 1f, 0f, -512f,
                3f, 3f, 1f, 0f, -512f,
                -0.75f, 0f, 0.7f, 0f, 128.0f,
                0f, 0f, 0f, 1f, 0f  };
    }
}

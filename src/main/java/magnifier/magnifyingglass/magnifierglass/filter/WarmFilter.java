/*
 * Adds two matrices built by BaseFilter helpers to the caller's matrix in place:
 * brightness-contrast first, then temperature with argument 0.66.
 */
package magnifier.magnifyingglass.magnifierglass.filter;

import android.graphics.ColorMatrix;

public class WarmFilter extends BaseFilter {
    @Override
    public void apply(ColorMatrix cm) {
        float[] temperatureMatrix = buildTemperatureMatrix(0.66f);
        float[] brightnessContrastMatrix = buildBrightnessContrastMatrix();
        ColorMatrix temperatureCM = new ColorMatrix(temperatureMatrix);
        ColorMatrix brightnessContrastCM =  new ColorMatrix(brightnessContrastMatrix);
        // postConcat makes the temperature step act on the brightness-contrast output. Swapping
        // these two lines changes the result, because matrix products do not commute.
        cm.postConcat(brightnessContrastCM);
        cm.postConcat(temperatureCM);
    }

}

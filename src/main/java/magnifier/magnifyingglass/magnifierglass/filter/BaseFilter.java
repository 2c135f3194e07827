/*
 * Base for the colour filters: it supplies three fixed matrix builders and leaves apply to
 * subclasses. Each builder returns a new array, so a caller may change it freely.
 */
package magnifier.magnifyingglass.magnifierglass.filter;

/**
 * Builders of the 4x5 colour matrices that the filters concatenate. Rows are R, G, B and A; the
 * fifth entry of a row is added on the 0-255 scale.
 */
public abstract class BaseFilter implements ColorFilter {

    /**
     * Red is scaled up and blue down by a fifth of amount, so 0.66 gives red x1.132 and blue
     * x0.868.
     */
    public float[] buildTemperatureMatrix(float amount) {
        // The green and alpha rows are identity, so amount 0 changes nothing, and a negative
        // amount cools instead of warming.
        return new float[] {
                1f + 0.2f * amount, 0f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f, 0f,
                0f, 0f, 1f - 0.2f * amount, 0f, 0f,
                0f, 0f, 0f, 1f, 0f };
    }

    /**
     * Contrast x1.2 around grey 128, then 10 brighter: c becomes 1.2c - 15.6.
     */
    public float[] buildBrightnessContrastMatrix() {
        // On grey 128 this gives 1.2 × 128 − 15.6 = 138; white 255 gives 290.4, which clamps to
        // 255.
        return new float[] {
                1.2f, 0f, 0f, 0f, -15.6f,
                0f, 1.2f, 0f, 0f, -15.6f,
                0f, 0f, 1.2f, 0f, -15.6f,
                0f, 0f, 0f, 1f, 0f };
    }

    /**
     * The negative: each colour c becomes 255 - c, alpha is kept.
     */
    public float[] buildExtendedMatrix() {
        // Grey 128 becomes 127, and black becomes white.
        return new float[] {
                -1f, 0f, 0f, 0f, 255f,
                0f, -1f, 0f, 0f, 255f,
                0f, 0f, -1f, 0f, 255f,
                0f, 0f, 0f, 1f, 0f };
    }
}

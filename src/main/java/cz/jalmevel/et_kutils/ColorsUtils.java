package cz.jalmevel.et_kutils;

import android.graphics.Color;

/**
 * Colors from the remote configuration ("#RRGGBB", "RRGGBB", "#AARRGGBB", ...).
 * Written in Java on purpose: colorFromRGB returns a platform Integer, which the callers use
 * both as Int and as Int? (with ?: defaults).
 */
public final class ColorsUtils {

    public static final ColorsUtils INSTANCE = new ColorsUtils();

    private ColorsUtils() {
    }

    /**
     * Parses a color from its hex form, with or without "#"
     * @return the color, or null when rgb is null, blank or not a color
     */
    public static Integer colorFromRGB(String rgb) {
        if (rgb == null) return null;
        String value = rgb.trim();
        if (value.isEmpty()) return null;
        // Color.parseColor needs the leading # for hex forms.
        if (!value.startsWith("#")) value = "#" + value;
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            // Unknown formats make parseColor throw, and that is turned into null.
            return null;
        }
    }

    /**
     * Makes the color darker
     * @param color color to darken
     * @param percent how much darker, 0-100
     */
    public static int darken(int color, int percent) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the HSV value changes and alpha is kept. 20 percent turns V 0.5 into 0.4, and
        // percent over 100 clamps to black.
        hsv[2] = Math.max(0f, hsv[2] * (100 - percent) / 100f);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}

package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {

    private ColorUtils() {
    }

    /** Black on a light colour, white on a dark one, by the colour's perceived brightness. */
    public static int getContrastColor(int color) {
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}

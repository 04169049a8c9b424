package app.core.util;

import android.graphics.Color;

public class ColorUtils {

    /** White or black, whichever reads on the given colour (by its perceived brightness). */
    public static int getContrastColor(int color) {
        // Pure red: 255*299/1000 = 76, below 128, so white.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}

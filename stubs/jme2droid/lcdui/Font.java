// Replacement of the outside jme2droid layer (J2ME lcdui on Android): a J2ME-style Font measured
// with an android.graphics.Paint. Only the members the game calls.
package jme2droid.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
    public static final int FACE_SYSTEM = 0;
    public static final int STYLE_PLAIN = 0;
    public static final int SIZE_SMALL = 8, SIZE_MEDIUM = 0, SIZE_LARGE = 16;

    private static Font defaultFont;

    final Paint paint = new Paint();
    final int ascent, descent;       // pixels above / below the baseline

    private Font(int style, int size) {
        // text sizes giving line heights of about 12 (small), 14 (medium), 18 (large) px
        paint.setTextSize(size == SIZE_SMALL ? 10 : size == SIZE_LARGE ? 15 : 12);
        // Masking with 3 drops J2ME's STYLE_UNDERLINED (4), so no font is underlined here.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, style & 3)); // J2ME bold 1, italic 2
        Paint.FontMetrics fm = paint.getFontMetrics();
        ascent = (int) Math.ceil(-fm.ascent);
        descent = (int) Math.ceil(fm.descent);
    }

    public static Font getDefaultFont() {
        if (defaultFont == null) {
            defaultFont = new Font(STYLE_PLAIN, SIZE_MEDIUM);
        }
        return defaultFont;
    }

    public static Font getFont(int face, int style, int size) {
        // The face is ignored and nothing is checked, while J2ME throws IllegalArgumentException
        // for illegal values.
        return new Font(style, size);
    }

    public int getHeight() {
        return ascent + descent;
    }

    public int charWidth(char ch) {
        return Math.round(paint.measureText(String.valueOf(ch)));
    }

    public int stringWidth(String s) {
        return Math.round(paint.measureText(s));
    }
}

/*
 * Static screen and font constants, read directly and never changed at run time.
 */
import jme2droid.lcdui.Font;

/**
 * Screen and font settings.
 */
public class dConfig {

    /** Width of a wide character of the game font. */
    public static final int SF_WIDTH = 12;
    /** Shift from a block's middle to the baseline of the game font. */
    public static final int SF_DELTA_BASELINE = 6;
    /**
     * The small plain system font, made once when the class loads.
     */
    public static final Font F_SMALL_DEFAULT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}

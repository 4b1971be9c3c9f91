/*
 * Contract for measuring and drawing text. Tools.drawArtFont uses the overload with type and
 * colours, passing type 0 and bgColor 0.
 */
import jme2droid.lcdui.Graphics;

/**
 * A font the game draws its own text with; LatticeFontEx is the bitmap font from font.bin.
 */
public interface CustomFont {

    int getFontColor();

    void setFontColor(int color);

    int getWidth();

    int getHeight();

    int substringWidth(String s, int offset, int len);

    int stringWidth(String s);

    void drawCustomString(Graphics g, String s, int x, int y, int anchor);

    void drawCustomString(Graphics g, int type, String s, int x, int y, int color, int bgColor, int anchor);
}

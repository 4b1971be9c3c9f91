/*
 * Draws text from a bitmap font loaded once into static arrays: a sorted table of character codes
 * and one bit-packed glyph per code. Each draw measures the string and shifts the position by the
 * anchor. It then fills a fresh ARGB buffer one glyph at a time in one of four styles and hands
 * the buffer to Graphics.drawRGB. Font data, the pixel buffer, the string width and the string
 * length are static and shared by every instance, so each draw overwrites them and draws must not
 * overlap. Per-instance state is only the colours, alpha, anchor and style used by
 * drawCustomString.
 */
import java.io.DataInputStream;

import jme2droid.io.DataInputStreamAndroid;
import jme2droid.lcdui.Graphics;

public class LatticeFontEx implements CustomFont {

	
    private int anchor;  //绘图锚点
    private byte type;

    private int fontColor; 
    private int bgColor;  

    /**
     * Alpha byte that getARGBcolor puts on the font and background colours; SetTransparentNum
     * keeps it in 0..255.
     */
    private int mTransparentNum;//透明度

    @Override
	public int getFontColor() {
		return fontColor;
	}
    @Override
	public void setFontColor(int pColor) {
		this.fontColor = pColor;
	}
	public int getBgColor() {
		return bgColor;
	}
	public void setBgCOlor(int pColor) {
		this.bgColor = pColor;
	}
	@Override
    public int getWidth() {
        return fontHeight;
    }

    @Override
    public int getHeight() {
        return fontHeight;
    }

    public void setAnchor(int pAnchor) {
        this.anchor = pAnchor;
    }

    public int getAnchor() {
        return this.anchor;
    }

 
    public void setType(byte pType) {
        this.type = pType;
    }

    public byte getType() {
        return this.type;
    }

    //设置字体透明度
    public void SetTransparentNum(int pTransparentNum)
    {
    	// Only the low byte is kept, so 300 becomes 44 rather than being clamped to 255.
    	mTransparentNum = pTransparentNum & 0x000000ff;
    }
    public int GetTransparentNum()
    {
    	return mTransparentNum;
    }
    
    @Override
    public int substringWidth(String s, int offset, int len) {
        // String.substring throws IndexOutOfBoundsException when offset or offset + len falls
        // outside s.
        String part = s.substring(offset, offset + len);
        return getStringWidth(part);
    }

    @Override
    public int stringWidth(String s) {
        return getStringWidth(s);
    }

    private final static String FONT_BIN = "font.bin";
    /**
     * Pixel width of the string being drawn. drawString(Graphics, String, ...) sets it, and the
     * glyph loops use it as the buffer's row stride.
     */
    private static int fontWidth; //当前字符串的像素宽度
    public static byte fontHeight;//字体高度 也就是fontRGBData的纵坐标
    /**
     * Bytes that hold one glyph row, eight pixels per byte, rounded up.
     */
    public static byte bytesPerRow; //每行点阵所占字节数
    /**
     * Must be sorted ascending as signed shorts, because getFontIndex binary-searches it.
     */
    private static short[] fontCode;//字符编码表
    /**
     * Glyph bits in fontCode order; each row starts on a byte boundary, with the leftmost pixel in
     * the high bit.
     */
    private static byte[] fontByteData;
    /**
     * Pixel buffer for a single draw, rebuilt by setFont, so every entry not written is 0, which
     * drawRGB with alpha processing leaves transparent. Only setFont assigns it, so the
     * constructor reloads the font file on each construction until the first draw.
     */
    private static int[] fontRGBData; //Argb色值

    /**
     * Character count of the string being drawn, set by drawString before any glyph loop reads it.
     */
    private static int strLength;
    
    //渐变字每一行的颜色
    private final static int[] combeColor = 
                                      {
        -4456704,
        -5570799,
        -6684894,
        -7798989,
        -8913084,
        -10027179,
        -11141274,
        -12255369,
        -13369464,
        -14483559,
        -15597654,
        -16711749
                                     };

    /**
     * Loads the font only while the shared buffer is still null. Defaults are anchor 0 (no
     * offset), plain style, colour 0xff0000, background 0xffffff and full opacity.
     */
    public LatticeFontEx() {
        if (fontRGBData == null) {
            loadBitmapFont();
        }

        this.anchor = 0;
        this.type = 0;
        fontColor = 0xff0000;
        bgColor = 0xffffff;

        mTransparentNum = 255;
    }

    /**
     * Reads font.bin as one byte of height, a short glyph count, that many short codes, then that
     * many glyphs of bytesPerRow * fontHeight bytes each. An exception only prints a message and
     * leaves the arrays filled as far as reading got.
     */
    public static final void loadBitmapFont() {
        try {
            DataInputStream input = DataInputStreamAndroid.getDataInputStream(FONT_BIN);
            fontHeight = input.readByte();
            // Rounds the height up to whole bytes: height 12 gives 1 + (11 >> 3) = 2, and height
            // 17 gives 3.
            bytesPerRow = (byte) ( 1 + ( (fontHeight - 1) >> 3 ) );

            short count = input.readShort();
            fontCode = new short[count];
            for (int i = 0; i < count; i++) {
                fontCode[i] = input.readShort();
            }
            int fontbytes = (bytesPerRow * fontHeight);

            fontByteData = new byte[count * fontbytes];
            for (int j = 0; j < count; j++) {
            	input.readFully(fontByteData, j * fontbytes, fontbytes);
            }
            input.close();


        } catch (Exception ex) {
            System.out.println("字库初始化失败！");
        }
    }
    

    /**
     * Characters below 127 take half the font height and all others the full height. With height
     * 12, "Ab" plus one CJK character gives 6 + 6 + 12 = 24. The sum is kept in a short, so totals
     * past 32767 wrap.
     */
    public static final short getStringWidth(String s) {
        short offset = 0;
        for (int l = s.length() - 1; l >= 0; l--) {
            if (s.charAt(l) < 127) {
                offset = (short) (offset + (fontHeight >> 1));

            } else {
                offset = (short) (offset + fontHeight);
            }
        }
        return offset;
    }

    /**
     * Keeps the RGB bits and replaces the alpha byte: 0x123456 with alpha 255 becomes 0xff123456.
     */
    private final int getARGBcolor(int color) {
        int arbg = color & 0x00ffffff;
        arbg |= mTransparentNum << 24;
        return arbg;
    }

    /**
     * The buffer must hold every index the chosen glyph loop writes. The colours passed in are
     * converted to ARGB and stored in the instance fields that the loops read.
     */
    private final void setFont( int fontBytes,
                                int color,
                                int colorBg) {
        fontRGBData = null;
        fontRGBData = new int[fontBytes];
        fontColor = getARGBcolor(color);
        bgColor = getARGBcolor(colorBg);
    }

    /**
     * Bit 1 shifts left by half the width, bit 8 by the full width, and otherwise there is no
     * shift; bit 1 wins when both are set. For width 48 and anchor 1, x moves 24 to the left.
     */
    private static final int getWidthoffset( int anchor, int offset) {
        if ( (anchor & 1) != 0) {
            offset >>= 1; //偏移的是宽的一半
        } else if ( (anchor & 8) != 0) {
        	//偏移的是宽
        } else {
            offset = 0;
        }
        return offset;
    }

    /**
     * Bits 2 and 0x40 both shift up by half the height and 0x20 by the full height, tested in that
     * order; height 12 with anchor 2 moves y up by 6.
     */
    private static final int getHeightoffset( int anchor, int offset) {
        if ( (anchor & 2) != 0) {
            offset >>= 1; //偏移的是高的一半
        } else if ( (anchor & 0x20) != 0) {

        } else if ( (anchor & 0x40) != 0) {
                offset >>= 1; //偏移的是高的一半
        } else {
            offset = 0;
        }
        return offset;
    }

    public final void drawString( Graphics g, String str,
                                  int x, int y, int anchor,
                                  int color, int bgColor, byte type) {

        // An empty string returns before any buffer is allocated. The condition also stores
        // strLength for the glyph loops.
        if ( (strLength = str.length()) == 0) {
            return;
        }
        fontWidth = getStringWidth(str);

        x = x - getWidthoffset(anchor, fontWidth);
        y = y - getHeightoffset(anchor, fontHeight);

        // Type 0 is plain, 1 outlined, 2 a row gradient, and 3 on a filled background. Any other
        // value draws nothing. Type 1 needs two extra rows for the outline above and below.
        // setFont takes over the stored colours for this draw; they are put back after it.
        int keepColor = fontColor, keepBgColor = this.bgColor;
        switch (type) {
            case 0:
                setFont(fontWidth * fontHeight, color, 0xffffffff);
                drawString(g, str, x, y);
                break;
            case 1:
                setFont(fontWidth * (fontHeight + 2), color, bgColor);
                drawArtString(g, str, x, y);
                break;
            case 2:
                setFont(fontWidth * fontHeight, 0xffffffff, 0xffffffff);
                drawCombString(g, str, x, y);
                break;
            case 3:
                setFont(fontWidth * fontHeight, color, bgColor);
                drawBgColorString(g, str, x, y);
                break;
        }
        fontColor = keepColor;
        this.bgColor = keepBgColor;
    }

    /**
     * Binary search of fontCode. When the code is absent it returns the last midpoint probed, so a
     * neighbouring glyph is drawn instead; an empty table gives -1.
     */
    private static final int getFontIndex(short charCode) {
        int index = -1;
        int j = 0, k = fontCode.length - 1;
        while (j <= k) {
            index = (j + k) >> 1;
            if (fontCode[index] == charCode) {
                break;
            }

            if (fontCode[index] > charCode) {
                k = (index - 1);
            } else if (fontCode[index] < charCode) {
                j = (index + 1);
            }
        }
        return index;
    }

    private final void drawString(Graphics g, String s, int x, int y) {
        int xoffset;
        int fontIndex;
        char ch;
        int i, j, k;
        int byteIndex;
        int columnWidth;
        for (xoffset = 0, i = 0; i < strLength; i++) {

            ch = s.charAt(i);
            
            // The char is narrowed to a short, so codes above 0x7fff become negative, which
            // matches how the signed table compares.
            fontIndex = getFontIndex( (short) ch);
            columnWidth = (ch < 127) ? (fontHeight >> 1) : fontHeight;
            for (j = fontHeight - 1; j >= 0; j--) {
                for (k = columnWidth - 1; k >= 0; k--) {

                    // A glyph starts at fontIndex * fontHeight * 2 bytes; the row adds bytesPerRow
                    // * j and the column adds byte k >> 3. Column 10 reads byte 1 of its row with
                    // mask 0x80 >> 2 = 0x20.
                    byteIndex = fontIndex * (fontHeight << 1) +
                                bytesPerRow * j +
                                (k >> 3);
                    
                    if ( (fontByteData[byteIndex] & (0x80 >> (k & 0x07))) != 0) {
                        // Row-major placement: buffer row j starts at fontWidth * j, and xoffset
                        // is the glyph's left column within the string.
                        fontRGBData[fontWidth * j + k + xoffset] = fontColor;
                    }

                }
            }
            // Advances by this glyph's column width, so the next glyph sits directly to its right.
            xoffset += columnWidth;

        }
        drawRGBString(g, fontRGBData, 0, fontWidth, x, y, fontWidth, fontHeight);
                
    }
    
    private final void drawArtString(Graphics g, String s, int x, int y) {
        // Starting one full row in moves every glyph pixel down a row, which leaves the first and
        // last of the fontHeight + 2 rows free for the outline.
        int xoffset = fontWidth;
        int fontIndex;
        char ch;
        int i, j, k;
        int byteIndex, columnWidth;
        for (i = 0; i < strLength; i++) {
            ch = s.charAt(i);
            fontIndex = getFontIndex( (short) ch);
            columnWidth = (ch < 127) ? (fontHeight >> 1) : fontHeight;
            for (j = fontHeight - 1; j >= 0; j--) {
                for (k = columnWidth - 1; k >= 0; k--) {
                    byteIndex = fontIndex * (fontHeight << 1) +
                                bytesPerRow * j + (k >> 3);
                    if ( (fontByteData[byteIndex] & (0x80 >> (k & 7))) != 0) {
                        byteIndex = fontWidth * j + k + xoffset;
                        fontRGBData[byteIndex] = fontColor;
                        // Outline pixels go only where the buffer is still 0, so they never cover
                        // a glyph pixel already set. Left and right neighbours are tested only
                        // inside the glyph's own columns.
                        if (k > 0 && fontRGBData[byteIndex - 1] == 0x000000) {
                            fontRGBData[byteIndex - 1] = bgColor;
                        }
                        if (k < columnWidth - 1 && fontRGBData[byteIndex + 1] == 0x000000) {
                            fontRGBData[byteIndex + 1] = bgColor;
                        }
                        // Because of the one-row shift, byteIndex - fontWidth and byteIndex +
                        // fontWidth stay within the fontHeight + 2 rows.
                        if (fontRGBData[byteIndex - fontWidth] == 0x000000) {
                            fontRGBData[byteIndex - fontWidth] = bgColor;
                        }
                        if (fontRGBData[fontWidth + byteIndex] == 0x000000) {
                            fontRGBData[fontWidth + byteIndex] = bgColor;
                        }
                    }
                }
            }
            xoffset += columnWidth;
        }

        drawRGBString(g, fontRGBData, 0, fontWidth, x, y, fontWidth, fontHeight + 2);
        
    }

    /**
     * Colours each set pixel by its row from combeColor, as stored, without the alpha from
     * mTransparentNum. The table has 12 entries, so it covers fonts up to 12 rows tall.
     */
    private final static void drawCombString(Graphics g, String s,
                                             int x, int y) {
        int xoffset = 0;
        int fontIndex;
        char ch;
        int i, j, k;
        int byteIndex;
        int columnWidth;

        for (k = 0; k < strLength; k++) {
            ch = s.charAt(k);
            fontIndex = getFontIndex( (short) ch);
            columnWidth = (ch < 127) ? (fontHeight >> 1) : fontHeight;
            for (i = fontHeight - 1; i >= 0; i--) {
                for (j = columnWidth - 1; j >= 0; j--) {
                    byteIndex = fontIndex * (fontHeight << 1) +
                                bytesPerRow * i + (j >> 3);
                    if ( (fontByteData[byteIndex] & (0x80 >> (j & 0x07))) != 0) {
                        fontRGBData[fontWidth * i + j + xoffset] = combeColor[i];
                    }
                }
            }
            xoffset += columnWidth;
        }
        drawRGBString(g, fontRGBData, 0, fontWidth, x, y, fontWidth, fontHeight);
        
    }


    /**
     * Writes every cell of every glyph, set bits in the font colour and clear bits in the
     * background colour, so no pixel in the string's box is left at 0.
     */
    private final void drawBgColorString(Graphics g, String s, int x, int y) {
        int xoffset = 0;
        int fontIndex;
        char ch;
        int i, j, k;
        int byteIndex;
        int columnWidth;

        for (k = 0; k < strLength; k++) {
            ch = s.charAt(k);
            fontIndex = getFontIndex( (short) ch);
            columnWidth = (ch < 127) ? (fontHeight >> 1) : (fontHeight);
            for (i = fontHeight - 1; i >= 0; i--) {
                for (j = columnWidth - 1; j >= 0; j--) {
                    byteIndex = fontIndex * (fontHeight << 1) + bytesPerRow * i +
                                (j >> 3);
                    if ( (fontByteData[byteIndex] & (0x80 >> (j & 0x07))) != 0) {
                        fontRGBData[fontWidth * i + j + xoffset] = fontColor;
                    } else {
                        fontRGBData[fontWidth * i + j + xoffset] = bgColor;
                    }
                }
            }
            xoffset += columnWidth;
        }
        drawRGBString(g, fontRGBData, 0, fontWidth, x, y, fontWidth, fontHeight);
    }

    /**
     * The final true makes drawRGB apply each pixel's alpha byte, which is what keeps 0 pixels
     * invisible.
     */
    private final static void drawRGBString( Graphics g, int[] rgb,
                                             int offset, int scanLength, int x, int y,
                                             int width, int height) {

        g.drawRGB(rgb, offset, scanLength, x, y, width, height, true);
    }
	@Override
	public void drawCustomString(Graphics g, String str, int x, int y,
			int anchor) {
		// Uses this instance's stored colours and style with the given anchor.
		drawString(g, str, x, y, anchor, fontColor, bgColor, type);
	}
	@Override
	public void drawCustomString(Graphics g, int type, String str, int x,
			int y, int color, int bgColor, int anchor) {
		// The style is narrowed to a byte, so 257 draws as style 1.
		drawString(g, str, x, y, anchor, color, bgColor, (byte)type);
		
	}
    
}

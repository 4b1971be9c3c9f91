// Replacement of the outside jme2droid layer (J2ME lcdui on Android): a J2ME-style Graphics that
// draws on an android.graphics.Canvas. Only the members the game calls.
package jme2droid.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class Graphics {
    public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8;
    public static final int TOP = 16, BOTTOM = 32, BASELINE = 64;

    public static final int TRANS_NONE = 0, TRANS_MIRROR_ROT180 = 1, TRANS_MIRROR = 2, TRANS_ROT180 = 3;
    public static final int TRANS_MIRROR_ROT270 = 4, TRANS_ROT90 = 5, TRANS_ROT270 = 6, TRANS_MIRROR_ROT90 = 7;

    private final Canvas canvas;
    private final Paint fill = new Paint();      // rects, lines
    private final Paint bmp = new Paint();       // images, no filtering
    private final Paint text = new Paint();      // text in the current font
    private final Rect src = new Rect(), dst = new Rect();
    private final Matrix matrix = new Matrix();
    private final float[] m = new float[9];

    private int color;
    private Font font;
    private int clipSave;                       // save level holding the current clip

    public Graphics(Canvas canvas) {
        this.canvas = canvas;
        fill.setAntiAlias(false);
        text.setAntiAlias(false);
        bmp.setFilterBitmap(false);
        clipSave = canvas.save();
        setColor(0);
        setFont(Font.getDefaultFont());
    }

    // J2ME colours are opaque 0xRRGGBB; the top byte is ignored.
    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
        fill.setColor(0xFF000000 | color);
        text.setColor(0xFF000000 | color);
    }

    public int getColor() {
        return color;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font f) {
        font = f == null ? Font.getDefaultFont() : f;
        text.setTextSize(font.paint.getTextSize());
        text.setTypeface(font.paint.getTypeface());
    }

    // ---- clip ----

    /** Replaces the clip: the canvas goes back to its unclipped state first, so the clip may grow. */
    public void setClip(int x, int y, int w, int h) {
        canvas.restoreToCount(clipSave);
        clipSave = canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
    }

    // ---- shapes ----

    public void fillRect(int x, int y, int w, int h) {
        if (w > 0 && h > 0) {
            canvas.drawRect(x, y, x + w, y + h, fill);
        }
    }

    /** Outline covering (w + 1) x (h + 1) pixels, as in J2ME. */
    public void drawRect(int x, int y, int w, int h) {
        if (w < 0 || h < 0) {
            return;
        }
        fillRect(x, y, w + 1, 1);
        if (h > 0) {
            fillRect(x, y + h, w + 1, 1);
            fillRect(x, y + 1, 1, h - 1);
            fillRect(x + w, y + 1, 1, h - 1);
        }
    }

    /** Both end points are drawn. */
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (x1 == x2 || y1 == y2) {
            fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
        } else {
            canvas.drawLine(x1, y1, x2, y2, fill);
            fillRect(x2, y2, 1, 1);
        }
    }

    // ---- images ----

    public void drawImage(Image img, int x, int y, int anchor) {
        Bitmap b = img.getBitmap();
        // No anchor check here: J2ME throws IllegalArgumentException for an image anchor with
        // BASELINE or with clashing flags, while this stub draws anyway, HCENTER winning over
        // RIGHT and VCENTER over BOTTOM.
        canvas.drawBitmap(b, anchorX(x, b.getWidth(), anchor), anchorY(y, b.getHeight(), anchor), bmp);
    }

    /** Region (sx, sy, sw, sh) of img, transformed; the anchor applies to the transformed size. */
    public void drawRegion(Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        if (sw <= 0 || sh <= 0) {
            return;
        }
        boolean swap = transform >= TRANS_MIRROR_ROT270;
        int tw = swap ? sh : sw, th = swap ? sw : sh;
        int dx = anchorX(x, tw, anchor), dy = anchorY(y, th, anchor);
        // x' = a*u + b*v + c, y' = d*u + e*v + f for a region point (u, v)
        float a = 0, b = 0, c = 0, d = 0, e = 0, f = 0;
        // An unknown transform falls to the default identity case, and the region is not
        // bounds-checked against the image; J2ME throws IllegalArgumentException for both.
        switch (transform) {
            case TRANS_MIRROR_ROT180: a = 1;  e = -1; f = sh; break;
            case TRANS_MIRROR:        a = -1; c = sw; e = 1;  break;
            case TRANS_ROT180:        a = -1; c = sw; e = -1; f = sh; break;
            case TRANS_MIRROR_ROT270: b = 1;  d = 1;  break;
            case TRANS_ROT90:         b = -1; c = sh; d = 1;  break;
            case TRANS_ROT270:        b = 1;  d = -1; f = sw; break;
            case TRANS_MIRROR_ROT90:  b = -1; c = sh; d = -1; f = sw; break;
            default:                  a = 1;  e = 1;  break;
        }
        m[0] = a; m[1] = b; m[2] = c + dx;
        m[3] = d; m[4] = e; m[5] = f + dy;
        m[6] = 0; m[7] = 0; m[8] = 1;
        matrix.setValues(m);
        src.set(sx, sy, sx + sw, sy + sh);
        dst.set(0, 0, sw, sh);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(img.getBitmap(), src, dst, bmp);
        canvas.restore();
    }

    /** ARGB pixels; with processAlpha false every pixel is drawn opaque. */
    public void drawRGB(int[] argb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha) {
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (processAlpha) {
            b.setPixels(argb, offset, scanlength, 0, 0, w, h);
        } else {
            int[] row = new int[w];
            for (int j = 0; j < h; j++) {
                int p = offset + j * scanlength;
                for (int i = 0; i < w; i++) {
                    row[i] = argb[p + i] | 0xFF000000;
                }
                b.setPixels(row, 0, w, 0, j, w, 1);
            }
        }
        canvas.drawBitmap(b, x, y, bmp);
        b.recycle();
    }

    // ---- text ----

    public void drawChar(char ch, int x, int y, int anchor) {
        drawString(String.valueOf(ch), x, y, anchor);
    }

    public void drawString(String s, int x, int y, int anchor) {
        int w = font.stringWidth(s);
        int left = anchorX(x, w, anchor);
        int base;
        // Unlike J2ME, which rejects VCENTER in a text anchor with IllegalArgumentException, this
        // stub accepts it and centres the font height on y: e.g. ascent 11 and descent 3 give
        // baseline y - 7 + 11 = y + 4.
        if ((anchor & BASELINE) != 0) {
            base = y;
        } else if ((anchor & BOTTOM) != 0) {
            base = y - font.descent;
        } else if ((anchor & VCENTER) != 0) {
            base = y - font.getHeight() / 2 + font.ascent;
        } else {
            base = y + font.ascent;
        }
        canvas.drawText(s, left, base, text);
    }

    // anchor 0 counts as TOP|LEFT
    private static int anchorX(int x, int w, int anchor) {
        if ((anchor & HCENTER) != 0) return x - w / 2;
        if ((anchor & RIGHT) != 0) return x - w;
        return x;
    }

    private static int anchorY(int y, int h, int anchor) {
        if ((anchor & VCENTER) != 0) return y - h / 2;
        if ((anchor & BOTTOM) != 0) return y - h;
        return y;
    }
}

// Replacement of the outside jme2droid layer (J2ME lcdui on Android): a J2ME-style Image over an
// android.graphics.Bitmap. Only the members the game calls.
package jme2droid.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class Image {
    private final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Decodes PNG (or any format BitmapFactory knows); immutable. */
    public static Image createImage(byte[] data, int off, int len) {
        Bitmap b = BitmapFactory.decodeByteArray(data, off, len);
        if (b == null) {
            throw new IllegalArgumentException("cannot decode image data");
        }
        return new Image(b);
    }

    /** Mutable image, filled white as in J2ME. */
    public static Image createImage(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        return new Image(b);
    }

    /** A new Graphics (black, default font, whole-image clip) on a mutable image. */
    public Graphics getGraphics() {
        if (!bitmap.isMutable()) {
            throw new IllegalStateException("image is immutable");
        }
        return new Graphics(new Canvas(bitmap));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

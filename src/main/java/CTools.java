/*
 * Reads a bundled PNG into a byte array and decodes it, and raises integers to whole powers.
 */
import jme2droid.io.DataInputStreamAndroid;
import jme2droid.lcdui.Image;

/**
 * Image loading and small math.
 */
public class CTools {

    /** Loads the PNG asset name + ".png"; null when it cannot be read. */
    public static Image loadImage(String name) {
        try {
            java.io.DataInputStream dis = DataInputStreamAndroid.getDataInputStream(name + ".png");
            // The buffer is sized from available(), and readFully then fills all of it.
            byte[] data = new byte[dis.available()];
            dis.readFully(data);
            dis.close();
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("loadImage " + name + ": " + e);
            return null;
        }
    }

    /**
     * Works by repeated multiplication: power(3, 4) multiplies four times and returns 81. An exp
     * of 0 or less returns 1, and large results overflow without warning.
     */
    public static int power(int base, int exp) {
        int r = 1;
        for (int i = 0; i < exp; i++) {
            r *= base;
        }
        return r;
    }
}

// Replacement of the outside jme2droid layer: opens an Android asset as a J2ME-style DataInputStream.
package jme2droid.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import jme2droid.lcdui.DisplayImpl;

public class DataInputStreamAndroid {

    /** The whole asset is read into memory, so one read(byte[]) fills the array fully. */
    public static DataInputStream getDataInputStream(String assetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = DisplayImpl.getInstance().res.getAssets().open(assetName)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
    }
}

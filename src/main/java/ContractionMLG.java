/*
 * Parses one tile-set blob from a map stream into a flat module table and a decoded image.
 * drawModule draws one module as an image region with a flip transform. After destroy, both are
 * dropped, so later draws return at once.
 */
import java.io.DataInputStream;
import java.io.IOException;

import jme2droid.lcdui.Graphics;
import jme2droid.lcdui.Image;

/**
 * A tile set of map.bin: modules (regions) of one embedded PNG. Blob layout (big-endian):
 * short moduleCount; moduleCount x (short x, y, w, h); int pngLength; byte[pngLength] png.
 */
public class ContractionMLG {
	/** flip of the map data -> J2ME transform: 0 none, 1 mirror, 2 vertical, 3 both */
	private static final int[] FLIP_TRANS = { Graphics.TRANS_NONE, Graphics.TRANS_MIRROR,
			Graphics.TRANS_MIRROR_ROT180, Graphics.TRANS_ROT180 };

	private short[] modules;
	private Image image;

	/** Reads exactly one blob; the stream stays open at the next byte. */
	public static ContractionMLG read(DataInputStream dis) throws IOException {
		ContractionMLG mlg = new ContractionMLG();
		int n = dis.readShort();
		// Each module takes four shorts, so module m's rectangle starts at index m*4 (module 3
		// starts at index 12).
		mlg.modules = new short[n << 2];
		for (int i = 0; i < mlg.modules.length; i++) {
			mlg.modules[i] = dis.readShort();
		}
		int len = dis.readInt();
		byte[] png = new byte[len];
		dis.readFully(png);
		mlg.image = Image.createImage(png, 0, len);
		return mlg;
	}

	public void drawModule(Graphics g, int module, int x, int y, int anchor, int flip) {
		// A negative or unknown module index draws nothing.
		if (image == null || module < 0 || (module << 2) >= modules.length) {
			return;
		}
		int m = module << 2;
		// flip & 3 keeps the table index in 0..3 for any int.
		g.drawRegion(image, modules[m], modules[m + 1], modules[m + 2], modules[m + 3],
				FLIP_TRANS[flip & 3], x, y, anchor);
	}

	public void destroy() {
		image = null;
		modules = null;
	}
}

/*
 * Static helpers for four-short boxes, random numbers from one shared Random, translucent
 * rectangles drawn through a cached ARGB buffer, and outlined text drawn with CGame.custonFont.
 */
import java.util.Random;

import jme2droid.lcdui.Graphics;

/**
 * Static helpers: boxes ({x1, y1, x2, y2} in map pixels), random numbers and two drawing aids.
 */
public class Tools {
	private static final Random random = new Random();

	// buffer of fillPolygon, refilled only when the colour or the size changes
	private static int[] rgbBuf;
	private static int rgbColor;
	private static int rgbLen;

	/** Edges count as inside. A null box holds nothing. */
	public static boolean isPointInRect(int x, int y, short[] box) {
		if (box == null) {
			return false;
		}
		return x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3];
	}

	/**
	 * True when the boxes overlap; touching edges count, so a box shrunk to a point (an empty
	 * activate box) meets a box around that point.
	 */
	public static boolean isRectIntersect(short[] a, short[] b) {
		if (a == null || b == null) {
			return false;
		}
		// Both sides are inclusive: {0,0,10,10} and {10,5,20,15} meet along x = 10.
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	/** Moves a box relative to a foot point to map coordinates, in place. */
	public static void translate2MapCoordinate(short[] box, int x, int y) {
		if (box == null) {
			return;
		}
		box[0] += x;
		box[1] += y;
		box[2] += x;
		box[3] += y;
	}

	/** 0..n-1; 0 when n <= 0. */
	public static int getRandomInt(int n) {
		if (n <= 0) {
			return 0;
		}
		return random.nextInt(n);
	}

	/** True with a chance of chance/outOf. */
	public static boolean isHappened(int chance, int outOf) {
		if (chance <= 0) {
			return false;
		}
		// isHappened(1, 3) is true when the draw from 0..2 gives 0. With an outOf of 0 or less the
		// draw is 0, so any positive chance gives true.
		return getRandomInt(outOf) < chance;
	}

	/** Fills a rectangle with an ARGB colour (alpha in the top byte) through drawRGB. */
	public static void fillPolygon(Graphics g, int x, int y, int w, int h, int argb) {
		int alpha = argb >>> 24;
		if (w <= 0 || h <= 0 || alpha == 0) {
			return;
		}
		// Opaque colours use fillRect; only translucent ones use the buffer.
		if (alpha == 0xFF) {
			g.setColor(argb & 0xFFFFFF);
			g.fillRect(x, y, w, h);
			return;
		}
		int len = w * h;
		// The buffer only grows. A new array resets rgbLen, so the array is filled below.
		if (rgbBuf == null || rgbBuf.length < len) {
			rgbBuf = new int[len];
			rgbLen = 0;
		}
		// rgbLen records how many entries hold rgbColor, so a smaller rectangle of the same colour
		// reuses the buffer unchanged.
		if (rgbColor != argb || rgbLen < len) {
			for (int i = 0; i < len; i++) {
				rgbBuf[i] = argb;
			}
			rgbColor = argb;
			rgbLen = len;
		}
		// A scan length of w makes drawRGB read the first w*h entries as rows of w.
		g.drawRGB(rgbBuf, 0, w, x, y, w, h, true);
	}

	/** A string in color1 with a 1-pixel outline in color2. */
	public static void drawArtFont(Graphics g, String str, int x, int y, int anchor,
			int color1, int color2) {
		if (str == null || str.length() == 0) {
			return;
		}
		CustomFont f = CGame.custonFont;
		// Draws the outline colour at the four 1-pixel offsets in OUT_X/OUT_Y, then the main
		// colour on top.
		for (int i = 0; i < 4; i++) {
			f.drawCustomString(g, 0, str, x + OUT_X[i], y + OUT_Y[i], color2, 0, anchor);
		}
		f.drawCustomString(g, 0, str, x, y, color1, 0, anchor);
	}

	private static final int[] OUT_X = { -1, 1, 0, 0 };
	private static final int[] OUT_Y = { 0, 0, -1, 1 };
}

/*
 * Parses one animation record from a big-endian stream into flat arrays, then serves per-frame
 * data and draws frames from them. The constructor reads the module table first. Then, for each
 * action, it reads four speed values, and for each frame five info bytes, eight box shorts and a
 * part list. The stream must therefore sit at a record's start, and it is left at the next record.
 * Lookups with an action or frame out of range return 0 or an empty box instead of throwing. The
 * sprite sheet is loaded on the first draw and kept for later draws.
 */
import java.io.DataInputStream;
import java.io.IOException;

import jme2droid.lcdui.Graphics;
import jme2droid.lcdui.Image;

/**
 * One animation of ani.bin: actions of frames, each frame a list of parts (image regions of
 * "ani_<imageID>.png") placed around the foot point, with a collision box, an attack box and
 * key/attack data. Record layout (big-endian):
 * 
 * <pre>
 * short imageID; short moduleCount; moduleCount x (short x, y, w, h)
 * short actionCount; per action: short vx, vy, ax, ay; byte frameCount;
 *   per frame: byte duration, key, reserve, hurtID, move;
 *              short[4] collision box; short[4] attack box;
 *              byte partCount; partCount x (short module, short dx, short dy, byte transform)
 * </pre>
 */
public class Animation {
	/** 帧信息字节: 持续tick, 关键帧, 保留值(攻击等级), 受击id, 位移 */
	private static final int FI_DURATION = 0, FI_KEY = 1, FI_RESERVE = 2, FI_HURT = 3, FI_MOVE = 4;
	/**
	 * Stride of one frame in frameInfo: frame f of an action starts at f * 5, so frame 2's key
	 * byte is at index 11.
	 */
	private static final int FI_LEN = 5;
	/** transform after a horizontal mirror, indexed by the J2ME transform */
	private static final byte[] MIRROR_TRANS = { 2, 3, 0, 1, 5, 4, 7, 6 };

	/**
	 * Suffix of the sheet name that drawFrameWithNoSuit loads on its first call.
	 */
	private short imageID;
	/**
	 * Stays null until the first draw loads it; if loading fails, the load is tried again on every
	 * later draw.
	 */
	private Image image;
	/** x, y, w, h per module */
	private short[] modules;
	/** vx, vy, ax, ay per action */
	private short[] actSpeed;
	/** per action: FI_LEN bytes per frame */
	private byte[][] frameInfo;
	/** per action: collision box then attack box (8 shorts) per frame */
	private short[][] frameBox;
	/** per action, per frame: module, dx, dy, transform per part */
	private short[][][] frameParts;

	/**
	 * Reads exactly one record. Module and action counts are signed shorts, so a negative count
	 * throws NegativeArraySizeException. Frame and part counts are unsigned bytes, so they range
	 * over 0..255.
	 */
	public Animation(DataInputStream dis) throws IOException {
		imageID = dis.readShort();
		int n = dis.readShort();
		// Four shorts per module, so module m's x is at m << 2; for example, module 3 spans
		// indices 12..15.
		modules = new short[n << 2];
		for (int i = 0; i < modules.length; i++) {
			modules[i] = dis.readShort();
		}
		int actions = dis.readShort();
		actSpeed = new short[actions << 2];
		frameInfo = new byte[actions][];
		frameBox = new short[actions][];
		frameParts = new short[actions][][];
		for (int a = 0; a < actions; a++) {
			for (int k = 0; k < 4; k++) {
				actSpeed[(a << 2) + k] = dis.readShort();
			}
			// The & 0xFF turns the signed byte into 0..255, so a byte of -1 means 255 frames, not
			// a negative count.
			int frames = dis.readByte() & 0xFF;
			frameInfo[a] = new byte[frames * FI_LEN];
			frameBox[a] = new short[frames << 3];
			frameParts[a] = new short[frames][];
			for (int f = 0; f < frames; f++) {
				// The five info bytes are copied straight to offset f * FI_LEN, in the order that
				// the FI_ indices name.
				dis.readFully(frameInfo[a], f * FI_LEN, FI_LEN);
				for (int k = 0; k < 8; k++) {
					// The collision box fills the first four of the frame's eight shorts and the
					// attack box the last four; getBoxesInfo depends on this order.
					frameBox[a][(f << 3) + k] = dis.readShort();
				}
				int parts = dis.readByte() & 0xFF;
				short[] p = new short[parts << 2];
				for (int i = 0; i < parts; i++) {
					p[i << 2] = dis.readShort();
					p[(i << 2) + 1] = dis.readShort();
					p[(i << 2) + 2] = dis.readShort();
					// The transform byte is sign-extended into the short; drawing keeps only its
					// low three bits.
					p[(i << 2) + 3] = dis.readByte();
				}
				frameParts[a][f] = p;
			}
		}
	}

	/** 动作的帧数, 不存在的动作为0 */
	public int getFrameCount(int action) {
		// Also the range check that getInfo and getBoxesInfo rely on for the action index.
		if (action < 0 || action >= frameParts.length) {
			return 0;
		}
		return frameParts[action].length;
	}

	/** 帧信息, 不存在的帧为0 */
	private int getInfo(int action, int frame, int index) {
		// getFrameCount returns 0 for a bad action, so this one test rejects a bad action as well
		// as a bad frame.
		if (frame < 0 || frame >= getFrameCount(action)) {
			return 0;
		}
		// Info bytes are signed, so a stored value above 127 comes back negative.
		return frameInfo[action][frame * FI_LEN + index];
	}

	/** 关键帧(攻击判定、抓取、音效、位移都在关键帧上) */
	public boolean isAttackFrame(int action, int frame) {
		return getInfo(action, frame, FI_KEY) != 0;
	}

	/** 1..7 攻击帧; 受击id为10时是音效序号 */
	public int getAttackFrameReserve(int action, int frame) {
		return getInfo(action, frame, FI_RESERVE);
	}

	public int getAttackFrameMoveDistance(int action, int frame) {
		return getInfo(action, frame, FI_MOVE);
	}

	/** 1,2,3 受击反应; 10 只有音效 */
	public int getAttackFrameHurtID(int action, int frame) {
		return getInfo(action, frame, FI_HURT);
	}

	/**
	 * type 1 collision box, 2 attack box: a fresh {x1, y1, x2, y2} relative to the foot point of
	 * a right-facing object; {0,0,0,0} when the frame has none.
	 */
	public short[] getBoxesInfo(int type, int action, int frame) {
		short[] box = new short[4];
		if ((type == 1 || type == 2) && frame >= 0 && frame < getFrameCount(action)) {
			// The offset first picks the frame's 8-short block, then the half for the type; type 2
			// at frame 3 starts at 24 + 4 = 28.
			System.arraycopy(frameBox[action], (frame << 3) + ((type - 1) << 2), box, 0, 4);
		}
		return box;
	}

	/**
	 * asc[0] frame, asc[1] ticks in it: the frame advances when asc[1] reaches its duration and
	 * wraps to 0 past the last frame.
	 */
	public void updateActionSquenceController(int action, short[] asc) {
		int n = getFrameCount(action);
		if (n == 0) {
			asc[0] = asc[1] = 0;
			return;
		}
		// A counter left over from another action may point past this action's end, so it restarts
		// at frame 0.
		if (asc[0] < 0 || asc[0] >= n) {
			asc[0] = 0;
		}
		asc[1]++;
		// With duration 3 the tick count goes 1, 2, 3 and the frame advances on the third call, so
		// a frame lasts its duration in ticks; a duration of 0 or 1 advances on every call.
		if (asc[1] >= getInfo(action, asc[0], FI_DURATION)) {
			asc[1] = 0;
			asc[0]++;
			if (asc[0] >= n) {
				asc[0] = 0;
			}
		}
	}

	public int getActionVX(int action) {
		return getSpeed(action, 0);
	}

	public int getActionVY(int action) {
		return getSpeed(action, 1);
	}

	public int getActionAX(int action) {
		return getSpeed(action, 2);
	}

	public int getActionAY(int action) {
		return getSpeed(action, 3);
	}

	private int getSpeed(int action, int k) {
		// The action count is taken from frameParts, whose length equals actSpeed.length / 4.
		if (action < 0 || action >= frameParts.length) {
			return 0;
		}
		// Four speeds per action, so action 2's ay is at index 8 + 3 = 11.
		return actSpeed[(action << 2) + k];
	}

	/** 套装颜色未使用, 画法同drawFrameWithNoSuit */
	public void drawFrame(Graphics g, int action, int frame, int x, int y, boolean mirror, short[] suit) {
		drawFrameWithNoSuit(g, action, frame, x, y, mirror);
	}

	/**
	 * (x, y) is the foot point on screen; mirror flips the frame around x. A frame index past the
	 * action's end draws frame 0.
	 */
	public void drawFrameWithNoSuit(Graphics g, int action, int frame, int x, int y, boolean mirror) {
		int n = getFrameCount(action);
		if (n == 0) {
			return;
		}
		if (frame < 0 || frame >= n) {
			frame = 0;
		}
		// The sheet is loaded on the first draw; if the load fails, nothing is drawn this time.
		if (image == null) {
			image = CTools.loadImage("ani_" + imageID);
			if (image == null) {
				return;
			}
		}
		short[] p = frameParts[action][frame];
		for (int i = 0; i < p.length; i += 4) {
			// The part's module index times four locates that module's x, y, w and h in modules.
			int m = p[i] << 2;
			int w = modules[m + 2];
			int h = modules[m + 3];
			// Only the low three bits count, giving a J2ME transform 0..7.
			int trans = p[i + 3] & 7;
			int dx = p[i + 1];
			if (mirror) {
				// 旋转90度的部件宽高互换
				dx = -dx - (trans >= 4 ? h : w);
				trans = MIRROR_TRANS[trans];
			}
			// Each part is anchored at its top-left corner; dy is never mirrored, only the
			// horizontal placement.
			g.drawRegion(image, modules[m], modules[m + 1], w, h, trans, x + dx, y + p[i + 2],
					Graphics.LEFT | Graphics.TOP);
		}
	}
}

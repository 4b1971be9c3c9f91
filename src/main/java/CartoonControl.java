/*
 * Holds one effect's playback state and draws it each frame through an Animation from
 * CGame.animations. A percent-based accumulator advances the action sequence controller asc, and
 * each wrap of the controller counts down a finite loop.
 */
import jme2droid.lcdui.Graphics;

/**
 * An animation effect attached to an object (water splash, a cartoon over the head ...).
 * loop: 0 off, -1 plays forever, n > 0 plays the action n times and then turns off.
 * fixed: true keeps it at its own map point (x, y); false makes it follow the owner, drawn at
 * the owner's paint point plus (dx, dy).
 */
public class CartoonControl {
	public short aniID;
	public short action;
	public int x, y;      // map point (fixed)
	public int dx, dy;    // offset from the owner (following)
	public boolean fixed;
	public byte loop;
	public int speed;     // playback speed in percent, 100 = the animation's own timing
	public short[] asc = new short[2];

	private int acc;      // speed accumulator, steps at 100
	private int lastTick = Integer.MIN_VALUE;

	public CartoonControl(short aniID, short action, int x, int y, int dx, int dy,
			boolean fixed, byte loop, int speed) {
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.speed = speed;
		set(aniID, action, fixed, loop);
	}

	/** Changes what the control shows; restarts it when the animation changes or it turns on. */
	public void set(short aniID, short action, boolean fixed, byte loop) {
		// Turning on from loop 0 also restarts it, so a control reused after it finishes plays
		// from frame 0.
		boolean restart = aniID != this.aniID || action != this.action
				|| (this.loop == 0 && loop != 0);
		this.aniID = aniID;
		this.action = action;
		this.fixed = fixed;
		this.loop = loop;
		if (restart) {
			asc[0] = asc[1] = 0;
			acc = 0;
		}
	}

	public boolean isOn() {
		return loop != 0;
	}

	public void off() {
		loop = 0;
	}

	private Animation getAnimation() {
		Animation[] as = CGame.animations;
		// When the id is missing or out of range, paint draws nothing.
		if (as == null || aniID < 0 || aniID >= as.length) {
			return null;
		}
		return as[aniID];
	}

	/**
	 * Draws the control when on, at the owner's point (px, py) or at its own map point.
	 * percent scales the playback of this draw (100 = one animation tick); it advances at most
	 * once per game tick, so a control painted twice in a frame does not run faster.
	 */
	public void paint(Graphics g, int px, int py, int percent) {
		if (loop == 0) {
			return;
		}
		Animation anim = getAnimation();
		if (anim == null) {
			return;
		}
		int sx, sy;
		if (fixed) {
			// Converts the map point to the screen by subtracting the camera position and adding
			// the screen offset in sysSSXY.
			sx = x - CGame.cameraTX + CGame.sysSSXY[0];
			sy = y - CGame.cameraTY + CGame.sysSSXY[1];
		} else {
			sx = px + dx;
			sy = py + dy;
		}
		anim.drawFrameWithNoSuit(g, action, asc[0], sx, sy, false);

		if (lastTick == CGame.gameStateTimer) {
			return;
		}
		lastTick = CGame.gameStateTimer;
		// For example, percent 100 with speed 50 adds 50 per tick, so the frame steps every second
		// tick; speed 200 steps twice in one tick.
		acc += percent * speed / 100;
		while (acc >= 100 && loop != 0) {
			acc -= 100;
			short f = asc[0], t = asc[1];
			anim.updateActionSquenceController(action, asc);
			// Counts as a wrap when the controller did not move forward: either the frame went
			// back, or the frame stayed the same and its timer did not grow.
			boolean wrapped = asc[0] < f || (asc[0] == f && asc[1] <= t);
			// A loop of -1 is never counted down.
			if (wrapped && loop > 0) {
				loop--;
			}
		}
	}
}

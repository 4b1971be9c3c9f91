/*
 * Supplies the state, animation, movement, box and drawing code shared by every game object, plus
 * a single story script player. init copies the spawn data into a padded baseInfo, builds property
 * through the subclass's initProperty and enters the spawn state; subclasses then drive themselves
 * from action(), calling scanScript first. Animation progress lives in asc, is advanced by
 * updateAnimation and reported as a wrap by isActionOver. The script player keeps its state in
 * static fields, so one story runs at a time: scanScript claims it, stepStory executes opcodes
 * until one waits, and storyTap and paintStory serve the dialog it opens.
 */
import jme2droid.lcdui.Graphics;

/**
 * Base of every game object: data (baseInfo/property), animation control, flags, movement,
 * boxes, drawing, and the story script reader (scanScript).
 */
public class XObject {
	// ---- screen effects (drawn by Map / ObjectDrawer / paintStory)
	public static boolean BLACK_OPEN;
	/**
	 * Set and cleared by SC_SCREEN; endStory switches all of them off.
	 */
	public static boolean RED_OPEN;
	public static boolean WHITE_OPEN;
	public static boolean SLEEP2_OPEN;
	public static boolean ALL_SCREEN;   // hero attacks reach every line

	// ---- data
	public short[] baseInfo;
	/**
	 * Slots: [2] step, [4]/[5] HP and max HP, [6]/[7] MP and max MP, [8] attack.
	 */
	public short[] property;
	public short[] asc;                 // [0] frame, [1] ticks in the frame
	/**
	 * The pending direction and face; goState copies them into baseInfo[15] and [16].
	 */
	public short for_dir;
	public short nextFace;
	/**
	 * The state before the last enterState or scripted move.
	 */
	public short preState;
	public int logicRunTime;            // ticks in the current state
	public boolean isWater, isShowWater;
	public CartoonControl[] cartoonControl;
	public short[] suitInfo;
	public short layer;

	/**
	 * Loaded from baseInfo[5]. Bits 8 and 16 are set together by activeMyself, 2048 marks a
	 * scripted move, and vanish sets 8192.
	 */
	protected int flag;
	protected int classFlag;            // 4 draw with suit, 8 HP bar, 16 HP and MP bars
	protected int res;                  // reserve of the last attack frame tested

	// ---- enemies (XEnemy, XDinosuar)
	int t;                              // ticks in the current state
	/**
	 * Subtracted from the foot y when drawing; goState resets it to 0, so no later state is drawn
	 * raised.
	 */
	int high;                           // draw height while flying
	int score;                          // points for the kill

	/**
	 * Latched when the action wraps; only setAnimationAction clears it.
	 */
	private boolean actionOver;
	/**
	 * asc as last seen, so a wrap is detected even when asc was advanced outside updateAnimation.
	 */
	private short lastAsc0, lastAsc1;

	// ---- scripted move (state 100, flag 2048)
	public short autoMoveEndX, autoMoveEndY;
	public int dstX, dstY;              // where the last step aimed
	/**
	 * Counts refused steps of autoMove2; at 4, the move gives up where it is.
	 */
	public int autoMoveDirChangeCounter;
	public short autoEndMoveDir;
	/**
	 * Scripted moves still running across all objects; SC_WAIT_MOVE holds the story while this is
	 * above 0.
	 */
	public static int autoMoveNumInScript;

	// ---- hint / face / task shown over the object
	public String hintText;
	/**
	 * A value of 0 hides the hint, and a negative value is never counted down.
	 */
	public int hintTime;                // ticks left, -1 forever
	public CartoonControl face;
	/**
	 * Works like hintTime: 0 hides the face and a negative value keeps it.
	 */
	public int faceTime;
	public String taskText;
	public int taskTime;

	// ---- script
	public short[] script;
	/**
	 * True once the story has ended, or at once for a null or empty script; scanScript then
	 * ignores the script.
	 */
	public boolean scriptDone;

	public XObject() {
	}

	// ---- set up and state

	public void init(short[] info) {
		// padded so every slot a subclass reads exists
		baseInfo = new short[Math.max(info.length, 40)];
		// Slots used here: [1] id, [3] state, [5] flags, [6] animation index, [7] action, [8]/[9]
		// foot x and y, [11..14] activate box, [15] direction, [16] face (0 left).
		System.arraycopy(info, 0, baseInfo, 0, info.length);
		asc = new short[2];
		cartoonControl = new CartoonControl[0];
		// The mask keeps the short's 16 bits without sign extension, so a set bit 15 does not
		// switch on every higher flag.
		flag = baseInfo[5] & 0xFFFF;
		// Enemies get class flag 8, an HP bar over the head.
		classFlag = isEnemyTeam() ? 8 : 0;
		for_dir = baseInfo[15];
		nextFace = baseInfo[16];
		// initProperty runs before setState, so an override that reads property, as XEnemy's does,
		// sees it already filled.
		initProperty();
		setState(baseInfo[3]);
	}

	/** Default properties: 100 HP, no MP (property[2], the step, is set by whoever moves it). */
	public void initProperty() {
		// Sized 22 so that the MP slots 6 and 7 and the attack slot 8 exist.
		property = new short[22];
		property[4] = property[5] = 100;
	}

	public void setScript(short[] s) {
		script = s;
		scriptDone = s == null || s.length == 0;
	}

	public void setState(short state) {
		enterState(state);
	}

	private void enterState(short state) {
		// Every state change restarts logicRunTime and the action, even when the new state equals
		// the old one.
		preState = baseInfo[3];
		baseInfo[3] = state;
		logicRunTime = 0;
		setAction();
	}

	/** Enemies (XEnemy, XDinosuar): enters s without the checks of their setState. */
	void goState(short s) {
		// Unlike setState, this skips any subclass filter.
		t = 0;
		high = 0;
		// XHero sets for_dir / nextFace before the state
		baseInfo[15] = for_dir;
		baseInfo[16] = nextFace;
		enterState(s);
	}

	/** Enemies: the state's action has played through, or it has lasted XEnemy.MAX_T ticks. */
	boolean actOver() {
		// A wrap counts only from the second tick of the state. MAX_T ends states whose action
		// never wraps; for example, with no animation, asc never moves and the state ends at t =
		// 61.
		return (t > 1 && isActionOver()) || t > XEnemy.MAX_T;
	}

	/** Plain objects play the action with the state's number; state 100 keeps the action. */
	public void setAction() {
		// Set directly by startMove for non-hero objects, state 100 keeps the walk action that
		// startMove chose.
		if (baseInfo[3] != 100) {
			setAnimationAction(baseInfo[3]);
		}
	}

	public void setAnimationAction(short action) {
		// The action restarts at frame 0, tick 0, with the wrap latch and the stored reserve
		// cleared.
		baseInfo[7] = action;
		asc[0] = asc[1] = 0;
		lastAsc0 = lastAsc1 = 0;
		actionOver = false;
		res = 0;
	}

	public boolean action() {
		return false;
	}

	public void setXY(short x, short y) {
		baseInfo[8] = x;
		baseInfo[9] = y;
	}

	public void setLayer(short l) {
		layer = l;
	}

	/** Objects keep no save data; a level restarts from its file. */
	public byte[][] getSaveInfo() {
		return null;
	}

	/** Switches every cartoon control off (XHero turns the water back on after a state change). */
	public void closeAll() {
		for (int i = 0; i < cartoonControl.length; i++) {
			cartoonControl[i].off();
		}
	}

	// ---- flags

	public boolean checkFlag(int f) {
		return (flag & f) != 0;
	}

	public void setFlag(int f) {
		flag |= f;
	}

	public void clearFlag(int f) {
		flag &= ~f;
	}

	public boolean checkClassFlag(int f) {
		return (classFlag & f) != 0;
	}

	public void activeMyself() {
		setFlag(8 | 16);
	}

	public void suspend() {
		clearFlag(8 | 16);
	}

	// ---- animation

	public Animation getAnimation() {
		// baseInfo[6] indexes CGame.animations; an index out of range or an unloaded list gives
		// null, which callers take as nothing to draw or test.
		Animation[] as = CGame.animations;
		if (as == null || baseInfo == null || baseInfo[6] < 0 || baseInfo[6] >= as.length) {
			return null;
		}
		return as[baseInfo[6]];
	}

	public void updateAnimation() {
		Animation anim = getAnimation();
		if (anim == null) {
			return;
		}
		// The controller advances asc in place, so the old frame and tick are kept here for
		// comparison.
		short f = asc[0], t = asc[1];
		anim.updateActionSquenceController(baseInfo[7], asc);
		// the frame went back, or a one-frame action restarted its tick count
		if (asc[0] < f || (asc[0] == f && asc[1] <= t)) {
			actionOver = true;
		}
		lastAsc0 = asc[0];
		lastAsc1 = asc[1];
	}

	/**
	 * True from the tick the current action wraps until the next setAnimationAction. asc is also
	 * compared with its last seen value, so subclasses that advance asc themselves are covered.
	 */
	public boolean isActionOver() {
		// Only a backward move counts here, not an unchanged asc as in updateAnimation, because
		// repeated calls within one tick see the same value.
		if (asc[0] < lastAsc0 || (asc[0] == lastAsc0 && asc[1] < lastAsc1)) {
			actionOver = true;
		}
		lastAsc0 = asc[0];
		lastAsc1 = asc[1];
		return actionOver;
	}

	public boolean isKeyFrame() {
		Animation anim = getAnimation();
		return anim != null && asc[1] == 0 && anim.isAttackFrame(baseInfo[7], asc[0]);
	}

	/** Stores the frame's reserve; an attack frame has reserve 1..7 and asc[1] == 0. */
	public boolean isAttackFrame() {
		Animation anim = getAnimation();
		if (anim == null) {
			return false;
		}
		// The reserve is stored even off the first tick of a frame, so res always matches the
		// current frame. For example, reserve 5 at asc[1] == 0 is an attack frame, and
		// getAttackFrameSkipNum then gives 1.
		int r = anim.getAttackFrameReserve(baseInfo[7], asc[0]);
		setRes(r);
		return asc[1] == 0 && r > 0 && r < 8;
	}

	public void setRes(int r) {
		res = r;
	}

	public int getAttackFrameMoveDistance() {
		Animation anim = getAnimation();
		return anim == null ? 0 : anim.getAttackFrameMoveDistance(baseInfo[7], asc[0]);
	}

	public int getAttackFrameHurtID() {
		Animation anim = getAnimation();
		return anim == null ? 0 : anim.getAttackFrameHurtID(baseInfo[7], asc[0]);
	}

	/** Extra ticks a key frame that hit nothing skips: one for heavy frames (reserve > 3). */
	public int getAttackFrameSkipNum() {
		return res > 3 ? 1 : 0;
	}

	/** Steps the key frame's move distance forward along the face. */
	public void moveAttackDistance() {
		int d = getAttackFrameMoveDistance();
		if (d != 0) {
			// Uses the signed mode (dir -1): face 0 moves d pixels left and face 1 moves d pixels
			// right.
			moveAStepTowards(-1, baseInfo[16] == 0 ? -d : d, 0);
		}
	}

	public int getActionVX() {
		Animation anim = getAnimation();
		return anim == null ? 0 : anim.getActionVX(baseInfo[7]);
	}

	public int getActionVY() {
		Animation anim = getAnimation();
		return anim == null ? 0 : anim.getActionVY(baseInfo[7]);
	}

	/** Negated for face 0, like XHero. */
	public int getActionAX() {
		Animation anim = getAnimation();
		if (anim == null) {
			return 0;
		}
		int ax = anim.getActionAX(baseInfo[7]);
		return baseInfo[16] == 0 ? -ax : ax;
	}

	public int getActionAY() {
		Animation anim = getAnimation();
		return anim == null ? 0 : anim.getActionAY(baseInfo[7]);
	}

	// ---- boxes

	/** A frame box in map coordinates, x mirrored for face 0; null without animation. */
	protected short[] getFrameBox(byte type) {
		// Returns null when the frame has no box of this type.
		Animation anim = getAnimation();
		if (anim == null) {
			return null;
		}
		short[] b = anim.getBoxesInfo(type, baseInfo[7], asc[0]);
		if (b == null) {
			return null;
		}
		if ((b[0] != 0 || b[0] != b[2]) && baseInfo[16] == 0) {
			// Mirroring swaps the edges so that b[0] stays the smaller one: [10, 40] becomes [-40,
			// -10].
			int t = b[0];
			b[0] = (short) -b[2];
			b[2] = (short) -t;
		}
		// The box is then shifted by the foot point into map coordinates.
		Tools.translate2MapCoordinate(b, baseInfo[8], baseInfo[9]);
		return b;
	}

	public short[] getAttackBox() {
		return getFrameBox((byte) 2);
	}

	public short[] getCollisionBox() {
		return getFrameBox((byte) 1);
	}

	/** baseInfo[11..14] relative to the position (for a battle field: its area). */
	public short[] getActivateBox() {
		// For example, position (100, 200) with offsets -20, -10, 20, 0 gives (80, 190, 120, 200).
		short x = baseInfo[8], y = baseInfo[9];
		return new short[] { (short) (x + baseInfo[11]), (short) (y + baseInfo[12]),
				(short) (x + baseInfo[13]), (short) (y + baseInfo[14]) };
	}

	// ---- movement and directions

	// for_dir codes: 0 right, 1 left, 2 up, 3 down, 4 up-left, 5 up-right, 6 down-left, 7 down-right
	private static final byte[] DIR_X = { 1, -1, 0, 0, -1, 1, -1, 1 };
	/**
	 * A diagonal moves the full step on both axes, so it covers more ground than a straight step.
	 */
	private static final byte[] DIR_Y = { 0, 0, -1, 1, -1, -1, 1, 1 };

	/**
	 * dir -1 moves by (vx, vy) as given (signed); dir 0..7 moves along for_dir with the step sizes
	 * vx, vy (<= 0 means property[2]). dstX/dstY get the aimed point. A step into a blocked cell
	 * slides along the free axis; the map edges hold. True when the object moved.
	 */
	public boolean moveAStepTowards(int dir, int vx, int vy) {
		int dx, dy;
		if (dir < 0) {
			dx = vx;
			dy = vy;
		} else if (dir < 8) {
			// A step size of 0 or less takes property[2]. For example, dir 5 with vx 0 and
			// property[2] 4 moves by (4, -4).
			int sx = vx > 0 ? vx : property[2];
			int sy = vy > 0 ? vy : property[2];
			dx = DIR_X[dir] * sx;
			dy = DIR_Y[dir] * sy;
		} else {
			return false;
		}
		int x = baseInfo[8], y = baseInfo[9];
		// dstX and dstY keep the target before clamping; autoMove2 compares them with its end
		// point to detect an overshoot.
		dstX = x + dx;
		dstY = y + dy;
		if (dx == 0 && dy == 0) {
			return false;
		}
		int nx = dstX, ny = dstY;
		Map map = CGame.curMap;
		if (map != null) {
			// The step is clamped to the map first, so at an edge it gets shorter.
			nx = Math.max(0, Math.min(nx, map.getMapWidth() - 1));
			ny = Math.max(0, Math.min(ny, map.getMapHeight() - 1));
			if (map.isCollision(nx, ny)) {
				// A blocked step first tries its x part alone, then its y part. For example, (+4,
				// -4) against a wall above still moves 4 pixels right.
				if (dx != 0 && !map.isCollision(nx, y)) {
					ny = y;
				} else if (dy != 0 && !map.isCollision(x, ny)) {
					nx = x;
				} else {
					return false;
				}
			}
		}
		// If clamping and sliding leave the object where it was, this counts as no move.
		if (nx == x && ny == y) {
			return false;
		}
		baseInfo[8] = (short) nx;
		baseInfo[9] = (short) ny;
		return true;
	}

	public void setDirection(short dir) {
		baseInfo[15] = dir;
	}

	public void setDri() {
		baseInfo[15] = for_dir;
	}

	/**
	 * Face for a setDirection code. 0 and 1 are read the way autoMove2 and XBird set them
	 * (0 towards smaller x -> face 0, 1 towards larger x -> face 1); 4/6 face left, 5/7 right;
	 * up and down keep the face.
	 */
	public short getFaceWithDir(int dir) {
		switch (dir) {
		case 0:
		case 4:
		case 6:
			return 0;
		case 1:
		case 5:
		case 7:
			return 1;
		default:
			return baseInfo[16];
		}
	}

	/** for_dir that walks the way a face looks: face 0 (left) -> 1, face 1 (right) -> 0. */
	public short getDirWithFace(short face) {
		return (short) (face == 0 ? 1 : 0);
	}

	public short getOppositeFace(short face) {
		return (short) (face == 0 ? 1 : 0);
	}

	/** for_dir pushing x1 away from x2: left (1) when x1 lies left of x2, else right (0). */
	public short getLeftOrRight(int x1, int x2) {
		return (short) (x1 < x2 ? 1 : 0);
	}

	/** Beat-'em-up depth line: y within 20 pixels. */
	public boolean isSameLine(XObject o) {
		return o != null && Math.abs(baseInfo[9] - o.baseInfo[9]) <= 20;
	}

	/**
	 * The plain scripted move (XHero has its own): x first, then y, snapping on arrival; after 4
	 * refused steps or on arrival it stands, turns to autoEndMoveDir and ends the script's move.
	 */
	public void autoMove2() {
		short dir = 0;
		// Moves on one axis at a time, x until it matches and then y. Here dir 1 means moving
		// right and dir 0 moving left.
		if (baseInfo[8] < autoMoveEndX) {
			dir = 1;
		} else if (baseInfo[8] > autoMoveEndX) {
			dir = 0;
		} else if (baseInfo[9] < autoMoveEndY) {
			dir = 3;
		} else if (baseInfo[9] > autoMoveEndY) {
			dir = 2;
		}
		setDirection(dir);
		baseInfo[16] = nextFace = getFaceWithDir(dir);
		// 0/1 here are face-like; moveAStepTowards takes for_dir (0 right, 1 left)
		int md = dir == 0 ? 1 : dir == 1 ? 0 : dir;
		// A refused step counts towards the give-up at 4; the step size is property[2], which
		// startMove set.
		if (!moveAStepTowards(md, 0, 0)) {
			autoMoveDirChangeCounter++;
		}
		switch (dir) {
		case 0:
			// An overshoot snaps to the target. For example, at x 102 aiming at 100 with step 4,
			// dstX 98 passes the target, so x becomes 100.
			if (dstX < autoMoveEndX) baseInfo[8] = autoMoveEndX;
			break;
		case 1:
			if (dstX > autoMoveEndX) baseInfo[8] = autoMoveEndX;
			break;
		case 2:
			if (dstY < autoMoveEndY) baseInfo[9] = autoMoveEndY;
			break;
		case 3:
			if (dstY > autoMoveEndY) baseInfo[9] = autoMoveEndY;
			break;
		}
		if (autoMoveDirChangeCounter >= 4
				|| (baseInfo[8] == autoMoveEndX && baseInfo[9] == autoMoveEndY)) {
			// setState goes through any subclass override, so that subclass's filters apply to
			// this stand.
			setState((short) 0);
			setDirection(autoEndMoveDir);
			baseInfo[16] = nextFace = getFaceWithDir(autoEndMoveDir);
			// Only moves the story started (flag 2048) lower the script's count, which is how
			// movesPending sees them finish.
			if (checkFlag(2048)) {
				clearFlag(2048);
				autoMoveNumInScript--;
			}
		}
	}

	// ---- fighting

	public boolean isEnemyTeam() {
		return this instanceof XEnemy || this instanceof XDinosuar;
	}

	public boolean canBeHurt() {
		return checkFlag(8) && checkFlag(16) && !checkFlag(8192) && property != null
				&& property[4] > 0;
	}

	public boolean canBeChucked() {
		return canBeHurt();
	}

	/** Takes attacker.property[8] + addAtt from HP (not below 0). */
	public boolean hurtBy(XObject attacker, int addAtt) {
		if (checkFlag(8192)) {
			return false;
		}
		// The result is clamped at 0, unlike the shared enemy hurt(), which takes at least 1.
		int hp = property[4] - (attacker.property[8] + addAtt);
		property[4] = (short) (hp < 0 ? 0 : hp);
		return true;
	}

	public void addHP(int v) {
		// Clamped to 0..max; for example, 90 of 100 HP plus 30 gives 100.
		property[4] = clamp(property[4] + v, property[5]);
	}

	public void addMP(int v) {
		property[6] = clamp(property[6] + v, property[7]);
	}

	private static short clamp(int v, int max) {
		return (short) (v < 0 ? 0 : v > max ? max : v);
	}

	// ---- cartoon controls

	/** Appends a control (see CartoonControl for the meanings). */
	public void addCartoonControl(short aniID, short action, int x, int y, int dx, int dy,
			boolean fixed, byte loop, int speed) {
		// Each call grows the array by one and copies the old entries.
		CartoonControl[] cs = new CartoonControl[cartoonControl.length + 1];
		System.arraycopy(cartoonControl, 0, cs, 0, cartoonControl.length);
		cs[cartoonControl.length] = new CartoonControl(aniID, action, x, y, dx, dy, fixed, loop,
				speed);
		cartoonControl = cs;
	}

	/** Changes control index: what it shows, its map point, fixed/following and loop (0 off). */
	public void updataCartoonControl(int index, short aniID, short action, short x, short y,
			boolean fixed, byte loop) {
		// An index out of range is ignored.
		if (index < 0 || index >= cartoonControl.length) {
			return;
		}
		CartoonControl c = cartoonControl[index];
		c.x = x;
		c.y = y;
		c.set(aniID, action, fixed, loop);
	}

	// ---- drawing

	/** (x, y) is the foot point on screen. */
	public void paint(Graphics g, int x, int y) {
		Animation anim = getAnimation();
		if (anim != null) {
			// Class flag 4 draws the frame with suitInfo; otherwise the plain frame is drawn,
			// mirrored for face 0.
			if (checkClassFlag(4)) {
				anim.drawFrame(g, baseInfo[7], asc[0], x, y, baseInfo[16] == 0, suitInfo);
			} else {
				anim.drawFrameWithNoSuit(g, baseInfo[7], asc[0], x, y, baseInfo[16] == 0);
			}
		}
		// Cartoon controls are drawn after the body, relative to its foot.
		for (int i = 0; i < cartoonControl.length; i++) {
			cartoonControl[i].paint(g, x, y, 100);
		}
		// A removed object (flag 8192) still draws its body and controls, but no hint, bars, face
		// or task.
		if (!checkFlag(8192)) {
			showHintInfo(g, x, y);
			if (checkClassFlag(8) || checkClassFlag(16)) {
				showHPMPInfo(g, x, y);
			}
			// The offsets given here are undone inside showFaceInfo and showTaskInfo (y + 50, y +
			// 55).
			showFaceInfo(g, x, y - 50);
			showTaskInfo(g, x, y - 55);
		}
	}

	/**
	 * Height of the drawn body above the foot: the collision boxes are bands at the feet, so they
	 * cannot tell it. Heroes and enemies stand about 80 pixels tall.
	 */
	protected static final int BODY_HEIGHT = 84;

	/**
	 * Falls back to 12 when there is no custom font.
	 */
	private static int lineHeight() {
		return CGame.custonFont != null ? CGame.custonFont.getHeight() : 12;
	}

	/** Hint text over the head; (x, y) is the foot. */
	public void showHintInfo(Graphics g, int x, int y) {
		if (hintText == null || hintTime == 0) {
			return;
		}
		CGame.setColor(0xFFFF80);
		CGame.drawString(hintText, x, y - BODY_HEIGHT - 4, Graphics.BOTTOM | Graphics.HCENTER);
		// A negative hintTime is never counted down, so such a hint stays shown.
		if (hintTime > 0) {
			hintTime--;
		}
	}

	/** HP bar over the head (class flag 16 adds an MP bar); (x, y) is the foot. */
	public void showHPMPInfo(Graphics g, int x, int y) {
		// This guard also keeps the width division below away from a zero max HP.
		if (property == null || property[5] <= 0) {
			return;
		}
		// The bar width follows HP: for example, 300 of 600 HP fills 20 of the 40 pixels. The
		// frame is 9 pixels high with an MP bar and 6 without.
		int w = 40;
		int top = y - BODY_HEIGHT - 8;
		boolean mp = checkClassFlag(16) && property[7] > 0;
		g.setColor(0x202020);
		g.fillRect(x - w / 2 - 1, top - 1, w + 2, mp ? 9 : 6);
		g.setColor(0xE02020);
		g.fillRect(x - w / 2, top, w * Math.max(0, property[4]) / property[5], 4);
		if (mp) {
			g.setColor(0x3060E0);
			g.fillRect(x - w / 2, top + 4, w * Math.max(0, property[6]) / property[7], 3);
		}
	}

	/**
	 * The face cartoon set by the script; y is the foot - 50. The system face actions place
	 * themselves relative to the foot (31 over the head), so it is drawn at the foot.
	 */
	public void showFaceInfo(Graphics g, int x, int y) {
		if (face == null || faceTime == 0 || !face.isOn()) {
			return;
		}
		face.paint(g, x, y + 50, 100);
		if (faceTime > 0) {
			faceTime--;
		}
	}

	/** The task text set by the script, above a shown hint; y is the foot - 55. */
	public void showTaskInfo(Graphics g, int x, int y) {
		if (taskText == null || taskTime == 0) {
			return;
		}
		// Undoing the -55 gives the foot again; the text then sits 4 pixels over the body, and a
		// line higher when a hint is shown.
		int by = y + 55 - BODY_HEIGHT - 4;
		if (hintText != null && hintTime != 0) {
			by -= lineHeight() + 2;
		}
		CGame.setColor(0x80FF80);
		CGame.drawString(taskText, x, by, Graphics.BOTTOM | Graphics.HCENTER);
		if (taskTime > 0) {
			taskTime--;
		}
	}

	// ---- story scripts

	/** Texts of the scripts (dialog names and lines, hints, tasks), indexed by the scripts. */
	public static String[] STORY = {
		"名捕", // 0
		"搭档", // 1
		"张宁就躲在这片荒漠里，地上的脚印还是新的。", // 2
		"小心，他的手下一定埋伏在前面。", // 3
		"找到张宁", // 4
		"点击攻击出招，走近敌人可以抓住他。", // 5
	};

	// opcodes; each is followed by SC_ARGS[op] shorts
	public static final byte SC_END = 0;       // ()
	// head: an action of the head animation, -1 none, -2 the player's hero, -3 the other hero
	public static final byte SC_DIALOG = 1;    // (type 0 left/1 right/2 prompt, head, name, text)
	public static final byte SC_MOVE = 2;      // (obj, x, y, endDir, speed)
	public static final byte SC_WAIT_MOVE = 3; // ()
	public static final byte SC_WAIT = 4;      // (ticks)
	public static final byte SC_SCREEN = 5;    // (effect 0 black/1 red/2 white/3 sleep2/4 all-screen, on)
	public static final byte SC_SHAKE = 6;     // (level, ms)
	public static final byte SC_TASK = 7;      // (task id, text, ticks)
	public static final byte SC_HINT = 8;      // (obj, text, ticks)
	public static final byte SC_FACE = 9;      // (obj, face action, ticks)
	/**
	 * Argument counts indexed by opcode. storyPC advances by 1 + SC_ARGS[op]; for example, SC_MOVE
	 * at pc 10 moves on to 16.
	 */
	private static final byte[] SC_ARGS = { 0, 4, 5, 0, 1, 2, 2, 3, 3, 3 };

	/**
	 * Maps a script's dialog type 0..2 to GameUI's board types.
	 */
	private static final int[] DLG_TYPES = { GameUI.DLG_TYPE_LEFT, GameUI.DLG_TYPE_RIGHT,
			GameUI.DLG_TYPE_PROMPT };
	private static final int MOVE_TIMEOUT = 600;  // ticks a WAIT_MOVE waits at most

	/**
	 * The object whose script is running, or null when no story runs.
	 */
	private static XObject storyOwner;
	private static int storyPC;
	/**
	 * Ticks still to wait, set by SC_WAIT.
	 */
	private static int storyWait;
	/**
	 * Ticks that SC_WAIT_MOVE has waited; startMove resets it.
	 */
	private static int moveWait;
	/**
	 * Holds at most 8 objects. Movers past that are counted in autoMoveNumInScript but not listed
	 * here.
	 */
	private static XObject[] movers = new XObject[8];
	private static int moverCount;

	private static boolean dlgOpen;
	private static int dlgType;
	private static int dlgHead;
	private static String dlgName;
	private static String dlgText;
	/**
	 * Characters of dlgText shown so far; it grows by one per tick while the board is open.
	 */
	private static int dlgChars;

	/**
	 * Runs this object's script (one story at a time) and its scripted move. True while either
	 * holds the object this tick; an object whose script waits for another story is held too.
	 */
	public boolean scanScript() {
		boolean held = false;
		// The scripted move runs before the script, so a move the script starts on its own owner
		// this tick begins on the next tick.
		if (baseInfo[3] == 100 && checkFlag(2048)) {
			autoMove2();
			held = true;
		}
		if (script != null && !scriptDone) {
			// An owner that CGame no longer returns under its id counts as stale.
			if (storyOwner != null && storyOwner != this
					&& CGame.getObject(storyOwner.baseInfo[1]) != storyOwner) {
				storyOwner = null;   // left over from another level
			}
			// The first object with a pending script to get here claims the story.
			if (storyOwner == null) {
				startStory(this);
			}
			if (storyOwner == this) {
				held |= stepStory();
			} else {
				// Other scripted objects are held until the current story ends and they can claim
				// it.
				held = true;
			}
		}
		return held;
	}

	private static void startStory(XObject o) {
		storyOwner = o;
		storyPC = 0;
		storyWait = 0;
		moveWait = 0;
		moverCount = 0;
		autoMoveNumInScript = 0;
		dlgOpen = false;
		// heroThere() reads this, so enemies stop chasing for as long as the story runs.
		CGame.isActiveStory = true;
	}

	private static void endStory() {
		if (storyOwner != null) {
			storyOwner.scriptDone = true;
		}
		storyOwner = null;
		dlgOpen = false;
		// Screen effects are all switched off with the story, so the next scene starts without
		// any.
		BLACK_OPEN = RED_OPEN = WHITE_OPEN = SLEEP2_OPEN = ALL_SCREEN = false;
		CGame.isActiveStory = false;
	}

	/** Clears any story (CGame calls it when a level is cleared or loaded). */
	public static void resetStory() {
		// The owner is cleared before endStory runs, so the old owner's scriptDone is left as it
		// was.
		storyOwner = null;
		moverCount = 0;
		autoMoveNumInScript = 0;
		endStory();
	}

	private static String story(int i) {
		// An index out of range gives an empty string rather than throwing.
		return i >= 0 && i < STORY.length ? STORY[i] : "";
	}

	private static XObject scriptObject(int id) {
		// Script object ids: -1 is the current hero, -2 the story owner, anything else a CGame
		// object id.
		if (id == -1) {
			return CGame.curHero;
		}
		if (id == -2) {
			return storyOwner;
		}
		return CGame.getObject(id);
	}

	/** One tick of the story; false once it has ended. */
	private boolean stepStory() {
		// Movers that CGame does not tick take their step first, so moves go on while a dialog or
		// a wait holds the story.
		driveIdleMovers();
		short[] s = script;
		// Opcodes that do not wait run back to back within one tick, at most 64; any rest continue
		// on the next tick.
		for (int guard = 0; guard < 64; guard++) {
			// An open dialog types one character per tick and holds the story until storyTap
			// closes it.
			if (dlgOpen) {
				if (dlgChars < dlgText.length()) {
					dlgChars++;
				}
				return true;
			}
			if (storyWait > 0) {
				storyWait--;
				return true;
			}
			int pc = storyPC;
			int op = pc < s.length ? s[pc] : SC_END;
			// Running off the script, an unknown opcode or a cut-short argument list all end the
			// story.
			if (op < 0 || op >= SC_ARGS.length || pc + SC_ARGS[op] >= s.length) {
				op = SC_END;
			}
			switch (op) {
			case SC_DIALOG:
				// The dialog type is clamped to 0..2.
				dlgType = DLG_TYPES[Math.max(0, Math.min(2, s[pc + 1]))];
				// -2 and -3 pick the head of the player's hero or of the other hero: role_index 0
				// gives actions 4 and 5, and role_index 1 gives 5 and 4.
				dlgHead = s[pc + 2] == -2 ? 4 + CGame.role_index
						: s[pc + 2] == -3 ? 5 - CGame.role_index : s[pc + 2];
				// A negative name index shows no name.
				dlgName = s[pc + 3] >= 0 ? story(s[pc + 3]) : null;
				dlgText = story(s[pc + 4]);
				dlgChars = 0;
				dlgOpen = true;
				break;
			case SC_MOVE:
				startMove(scriptObject(s[pc + 1]), s[pc + 2], s[pc + 3], s[pc + 4], s[pc + 5]);
				break;
			case SC_WAIT_MOVE:
				// Returning without advancing storyPC makes WAIT_MOVE run again each tick until
				// movesPending turns false.
				if (movesPending()) {
					return true;
				}
				break;
			case SC_WAIT:
				// SC_WAIT 3 holds this tick and the next two; the following opcode runs on the
				// fourth tick.
				storyWait = s[pc + 1];
				break;
			case SC_SCREEN: {
				boolean on = s[pc + 2] != 0;
				switch (s[pc + 1]) {
				case 0: BLACK_OPEN = on; break;
				case 1: RED_OPEN = on; break;
				case 2: WHITE_OPEN = on; break;
				case 3: SLEEP2_OPEN = on; break;
				case 4: ALL_SCREEN = on; break;
				}
				break;
			}
			case SC_SHAKE:
				CGame.setSysShakeScreen(s[pc + 1], s[pc + 2]);
				break;
			case SC_TASK:
				// The id goes to XHero.addTask, and the text shows over the current hero for the
				// given ticks.
				XHero.addTask(s[pc + 1]);
				if (CGame.curHero != null) {
					CGame.curHero.taskText = story(s[pc + 2]);
					CGame.curHero.taskTime = s[pc + 3];
				}
				break;
			case SC_HINT: {
				XObject o = scriptObject(s[pc + 1]);
				if (o != null) {
					o.hintText = story(s[pc + 2]);
					o.hintTime = s[pc + 3];
				}
				break;
			}
			case SC_FACE: {
				XObject o = scriptObject(s[pc + 1]);
				if (o != null) {
					// The face plays from CGame.systemFaceAniID with loop -1 and is drawn at the
					// object's foot.
					o.face = new CartoonControl(CGame.systemFaceAniID, s[pc + 2], 0, 0, 0, 0,
							false, (byte) -1, 100);
					o.faceTime = s[pc + 3];
				}
				break;
			}
			default:
				endStory();
				return false;
			}
			// Reached only by opcodes that do not end the story; a waiting opcode returns earlier.
			storyPC = pc + 1 + SC_ARGS[op];
		}
		return true;
	}

	/** Starts a scripted move: state 100, walking action 1, flag 2048 counted in the script. */
	private static void startMove(XObject o, int x, int y, int endDir, int speed) {
		// A null or removed object is skipped, so SC_WAIT_MOVE never waits for it.
		if (o == null || o.checkFlag(8192)) {
			return;
		}
		o.autoMoveEndX = (short) x;
		o.autoMoveEndY = (short) y;
		o.autoEndMoveDir = (short) endDir;
		o.autoMoveDirChangeCounter = 0;
		if (o instanceof XHero) {
			o.setState((short) 100);
		} else {
			// not through setState: a subclass's setAction may not know state 100
			o.preState = o.baseInfo[3];
			o.baseInfo[3] = 100;
			o.logicRunTime = 0;
		}
		// Action 1 is always used as the walk action.
		o.setAnimationAction((short) 1);
		// A speed of 0 or less uses the walk action's VX, and 4 if that is 0 too.
		int sp = speed > 0 ? speed : o.getActionVX();
		o.property[2] = (short) (sp > 0 ? sp : 4);
		// Moving an object that is already moving only changes its target; it is counted and
		// listed once.
		if (!o.checkFlag(2048)) {
			o.setFlag(2048);
			autoMoveNumInScript++;
			if (moverCount < movers.length) {
				movers[moverCount++] = o;
			}
		}
		// Each new move restarts the SC_WAIT_MOVE timeout.
		moveWait = 0;
	}

	/** Objects CGame does not tick (no flag 8) are moved by the story itself. */
	private static void driveIdleMovers() {
		for (int i = 0; i < moverCount; i++) {
			XObject o = movers[i];
			if (o.checkFlag(2048) && o.baseInfo[3] == 100 && !o.checkFlag(8)) {
				o.autoMove2();
			}
		}
	}

	/** True while a scripted move runs; moves cut short (state changed, timeout) are ended. */
	private static boolean movesPending() {
		// moveWait grows by one per call, which is one per tick while WAIT_MOVE waits; past 600,
		// every move still listed is ended.
		boolean timeout = ++moveWait > MOVE_TIMEOUT;
		for (int i = 0; i < moverCount; i++) {
			XObject o = movers[i];
			// Moves whose object left state 100 or was removed are ended as well.
			if (o.checkFlag(2048) && (timeout || o.baseInfo[3] != 100 || o.checkFlag(8192))) {
				o.clearFlag(2048);
				autoMoveNumInScript--;
				// Only objects still in state 100 are put back to standing.
				if (o.baseInfo[3] == 100) {
					o.setState((short) 0);
				}
			}
		}
		if (autoMoveNumInScript > 0) {
			return true;
		}
		// Both are reset, so the next batch of moves starts from an empty list.
		autoMoveNumInScript = 0;
		moverCount = 0;
		return false;
	}

	/** A dialog board is open and waits for a tap or confirm. */
	public static boolean storyWaitsForTap() {
		return storyOwner != null && dlgOpen;
	}

	/** Shows the whole line if it is still typing, else closes the board. */
	public static void storyTap() {
		if (!dlgOpen) {
			return;
		}
		// The first tap completes a typing line, and the next tap closes the board.
		if (dlgChars < dlgText.length()) {
			dlgChars = dlgText.length();
		} else {
			dlgOpen = false;
		}
	}

	/** Drawn after the play screen: the sleep shade and the open dialog board. */
	public static void paintStory(Graphics g) {
		// Drawing works in a fixed 480 by 320 area.
		g.setClip(0, 0, 480, 320);
		if (SLEEP2_OPEN) {
			Tools.fillPolygon(g, 0, 0, 480, 320, 0x90000010);
		}
		if (!dlgOpen || storyOwner == null) {
			return;
		}
		// The board is drawn first; the head, name and text go into its blocks, read as [1] x, [2]
		// y, [3] width, [4] height.
		GameUI.showDialogBoard(g, dlgType, storyOwner, dlgHead, true);
		int[] head = GameUI.getDialogBlock(dlgType, GameUI.DLG_HEAD_IMAGE_BLOCK);
		// The head is action dlgHead of the blood-bar head animation, centred in the head block
		// and mirrored on right-side boards.
		if (dlgHead >= 0 && head != null && head[3] > 0 && CGame.animations != null
				&& CGame.animID_bloodBarHead >= 0) {
			g.setClip(head[1], head[2], head[3], head[4]);
			CGame.animations[CGame.animID_bloodBarHead].drawFrameWithNoSuit(g, dlgHead, 0,
					head[1] + head[3] / 2, head[2] + head[4] / 2,
					dlgType == GameUI.DLG_TYPE_RIGHT);
			g.setClip(0, 0, 480, 320);
		}
		int[] name = GameUI.getDialogBlock(dlgType, GameUI.DLG_NAME_BLOCK);
		if (dlgName != null && name != null && name[3] > 0) {
			CGame.setColor(0xFFE080);
			// The name is centred vertically in its block; anchor 20 is TOP | LEFT in the lcdui
			// Graphics anchors.
			CGame.drawString(dlgName, name[1] + 4, name[2] + (name[4] - lineHeight()) / 2, 20);
		}
		int[] text = GameUI.getDialogBlock(dlgType, GameUI.DLG_CONTENT_BLOCK);
		CGame.setColor(0xFFFFFF);
		// Only the first dlgChars characters are drawn, which gives the typing effect.
		GameUI.drawScrollString(g, dlgText, 0, text, 20, dlgChars);
		// blinking mark once the line is complete
		if (dlgChars >= dlgText.length() && (CGame.gameStateTimer / 4) % 2 == 0) {
			// Three narrowing bars (6, 4 and 2 pixels wide) near the block's bottom-right corner
			// show for 4 ticks and hide for 4.
			int mx = text[1] + text[3] - 8, my = text[2] + text[4] - 6;
			g.setColor(0xFFFFFF);
			g.fillRect(mx, my, 6, 3);
			g.fillRect(mx + 1, my + 3, 4, 2);
			g.fillRect(mx + 2, my + 5, 2, 1);
		}
		// The full clip is restored after the head block narrowed it.
		g.setClip(0, 0, 480, 320);
	}
}

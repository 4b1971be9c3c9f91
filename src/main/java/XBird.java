/*
 * A bird NPC stands until the hero's position enters its activation box, then turns to face the
 * hero and starts flying. While flying it moves toward baseInfo[15] and builds up a vertical
 * offset in high, which is added to its drawn y. It clears flags 8 and 16 once its position leaves
 * the camera box.
 */
import jme2droid.lcdui.Graphics;

public class XBird extends XNpc {
	public static final byte ST_OBJ_STAND = 0;//站立
	public static final byte ST_OBJ_FLY = 1;//飞行
	public static final short[][] ACTION_ID_MAP = { { 0 }, { 1 } };
	
	private int high;    //飞翔高度
	
	public XBird() {
	}

	public boolean action() {
		if (isKeyFrame() && getAttackFrameMoveDistance() != 0) {
			property[2] = (short) getAttackFrameMoveDistance();
		}

		if (!scanScript()) {
			// Any state other than standing or flying makes action return true.
			switch (baseInfo[3]) {
			case ST_OBJ_STAND:
				doStand();
				break;
			case ST_OBJ_FLY:
				doFly();
				break;
			default:
				return true;
			}
		}
		return false;
	}

	public void setAction() {
		super.setAnimationAction(ACTION_ID_MAP[baseInfo[3]][0]);
	}

	public void doStand() {
		short[] actBox = getActivateBox();
		short heroX = CGame.curHero.baseInfo[8];
		short heroY = CGame.curHero.baseInfo[9];
		if (Tools.isPointInRect(heroX, heroY, actBox)) {
			// 设置面向方向
			if (heroX < baseInfo[8]) {
				setDirection((short) 0);
			} else {
				setDirection((short) 1);
			}

			//到达指定地点
			baseInfo[16] = baseInfo[15];

			// 开始飞
			setState(ST_OBJ_FLY);
		}
	}

	public void doFly() {
		property[2] = (short) getActionVX();

		moveAStepTowards(baseInfo[15], -1, -1);

		// high only accumulates getActionVY and is never reset here.
		high += getActionVY();

		short x = baseInfo[8];
		short y = baseInfo[9];
		if (!Tools.isPointInRect(x, y, CGame.cameraBox)) {
			clearFlag(8);
			clearFlag(16);
		}
	}

	public void paint(Graphics g, int dx, int dy) {
		Animation anim = getAnimation();
		if (anim != null) {
			anim.drawFrameWithNoSuit(g, baseInfo[7], asc[0], dx, dy
					+ high, baseInfo[16] == 0);
		}
	}

}

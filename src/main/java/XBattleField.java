/*
 * Runs one battle field: it keeps the ids of the actors registered to it, starts them when the
 * field activates, and on each logic call triggers waiting actors and counts down timers until the
 * field ends. active sets the lock box and follow flag, starts type-0 actors and makes this
 * CGame.curBF. After that, action runs each tick. Once isFieldOver reports a pass or an expired
 * timer, a pickup countdown starts. When it reaches zero, the field suspends itself, sets flag
 * 8192 and returns true.
 */
import jme2droid.lcdui.Graphics;

public class XBattleField extends XObject {
	/**
	 * At most 127 actor ids are kept; registerObject ignores any beyond that.
	 */
	private static final byte CONTAINER_CAPACITY = 127;

	public static final byte FL_LEGTH = 16;
	public static final byte ST_LENGHT = 12;

	// battle field information
	public static final byte INFO_LENGTH = 16 + 5;

	// property index
	public final static byte PRO_TYPE = 16 + 3;
	public final static byte PRO_CAN_BACK = 16 + 4;
	public final static byte PRO_ALL_OBJ_DIE_WHEN_DIE = 16 + 5;
	public final static byte PRO_HERO_TIME = 16 + 6;
	public final static byte PRO_LIVE_TIME = 16 + 7;
	public final static byte PRO_NEXT_FIELD = 16 + 8;
	public final static byte PRO_PICKUP_TIME = 16 + 11;
	public static final byte PRO_LENGTH = 16 + 13;

	/**
	 * Running countdowns for PRO_HERO_TIME, PRO_LIVE_TIME and PRO_PICKUP_TIME; action decrements
	 * them and never takes them below zero.
	 */
	public static final byte PRO_HERO_TIME_COUNT = 16 + 9;
	public static final byte PRO_LIVE_TIME_COUNT = 16 + 10;
	public static final byte PRO_PICKUP_TIME_COUNT = 16 + 12;

	private short[] actorInField;

	public static final byte T_NORMAL = 0; // 正常
	public static final byte T_KEY = 1; // 击败word
	public static final byte T_OTHER = 2; // 做一些动作后进入下一关

	/*
	 * field over type
	 */
	public static final byte FOT_HERO_DIE = 1;
	public static final byte FOT_FIELD_DIE = 2;
	public static final byte FOT_PASS = 0;

	public static final byte B_FALSE = 0;
	public static final byte B_TRUE = 1;

	private short pActor;
	public byte fieldOverType;
	{
		actorInField = new short[CONTAINER_CAPACITY];
	}

	public void init(short[] temp) {
		super.init(temp);
	}

	public void registerObject(XObject object) {
		// Actors are stored by the id in baseInfo[1] and looked up again through CGame.getObject
		// each time they are needed.
		short actorId = object.baseInfo[1];
		if (pActor < CONTAINER_CAPACITY) {
			actorInField[pActor++] = actorId;
		}
	}

	/**
	 * False when no actor is registered; otherwise true unless some registered actor that still
	 * exists lacks flag 8192 and has flag 512. Ids that getObject cannot resolve do not block the
	 * pass.
	 */
	private boolean isKeyObjectOver() {
		boolean pass = false;
		if (pActor != 0) {
			pass = true;
			for (int i = 0; i < pActor; ++i) {
				XObject object = CGame.getObject(actorInField[i]);
				if (object != null && !object.checkFlag(8192)
						&& object.checkFlag(512)) {
					pass = false;
					break;
				}
			}
		}
		return pass;
	}

	public boolean isFieldOver() {
		fieldOverType = -1;

		// Checked in priority order: key actors, then the hero timer, then the live timer. A
		// configured time of 0 disables its check, since the time must be above 0.
		if (isKeyObjectOver()) {
			fieldOverType = FOT_PASS;
		} else if (property[PRO_HERO_TIME] > 0
				&& property[PRO_HERO_TIME_COUNT] == 0) {
			// hero time
			fieldOverType = FOT_HERO_DIE;
		} else if (property[PRO_LIVE_TIME] > 0
				&& property[PRO_LIVE_TIME_COUNT] == 0) {
			// live time
			fieldOverType = FOT_FIELD_DIE;
		}
		return fieldOverType != -1;
	}

	public void reset() {
		// Only the hero countdown restarts; the live countdown keeps running.
		property[PRO_HERO_TIME_COUNT] = property[PRO_HERO_TIME];
	}

	public void active() {
		// A field with flag 8, which action requires, or flag 8192, which action sets when the
		// field ends, is not activated again.
		if (checkFlag(8) || checkFlag(8192)) {
			return;
		}

		logicRunTime = 0;
		property[PRO_HERO_TIME_COUNT] = property[PRO_HERO_TIME];
		property[PRO_LIVE_TIME_COUNT] = property[PRO_LIVE_TIME];

		// Each of baseInfo[23] to [26] that equals 1 adds one bit, 8, 4, 1 and 2 in that order;
		// [23] and [26] set give 10.
		int lockFlag = 0;
		if (baseInfo[23] == 1) {
			lockFlag |= 8;
		}
		if (baseInfo[24] == 1) {
			lockFlag |= 4;
		}
		if (baseInfo[25] == 1) {
			lockFlag |= 1;
		}
		if (baseInfo[26] == 1) {
			lockFlag |= 2;
		}
		CGame.setLockBox(getActivateBox(), lockFlag);

		// init followFlag
		int flag = 15;
		// All four follow bits start set. Unless PRO_CAN_BACK is 1, baseInfo[22] values 0 to 3
		// clear bit 1, 2, 4 or 8, so 2 gives 11; any other value leaves 15.
		if (property[PRO_CAN_BACK] != 1) {
			switch (baseInfo[22]) {
			case 0:
				flag &= ~1;
				break;
			case 1:
				flag &= ~2;
				break;
			case 2:
				flag &= ~4;
				break;
			case 3:
				flag &= ~8;
				break;
			}
		}
		CGame.setFollowFlag(flag);

		// active all actors
		for (int i = 0; i < pActor; ++i) {
			// Only actors of trigger type 0 start here; the other types wait for activeActors.
			XObject object = CGame.getObject(actorInField[i]);
			if (object != null && !object.checkFlag(8192)) {
				if (object.baseInfo[17] == 0) {
					object.activeMyself();
				}
			}
		}

		activeMyself();
		CGame.curBF = this;
	}

	/**
	 * With cameraOnly true, only camera-triggered (type 1) actors are checked.
	 */
	public void activeActors(boolean cameraOnly) {
		for (int i = 0; i < pActor; ++i) {
			XObject object = CGame.getObject(actorInField[i]);
			if (object != null && !object.checkFlag(8192)
					&& !object.checkFlag(8) && !object.checkFlag(16)) {
				if (cameraOnly && object.baseInfo[17] != 1) {
					continue;
				}
				switch (object.baseInfo[17]) {
				case 1:
					if (Tools.isRectIntersect(CGame.cameraBox,
							object.getActivateBox())) {
						object.activeMyself();
					}
					break;
				case 2:
					XObject lockObject = CGame
							.getObject(object.baseInfo[19]);
					if (lockObject != null && lockObject.checkFlag(8192)) {
						object.activeMyself();
					}
					break;
				case 3:
					// The delay is converted to ticks as in initProperty; with FPS_RATE 50, a
					// value of 3 waits until logicRunTime reaches 60.
					if (logicRunTime >= object.baseInfo[18]
							* 1000 / CGame.FPS_RATE) {
						object.activeMyself();
					}
					break;
				case 4:
					XObject des = CGame
							.getObject(object.baseInfo[19]);
					// Type 4 starts once the watched object's property[4] is below baseInfo[18].
					if (des != null && des.property[4] < object.baseInfo[18]) {
						object.activeMyself();
					}
					break;
				}
			}
		}
	}

	public void setAction() {

	}

	public boolean action() {
		boolean over = false;
		// Nothing runs without flag 8, or while scanScript returns true.
		if (checkFlag(8) && !scanScript()) {
			logicRunTime++;
			activeActors(false);

			// A positive pickup count means the field is already over, so the hero and live timers
			// stop and only this count runs down.
			if (property[PRO_PICKUP_TIME_COUNT] > 0) {
				property[PRO_PICKUP_TIME_COUNT]--;
				if (property[PRO_PICKUP_TIME_COUNT] == 0) {
					// 从活动对象中移除
					if (property[PRO_ALL_OBJ_DIE_WHEN_DIE] == B_TRUE) {
						for (int i = 0; i < pActor; ++i) {
							XObject object = CGame.getObject(actorInField[i]);
							if (object != null) {
								object.suspend();
							}
						}
					}
					suspend();
					setFlag(8192);
					over = true;
				}
			} else {
				if (property[PRO_HERO_TIME_COUNT] > 0) {
					--property[PRO_HERO_TIME_COUNT];
				}

				if (property[PRO_LIVE_TIME_COUNT] > 0) {
					--property[PRO_LIVE_TIME_COUNT];
				}

				if (isFieldOver()) {
					// With PRO_ALL_OBJ_DIE_WHEN_DIE set, remaining XEnemy actors go to state 12
					// and XDinosuar actors to state 7; when the pickup count ends, every actor is
					// suspended as well.
					if (property[PRO_ALL_OBJ_DIE_WHEN_DIE] == B_TRUE) {
						for (int i = 0; i < pActor; ++i) {
							XObject object = CGame.getObject(actorInField[i]);
							if (object != null && !object.checkFlag(8192)) {
								if (object instanceof XEnemy) {
									object.setState((short) 12);
								}
								if (object instanceof XDinosuar) {
									object.setState((short) 7);
								}
							}
						}
					}

					// A pickup time of 0 or less still sets the count to 1, so the next action
					// call ends the field.
					if (property[PRO_PICKUP_TIME] <= 0) {
						property[PRO_PICKUP_TIME_COUNT] = 1;
					} else {
						property[PRO_PICKUP_TIME_COUNT] = property[PRO_PICKUP_TIME];
					}
					setFlag(16384);
				}
			}
		}
		return over;
	}

	public void paint(Graphics g, int dx, int dy) {

	}

	public boolean canBeHurt() {
		return false;
	}

	public boolean canBeChucked() {
		return false;
	}

	public byte[][] getSaveInfo() {
		return null;
	}

	public void initProperty() {
		property = new short[PRO_LENGTH];
		property[PRO_TYPE] = baseInfo[15];
		property[PRO_CAN_BACK] = baseInfo[16];
		property[PRO_ALL_OBJ_DIE_WHEN_DIE] = baseInfo[17];
		// Times are scaled by 1000 / FPS_RATE into ticks and cast to short, so a result above
		// 32767 wraps.
		property[PRO_HERO_TIME] = (short) (baseInfo[18] * 1000 / CGame.FPS_RATE);
		property[PRO_LIVE_TIME] = (short) (baseInfo[19] * 1000 / CGame.FPS_RATE);
		property[PRO_NEXT_FIELD] = baseInfo[20];
		property[PRO_PICKUP_TIME] = (short) (baseInfo[21] * 1000 / CGame.FPS_RATE);
	}

}

/*
 * Drives the player's hero through a state machine that advances one tick per call to action().
 * Each tick first updates shared counters: MP regeneration, skill cooldowns, the hit-chain timer
 * and bonus lives. It then turns keys into an order with readOrder and updataFaceAndForDir, and
 * runs the do* handler chosen by the state in baseInfo[3]; handlers move the hero, land hits
 * through hurtEnemyS and request new states. setState is the single gate for state changes: it
 * charges MP for skills through deleteMP and may refuse, rewrites states while the jeep is active,
 * resets per-state fields, then picks the animation action through setAction and takes the new
 * speed from it. Frame, box and velocity queries go to the jeep animation when driving, to the
 * weapon's animation at an action offset when a weapon is held, and otherwise to the inherited
 * version. Lives, score, wudiTime, the jeep flag and the task list are static, so every XHero
 * shares them.
 */
import java.util.Vector;

import jme2droid.lcdui.Graphics;

public class XHero
        extends XObject {
    /**
     * Length of the property array built by initProperty. Indices used in this class: 2 (step
     * speed, refreshed from getActionVX on each setState), 4 and 5 (the value hits subtract from,
     * with death at 0 or below, and what revival restores it to), 6 and 7 (what deleteMP charges
     * skills against, and the amount a change needs and doFH refills to), 8 (the attack value this
     * class's hurtBy reads from the attacker) and 21.
     */
    public static final byte PRO_LENGTH = 22;
    public static final byte PRO_OBJ_LIFT = 20;
    public static final byte PRO_OBJ_ISDRIVE = 21;
    public static final byte PRO_CARTRIDGE_CLIP = 19;

    /**
     * State ids stored in baseInfo[3]; each id is also the row index into ACTION_ID_MAP. Ids 30-32
     * and 35 have no name here, action() gives them empty cases, and state 100 runs doAutoMove.
     */
    public static final byte ST_OBJ_STAND = 0;
    public static final byte ST_OBJ_MOVE = 1;
    public static final byte ST_OBJ_RUN = 2;
    public static final byte ST_OBJ_JUMP = 3;
    public static final byte ST_OBJ_RUN_JUMP = 4;

    public static final byte ST_OBJ_STAND_ATTACK1 = 5;
    public static final byte ST_OBJ_STAND_ATTACK2 = 6;
    public static final byte ST_OBJ_STAND_ATTACK3 = 7;
    public static final byte ST_OBJ_STAND_JUMP_ATTACK = 8;
    public static final byte ST_OBJ_RUN_STAND_ATTACK = 9;
    public static final byte ST_OBJ_RUN_JUMP_ATTACK = 10;

    public static final byte ST_OBJ_SKILL1 = 11;
    public static final byte ST_OBJ_SKILL2 = 12;
    public static final byte ST_OBJ_SKILL3 = 13;

    public static final byte ST_OBJ_GRASP = 14;
    public static final byte ST_OBJ_GRASP_ATTACK1 = 15;
    public static final byte ST_OBJ_GRASP_ATTACK2 = 16;
    public static final byte ST_OBJ_GRASP_ATTACK3 = 17;
    public static final byte ST_OBJ_CHUCK = 18;

    public static final byte ST_OBJ_COLLECT = 19;
    public static final byte ST_OBJ_WIN = 20;

    public static final byte ST_OBJ_REST = 21;
    public static final byte ST_OBJ_RISE = 22;
    public static final byte ST_OBJ_STAND_HURT1 = 23;
    public static final byte ST_OBJ_STAND_HURT2 = 24;
    public static final byte ST_OBJ_ARI_HURT2 = 25;
    public static final byte ST_OBJ_STAND_HURT3 = 26;
    public static final byte ST_OBJ_ARI_HURT1 = 27;
    public static final byte ST_OBJ_GRASPED = 28;
    public static final byte ST_OBJ_FIRE_HURT = 29;

    /**
     * Both death states run doDie and share animation action 34 in ACTION_ID_MAP. Entering either
     * one sets wudiTime to 40.
     */
    public static final byte ST_OBJ_DIE1 = 33;
    public static final byte ST_OBJ_DIE2 = 34;

    public static final byte ST_OBJ_MIJI = 36;
    public static final byte ST_OBJ_DRIVE = 37;
    public static final byte ST_OBJ_FUHUO = 38;
    public static final byte ST_OBJ_CHANGE = 39;
    public static final byte ST_OBJ_UP_HORSE = 40;
    public static final byte ST_OBJ_DOWN_HORSE = 41;
    public static final byte ST_OBJ_SKILL4 = 42;
    public static final byte ST_OBJ_SKILL003 = 43;
    public static final byte ST_OBJ_SKILL002 = 44;
    /**
     * Row s holds the animation action for state s, and setAction reads only element 0. Examples:
     * state 11 plays 49, 42 plays 64, 43 plays 11, 44 plays 65, and states 12 and 13 play 13 and
     * 12. Rows 26-28, 30-32 and 35 are empty, so those states have no entry here; setAction itself
     * keeps state 100 out of the lookup.
     */
    public static final short[][] ACTION_ID_MAP = {new short[1], {1}, {2}, {3}, {4},
            {5}, {6}, {7}, {8}, {9}, {10}, {49}, {13}, {12}, {14}, {15}, {16}, {17},
            {18}, {19}, {20}, {21}, {22}, {23}, {24}, {27},
            new short[0], new short[0], new short[0], {31},
            new short[0], new short[0], new short[0], {34},
            {34}, new short[0], {20}, {36}, {37}, {38}, {39},
            {40}, {64}, {11}, {65}};
    public static int dieNumber = 0;
    /**
     * addPoint adds to this score, initProperty zeroes it, and action() grants a life each time it
     * reaches the next multiple of MEEDBASE.
     */
    public static int point = 0;
    /**
     * Number of bonus lives already granted; the next one needs point >= (meedIndex + 1) *
     * MEEDBASE.
     */
    public static int meedIndex = 0;
    /**
     * Holds -1 when idle. Entering WIN, DIE1 or DIE2 sets it to 40, and action() decrements it
     * while it is 0 or more. canBeHurt refuses hits while it is above 0, and paint draws the hero
     * only on negative values or positive even ones.
     */
    public static int wudiTime = -1;
    /**
     * Static selection-mode flag. While it is true, action() skips the state handlers and lets
     * left and right cycle changeIndex while attack confirms. Every setState that passes the MP
     * check clears it.
     */
    public static boolean isSele = false;
    /**
     * Task ids are stored as decimal strings, so contains() compares text; addTask keeps each id
     * once.
     */
    public static Vector vTask = new Vector();
    /**
     * Shared life count. doDie takes one away, each MEEDBASE step of score adds one, and doMiji
     * resets it to 3; initProperty leaves it alone.
     */
    public static int myHeroLives = 3;
    /**
     * Read only while driving. When true, setState and the end of doStandHurt use state 9
     * (RUN_STAND_ATTACK) instead of 2 (RUN).
     */
    public static boolean bRunAndFire = false;
    static boolean isZhan = false;
    static boolean isLian = false;
    /**
     * While this is above 0, readOrder counts it down and returns ORDER_STAND. It reads no keys
     * and does not age partly entered sequences.
     */
    public static int doubleDlay = 0;
    /**
     * MEEDBASE is the score step of a bonus life; HURTBASETIME is what one hit adds to hurtNumber.
     */
    public final int SHOW_HURTNUMBER_BASE = 2;
    public final int MEEDBASE = 60000;
    public final int HURTBASETIME = 20;
    /**
     * Set by driveJeepOn. driveJeepOff only clears bDriveJeep, so this reference stays until the
     * next driveJeepOn.
     */
    private static Animation anim_jeep = null;
    /**
     * Static, so turning it on routes the animation, hitboxes, velocities and painting of every
     * XHero to anim_jeep, and setState then rewrites most requested states.
     */
    private static boolean bDriveJeep = false;

    private static Animation anim_horse = null;
    private static boolean bRideHorse = false;
    /**
     * The direction autoMove2 passes to moveAStepTowards: the chosen dir with 0 and 1 exchanged.
     */
    byte dirAuto;
    public int count = 0;
    /**
     * hurtMidObject can also set this flag, but only hurtEnemyS clears it.
     */
    boolean hitLanded = false;
    /**
     * When non-null and the jeep is off, frames, boxes, velocities and drawing come from
     * CGame.animations[weapon.baseInfo[6]], at the hero's action id plus weapon.getActionIDBase().
     */
    public Goods weapon;
    public boolean skillSoundReady = true;

    /**
     * This tick's order, one of the ORDER_* values. readOrder rewrites it at the start of each
     * action(), and the handlers read it.
     */
    private int order;

    /**
     * updataFaceAndForDir sets this when the requested direction is the exact opposite of
     * baseInfo[15]. doMove and doRun then drop to STAND instead of stepping.
     */
    private boolean haveAthwart = false;

    /**
     * Step in the standing combo. Steps 0, 1 and 2 are states 5, 6 and 7 (5 + attackId), and steps
     * 3 and 4 are SKILL2 and SKILL3. Leaving STAND resets it, and doGraspAttack reuses it to count
     * grab strikes.
     */
    private int attackId = 0;
    /**
     * Counts attack orders that arrive during the current standing attack. setState into ATTACK1-3
     * clears it, and each combo step uses one.
     */
    int attackNumber = 0;
    /**
     * Number of hits in the current chain, shown through GameUI.showSeriesAttackNumber. action()
     * drops it to 0 once more than 1000 ms have passed since time_lastAttack. Hits made from the
     * jeep are not counted.
     */
    public int seriesAttack;
    public long time_lastAttack;
    /**
     * One key sequence per ACTION_INFO row of the same index; finishing it yields that row's
     * ORDER_ID. Row 0 is empty and disabled by INDEX -2. Example: row 5 is key 65 twice and yields
     * 9 (ORDER_RUN_UP); row 10 is key 16 once and yields 19 (ORDER_SKILL1) at the top LEVEL 5.
     * Rows 11-13 are the keys of skill icons 2-4 (CGame.SKILL_KEYS) and yield 29, 30 and 22,
     * which start states 44, 43 and 42 (cooldown slots 1, 2, 3).
     */
    public int[][] ACTION_ORDER = {new int[0], {32}, {128}, {2048}, {8192}, {65, 65}, {4098, 4098}, {260, 260}, {1032, 1032}, {262656}, {16}, {524288}, {2097152}, {4194304}};

    /**
     * Values readOrder writes into order. Orders 1-8 come from held direction keys or ACTION_INFO
     * rows 1-4, and 9-12 come from double presses; the rest come only from completed ACTION_INFO
     * sequences.
     */
    public static final int ORDER_STAND = 0;
    public static final int ORDER_MOVE_UP = 1;
    public static final int ORDER_MOVE_DOWN = 2;
    public static final int ORDER_MOVE_LEFT = 3;
    public static final int ORDER_MOVE_RIGHT = 4;
    public static final int ORDER_MOVE_UP_LEFT = 5;
    public static final int ORDER_MOVE_UP_RIGHT = 6;
    public static final int ORDER_MOVE_DOWN_LEFT = 7;
    public static final int ORDER_MOVE_DOWN_RIGHT = 8;
    public static final int ORDER_RUN_UP = 9;
    public static final int ORDER_RUN_DOWN = 10;
    public static final int ORDER_RUN_LEFT = 11;
    public static final int ORDER_RUN_RIGHT = 12;
    public static final int ORDER_RUN_UP_LEFT = 13;
    public static final int ORDER_RUN_UP_RIGHT = 14;
    public static final int ORDER_RUN_DOWN_LEFT = 15;
    public static final int ORDER_RUN_DOWN_RIGHT = 16;
    public static final int ORDER_JUMP = 17;
    public static final int ORDER_ATTACK = 18;
    public static final int ORDER_SKILL1 = 19;
    public static final int ORDER_SKILL2 = 20;
    public static final int ORDER_SKILL3 = 21;
    public static final int ORDER_SKILL4 = 22;

    public static final int ORDER_UP_ATTACK = 23;
    public static final int ORDER_DOWN_ATTACK = 24;
    public static final int ORDER_LEFT_ATTACK = 25;
    public static final int ORDER_RIGHT_ATTACK = 26;

    /**
     * Orders 29 and 30 fall outside the 19-22 skill cases of the handlers' switches, so doStand,
     * doMove, doRun and doStandAttack test them separately after the switch.
     */
    public static final int ORDER_SKILL002 = 29;
    public static final int ORDER_SKILL003 = 30;

    /**
     * No ACTION_INFO row, as initialised, yields 27 or 28, and readOrder's own key checks produce
     * only 0-12. action() handles both orders before the state dispatch.
     */
    public static final int ORDER_CHANGE = 27;
    public static final int ORDER_UP_DOWN_HORSE = 28;

    // Columns: INDEX, LEVEL, TIME, IS_CONT, ORDER_ID, KEY_DELAY
    public int[][] ACTION_INFO = {
            {-2, -1, 0, 1, 0, 1},
            {0, 2, 0, 1, 5, 1},
            {0, 2, 0, 1, 6, 1},
            {0, 2, 0, 1, 7, 1},
            {0, 2, 0, 1, 8, 1},
            {0, 1, 0, 0, 9, 6},
            {0, 1, 0, 0, 10, 6},
            {0, 1, 0, 0, 11, 6},
            {0, 1, 0, 0, 12, 6},
            {0, 2, 0, 0, 18, 1},
            {0, 5, 0, 0, 19, 5},
            {0, 5, 0, 0, 29, 5},
            {0, 5, 0, 0, 30, 5},
            {0, 5, 0, 0, 22, 5}

    };


    /**
     * Packs hits and ticks together as hits * HURTBASETIME + ticks since the last hit. Example:
     * two hits give 40. After 19 quiet ticks it is 59, and 59 % 20 is 19, so action() records 59 /
     * 20 = 2 in CGame.levelLXNumber if that is higher and restarts at 0.
     */
    public int hurtNumber = 0;
    /**
     * Counts action() calls; every second call adds one point through addMP and restarts the
     * count.
     */
    int recoverCount = 0;
    /**
     * Index in CGame.objList of the enemy being held or thrown, or -1 for none. getCanHurtOneEnemy
     * fills it, and doMove, doGraspAttack, doChuck and hurtBy read it.
     */
    int seleEnemyId = -1;

    /**
     * Both maps start with no rows. Before isCanChange, nextChange, preChange, upChange,
     * isCanHorse, upHorse or downHorse can run, these package fields need a row for
     * CGame.curLevelID.
     */
    public XHero() {
        this.equipChangeMap = new short[0][];
        this.horseChangeMap = new short[0][];

        this.changeIndex = 0;
        this.seleIndex = 0;
        this.onHorse = false;
    }

    /**
     * Example: addTask(7) called twice leaves a single "7" in vTask.
     */
    public static final void addTask(int mid) {
        if (!vTask.contains(String.valueOf(mid))) {
            vTask.addElement(String.valueOf(mid));
        }
    }

    /**
     * True only when asc[1] is 0 and the active animation (jeep, weapon or the hero's own) flags
     * frame asc[0] as an attack frame. With a weapon, the action looked up is the hero's id offset
     * by getActionIDBase.
     */
    public boolean isKeyFrame() {
        boolean result = true;
        boolean isAF;
        if (bDriveJeep) {
            isAF = anim_jeep.isAttackFrame(this.baseInfo[7], this.asc[0]);
            if ((this.asc[1] != 0) || (!isAF)) {
                result = false;
            }
        } else if (this.weapon != null) {
            isAF = CGame.animations[this.weapon.baseInfo[6]].isAttackFrame(this.baseInfo[7] + this.weapon.getActionIDBase(), this.asc[0]);
            if ((this.asc[1] != 0) || (!isAF)) {
                result = false;
            }
        } else {
            result = super.isKeyFrame();
        }
        return result;
    }

    /**
     * Stores the frame's reserve value with setRes before testing it, and accepts only values 1 to
     * 7 with asc[1] at 0. The same reserve later gives the damage bonus (res - 1) * 20, shakes the
     * screen when above 3 and picks the swing sound when the hurt id is 10.
     */
    public boolean isAttackFrame() {
        boolean result = true;
        int res;
        if (bDriveJeep) {
            res = anim_jeep.getAttackFrameReserve(this.baseInfo[7], this.asc[0]);
            setRes(res);
            if ((this.asc[1] != 0) || (res <= 0) || (res >= 8)) {
                result = false;
            }
        } else if (this.weapon != null) {
            res = CGame.animations[this.weapon.baseInfo[6]].getAttackFrameReserve(this.baseInfo[7] + this.weapon.getActionIDBase(), this.asc[0]);
            setRes(res);
            if ((this.asc[1] != 0) || (res <= 0) || (res >= 8)) {
                result = false;
            }
        } else {
            result = super.isAttackFrame();
        }
        return result;
    }

    /**
     * Uses the same source as isKeyFrame: the jeep animation, then the weapon animation at the
     * offset action, then the inherited version.
     */
    public int getAttackFrameMoveDistance() {
        return bDriveJeep ? anim_jeep.getAttackFrameMoveDistance(this.baseInfo[7], this.asc[0]) : this.weapon != null ? CGame.animations[this.weapon.baseInfo[6]].getAttackFrameMoveDistance(this.baseInfo[7] + this.weapon.getActionIDBase(), this.asc[0]) : super.getAttackFrameMoveDistance();
    }

    /**
     * Takes slot 2 of the active animation's box info (getCollisionBox uses slot 1), mirrors it
     * for face 0 and moves it to map coordinates.
     */
    public short[] getAttackBox() {
        short[] boxesInfo;
        if (bDriveJeep) {
            boxesInfo = anim_jeep.getBoxesInfo(2, this.baseInfo[7], this.asc[0]);
            // This test is false only when x entries [0] and [2] are both 0. For face 0 the box
            // flips around the hero: x from 10 to 40 becomes -40 to -10, matching paint, which
            // draws face 0 mirrored.
            if (((boxesInfo[0] != 0) || (boxesInfo[0] != boxesInfo[2])) &&
                    (this.baseInfo[16] == 0)) {
                int temp = boxesInfo[0];
                boxesInfo[0] = (short) -boxesInfo[2];
                boxesInfo[2] = (short) -temp;
            }
            // The offsets become map coordinates using the hero's position in baseInfo[8] and
            // baseInfo[9].
            Tools.translate2MapCoordinate(boxesInfo, this.baseInfo[8], this.baseInfo[9]);
        } else if (this.weapon != null) {
            boxesInfo = CGame.animations[this.weapon.baseInfo[6]].getBoxesInfo(2, this.baseInfo[7] + this.weapon.getActionIDBase(), this.asc[0]);
            if (((boxesInfo[0] != 0) || (boxesInfo[0] != boxesInfo[2])) &&
                    (this.baseInfo[16] == 0)) {
                int temp = boxesInfo[0];
                boxesInfo[0] = (short) -boxesInfo[2];
                boxesInfo[2] = (short) -temp;
            }
            Tools.translate2MapCoordinate(boxesInfo, this.baseInfo[8], this.baseInfo[9]);
        } else {
            boxesInfo = super.getAttackBox();
        }
        return boxesInfo;
    }

    /**
     * Uses the same source choice, mirroring and translation as getAttackBox, but reads box slot
     * 1.
     */
    public short[] getCollisionBox() {
        short[] boxesInfo;
        if (bDriveJeep) {
            boxesInfo = anim_jeep.getBoxesInfo(1, this.baseInfo[7], this.asc[0]);
            if (((boxesInfo[0] != 0) || (boxesInfo[0] != boxesInfo[2])) &&
                    (this.baseInfo[16] == 0)) {
                int temp = boxesInfo[0];
                boxesInfo[0] = (short) -boxesInfo[2];
                boxesInfo[2] = (short) -temp;
            }
            Tools.translate2MapCoordinate(boxesInfo, this.baseInfo[8], this.baseInfo[9]);
        } else if (this.weapon != null) {
            boxesInfo = CGame.animations[this.weapon.baseInfo[6]].getBoxesInfo(1, this.baseInfo[7] + this.weapon.getActionIDBase(), this.asc[0]);
            if (((boxesInfo[0] != 0) || (boxesInfo[0] != boxesInfo[2])) &&
                    (this.baseInfo[16] == 0)) {
                int temp = boxesInfo[0];
                boxesInfo[0] = (short) -boxesInfo[2];
                boxesInfo[2] = (short) -temp;
            }
            Tools.translate2MapCoordinate(boxesInfo, this.baseInfo[8], this.baseInfo[9]);
        } else {
            boxesInfo = super.getCollisionBox();
        }
        return boxesInfo;
    }

    /**
     * Advances asc through the active animation. Unlike the other weapon branches, this one skips
     * the update when the weapon's animation id is 0 or less, the offset action is negative or the
     * animation slot is null.
     */
    public void updateAnimation() {
        if (bDriveJeep) {
            anim_jeep.updateActionSquenceController(this.baseInfo[7], this.asc);
        } else if (this.weapon != null) {
            short animationID = this.weapon.baseInfo[6];
            short actionID = (short) (this.baseInfo[7] + this.weapon.getActionIDBase());
            if ((animationID > 0) && (actionID >= 0)) {
                Animation anim = CGame.animations[animationID];
                if (anim != null) {
                    anim.updateActionSquenceController(actionID, this.asc);
                }
            }
        } else {
            super.updateAnimation();
        }
    }

    /**
     * setState stores this value in property[2] after every state change, so it sets the step
     * speed for the new action.
     */
    public int getActionVX() {
        int actionVX;
        if (bDriveJeep) {
            actionVX = anim_jeep.getActionVX(this.baseInfo[7]);
        } else if (this.weapon != null) {
            Animation anim = CGame.animations[this.weapon.baseInfo[6]];
            actionVX = anim.getActionVX(this.baseInfo[7] + this.weapon.getActionIDBase());
        } else {
            actionVX = super.getActionVX();
        }
        return actionVX;
    }

    /**
     * Uses the same source choice as getActionVX; the vertical value is never mirrored.
     */
    public int getActionVY() {
        int actionVY;
        if (bDriveJeep) {
            actionVY = anim_jeep.getActionVY(this.baseInfo[7]);
        } else if (this.weapon != null) {
            Animation anim = CGame.animations[this.weapon.baseInfo[6]];
            actionVY = anim.getActionVY(this.baseInfo[7] + this.weapon.getActionIDBase());
        } else {
            actionVY = super.getActionVY();
        }
        return actionVY;
    }

    /**
     * In the jeep and weapon branches, the horizontal acceleration is negated for face 0 so it
     * follows the mirrored drawing; the inherited branch is used as it is.
     */
    public int getActionAX() {
        int actionAX;
        if (bDriveJeep) {
            actionAX = anim_jeep.getActionAX(this.baseInfo[7]);
            if (this.baseInfo[16] == 0) {
                actionAX = -actionAX;
            }
        } else if (this.weapon != null) {
            Animation anim = CGame.animations[this.weapon.baseInfo[6]];
            actionAX = anim.getActionAX(this.baseInfo[7] + this.weapon.getActionIDBase());
            if (this.baseInfo[16] == 0) {
                actionAX = -actionAX;
            }
        } else {
            actionAX = super.getActionAX();
        }
        return actionAX;
    }

    public int getActionAY() {
        int actionAY;
        if (bDriveJeep) {
            actionAY = anim_jeep.getActionAY(this.baseInfo[7]);
        } else if (this.weapon != null) {
            Animation anim = CGame.animations[this.weapon.baseInfo[6]];
            actionAY = anim.getActionAY(this.baseInfo[7] + this.weapon.getActionIDBase());
        } else {
            actionAY = super.getActionAY();
        }
        return actionAY;
    }

    /**
     * Its last branch reads the hero's own animation directly instead of calling the inherited
     * method. Callers treat hurt id 10 as a sound-only frame, give 2 and 3 special enemy states in
     * hurtEnemyS, and otherwise add 13 to get the enemy state.
     */
    public final int getAttackFrameHurtID() {
        int id;
        if (bDriveJeep) {
            id = anim_jeep.getAttackFrameHurtID(this.baseInfo[7], this.asc[0]);
        } else if (this.weapon != null) {
            Animation anim = CGame.animations[this.weapon.baseInfo[6]];
            id = anim.getAttackFrameHurtID(this.baseInfo[7] + this.weapon.getActionIDBase(), this.asc[0]);
        } else {
            id = CGame.animations[this.baseInfo[6]].getAttackFrameHurtID(this.baseInfo[7], this.asc[0]);
        }
        return id;
    }

    /**
     * Makes a new property array of PRO_LENGTH entries. It also resets the static
     * score, bonus-life index and wudiTime, which every XHero shares.
     */
    public void initProperty() {
        meedIndex = 0;
        this.property = new short[PRO_LENGTH];
        this.for_dir = this.baseInfo[15];
        this.nextFace = this.baseInfo[16];



        // Each pair starts full: doDie copies [5] back into [4] on revival, doFH refills [6] from
        // [7], and action() refuses a change while [6] is below [7].
        this.property[8] = this.baseInfo[22];
        this.property[5] = 2000;
        this.property[4] = 2000;
        this.property[7] = 1000;
        this.property[6] = 1000;
        this.property[21] = this.baseInfo[24];
        point = 0;
        wudiTime = -1;

        // Clears the change selection and horse state, so a new start uses map entry 0.
        this.seleIndex = 0;
        this.changeIndex = 0;
        this.onHorse = false;



        // Nine identical controls are added. Slot 8 of cartoonControl is the one that action(),
        // setState and paint use for the effect tied to isWater.
        addCartoonControl(CGame.systemFaceAniID, (short) 31, 450, 35, 0, 0, false, (byte) 0, 100);

        addCartoonControl(CGame.systemFaceAniID, (short) 31, 450, 35, 0, 0, false, (byte) 0, 100);
        addCartoonControl(CGame.systemFaceAniID, (short) 31, 450, 35, 0, 0, false, (byte) 0, 100);
        addCartoonControl(CGame.systemFaceAniID, (short) 31, 450, 35, 0, 0, false, (byte) 0, 100);
        addCartoonControl(CGame.systemFaceAniID, (short) 31, 450, 35, 0, 0, false, (byte) 0, 100);
        addCartoonControl(CGame.systemFaceAniID, (short) 31, 450, 35, 0, 0, false, (byte) 0, 100);
        addCartoonControl(CGame.systemFaceAniID, (short) 31, 450, 35, 0, 0, false, (byte) 0, 100);
        addCartoonControl(CGame.systemFaceAniID, (short) 31, 450, 35, 0, 0, false, (byte) 0, 100);
        addCartoonControl(CGame.systemFaceAniID, (short) 31, 450, 35, 0, 0, false, (byte) 0, 100);





        // While the jeep is active the hero starts running; setState turns ST_OBJ_RUN into 2 or 9
        // depending on bRunAndFire.
        if (bDriveJeep) {
            setState(ST_OBJ_RUN);
        }
    }

    /**
     * Picks the animation action for the state in baseInfo[3]. Off the jeep it reads ACTION_ID_MAP
     * and skips state 100, whose handler is doAutoMove.
     */
    public void setAction() {
        if (bDriveJeep) {
            // Jeep animation actions are 1 for states 0 and 2, 2 for state 9 and 3 for state 23;
            // any other state leaves the action unchanged. While driving, setState only ever
            // stores 2, 9 or 23.
            switch (this.baseInfo[3]) {
                case ST_OBJ_STAND:
                    setAnimationAction((short) 1);
                    break;
                case ST_OBJ_MOVE:
                    break;
                case ST_OBJ_RUN:
                    setAnimationAction((short) 1);
                    break;
                case ST_OBJ_RUN_STAND_ATTACK:
                    setAnimationAction((short) 2);
                    break;
                case ST_OBJ_STAND_HURT1:
                    setAnimationAction((short) 3);
                    break;
                case ST_OBJ_STAND_HURT2:
                    break;
                case ST_OBJ_ARI_HURT2:
                    break;
                case ST_OBJ_STAND_HURT3:
                    break;
                case ST_OBJ_ARI_HURT1:
                    break;
                case ST_OBJ_GRASPED:
                    break;
                case ST_OBJ_FIRE_HURT:
                    break;
                case ST_OBJ_JUMP:
                case ST_OBJ_RUN_JUMP:
                case ST_OBJ_STAND_ATTACK1:
                case ST_OBJ_STAND_ATTACK2:
                case ST_OBJ_STAND_ATTACK3:
                case ST_OBJ_STAND_JUMP_ATTACK:
                case ST_OBJ_RUN_JUMP_ATTACK:
                case ST_OBJ_SKILL1:
                case ST_OBJ_SKILL2:
                case ST_OBJ_SKILL3:
                case ST_OBJ_GRASP:
                case ST_OBJ_GRASP_ATTACK1:
                case ST_OBJ_GRASP_ATTACK2:
                case ST_OBJ_GRASP_ATTACK3:
                case ST_OBJ_CHUCK:
                case ST_OBJ_COLLECT:
                case ST_OBJ_WIN:
                case ST_OBJ_REST:
                case ST_OBJ_RISE:
                default:
            }
        } else if (this.baseInfo[3] != 100) {
            super.setAnimationAction(ACTION_ID_MAP[this.baseInfo[3]][0]);
        }
    }

    /**
     * Runs one tick for the hero and always returns false. The steps keep a fixed order because
     * later ones read what earlier ones set: readOrder fills order before updataFaceAndForDir and
     * the handlers use it, and the state handler runs last so its setState calls see this tick's
     * counters.
     */
    public boolean action() {
        recoverMP();
        // Each skill cooldown counter drops by one per tick and stops at 0.
        for (int i = 0; i < CGame.curCollTime.length; i++) {
            if (CGame.curCollTime[i] > 0) {
                CGame.curCollTime[i] = ((short) (CGame.curCollTime[i] - 1));
            }
        }
        // Example: hits at 0 ms and 800 ms leave the chain at 2. If no further hit comes by just
        // after 1800 ms, it returns to 0 and the display is updated.
        if ((this.seriesAttack > 0) && (System.currentTimeMillis() - this.time_lastAttack > 1000L)) {
            this.seriesAttack = 0;
            GameUI.showSeriesAttackNumber(this.seriesAttack);
        }
        readOrder();

        updataFaceAndForDir();

        // The tick count pauses in state 20 (WIN) and while SLEEP2_OPEN is set.
        if ((this.baseInfo[3] != 20) && (!SLEEP2_OPEN)) {
            this.hurtNumber += 1;
        }
        // A full HURTBASETIME - 1 ticks without a hit closes the chain (see hurtNumber).
        if (this.hurtNumber % HURTBASETIME == HURTBASETIME - 1) {
            if (this.hurtNumber / HURTBASETIME > CGame.levelLXNumber) {
                CGame.levelLXNumber = this.hurtNumber / HURTBASETIME;
            }
            this.hurtNumber = 0;
        }


        // Grants a bonus life, but only once isActionOver is true. Example: point 125000 with
        // meedIndex 0 passes 60000, gives a life and sets meedIndex to 1; the next tick passes
        // 120000 and gives another, while 180000 is not reached. A tick that grants a life skips
        // everything else in action().
        if ((point >= (meedIndex + 1) * MEEDBASE) && (isActionOver())) {
            myHeroLives += 1;
            meedIndex += 1;
            CGame.intGetMessage(1, ":1", 16579514, 6369797);
        } else {
            // Key frames apply their attack move through moveAttackDistance before the state
            // handler runs.
            if (isKeyFrame()) {
                moveAttackDistance();
            }
            // Counts down to -1 and then stays there; see wudiTime.
            if (wudiTime >= 0) {
                wudiTime -= 1;
            }
            // A change needs more than one option for this level and property[6] at least equal to
            // property[7]; messages 6 and 8 report the two refusals. Entering selection moves
            // changeIndex one step on, so with three options the highlight goes from 0 to 1.
            if (this.order == ORDER_CHANGE)
                if (isCanChange()) {
                    if (this.property[6] < this.property[7]) {
                        CGame.intGetMessage(8, "", 16579514, 6369797);
                    } else {
                        isSele = true;

                        nextChange();
                    }
                } else CGame.intGetMessage(6, "", 16579514, 6369797);
            // Skipped while selecting. Mounting swaps the animation id with upHorse before
            // entering UP_HORSE; dismounting swaps it back in doDownhorse only after the
            // DOWN_HORSE action ends. Returning here skips this tick's state dispatch.
            if ((!isSele) && (this.order == ORDER_UP_DOWN_HORSE)) {
                if (isCanHorse()) {
                    if (this.onHorse) {
                        setState(ST_OBJ_DOWN_HORSE);
                        return false;
                    }
                    upHorse();
                    setState(ST_OBJ_UP_HORSE);
                    return false;
                }
                CGame.intGetMessage(5, "", 16579514, 6369797);
            }
            // Selection mode replaces the state handler. Left orders step back through the options
            // and right orders step forward; attack either applies a different option or leaves
            // selection when the highlighted one is already applied.
            if (isSele) {
                if ((this.order == ORDER_MOVE_LEFT) || (this.order == ORDER_RUN_LEFT)) {
                    preChange();
                }
                if ((this.order == ORDER_MOVE_RIGHT) || (this.order == ORDER_RUN_RIGHT)) {
                    nextChange();
                }
                if (this.order == ORDER_ATTACK) {
                    // upChange first copies changeIndex into seleIndex, so setState's reset of
                    // changeIndex from seleIndex keeps the new choice. A change spends all of
                    // property[6] and leaves the horse.
                    if (upChange()) {
                        this.property[6] = 0;
                        setState(ST_OBJ_CHANGE);
                        this.onHorse = false;
                    } else {
                        isSele = false;
                    }
                }
            } else {


                // Runs the handler for the state in baseInfo[3]; a state with no handler here does
                // nothing this tick.
                switch (this.baseInfo[3]) {
                    case ST_OBJ_STAND:
                        doStand();
                        break;
                    case ST_OBJ_MOVE:
                        doMove();
                        break;
                    case ST_OBJ_RUN:
                        doRun();
                        break;
                    case ST_OBJ_JUMP:
                        break;
                    case ST_OBJ_RUN_JUMP:
                        break;
                    case ST_OBJ_STAND_ATTACK1:
                    case ST_OBJ_STAND_ATTACK2:
                    case ST_OBJ_STAND_ATTACK3:
                    // SKILL2 and SKILL3 share doStandAttack because the standing combo continues
                    // into them at attackId 3 and 4.
                    case ST_OBJ_SKILL2:
                    case ST_OBJ_SKILL3:
                        doStandAttack();
                        break;
                    case ST_OBJ_STAND_JUMP_ATTACK:
                        break;
                    case ST_OBJ_RUN_STAND_ATTACK:
                        doRunStandAttack();
                        break;
                    case ST_OBJ_RUN_JUMP_ATTACK:
                        break;
                    case ST_OBJ_SKILL1:
                        doSkill1();
                        break;
                    case ST_OBJ_GRASP:
                        doGrasp();
                        break;
                    case ST_OBJ_GRASP_ATTACK1:
                        break;
                    case ST_OBJ_GRASP_ATTACK2:
                        break;
                    case ST_OBJ_GRASP_ATTACK3:
                        break;
                    case ST_OBJ_CHUCK:
                        doChuck();
                        break;
                    case ST_OBJ_COLLECT:
                        doCollect();
                        break;
                    case ST_OBJ_WIN:
                        doWin();
                        break;
                    case ST_OBJ_REST:
                        doRest();
                        break;
                    case ST_OBJ_RISE:
                        doRise();
                        break;
                    case ST_OBJ_STAND_HURT1:
                    case ST_OBJ_STAND_HURT2:
                        doStandHurt();
                        break;
                    case ST_OBJ_ARI_HURT2:
                        doAriHurt();
                        break;
                    case ST_OBJ_STAND_HURT3:
                        break;
                    case ST_OBJ_ARI_HURT1:
                        break;
                    case ST_OBJ_GRASPED:
                        break;
                    case ST_OBJ_FIRE_HURT:
                        doFireHurt();
                        break;
                    case 30:
                        break;
                    case 31:
                        break;
                    case 32:
                        break;
                    case ST_OBJ_DIE1:
                    case ST_OBJ_DIE2:
                        doDie();
                        break;
                    case 35:
                        break;
                    case ST_OBJ_MIJI:
                        doMiji();
                        break;
                    case ST_OBJ_DRIVE:
                        doDrive();
                        break;
                    case ST_OBJ_FUHUO:
                        doFH();
                        break;
                    case ST_OBJ_CHANGE:
                        doChange();
                        break;
                    case ST_OBJ_UP_HORSE:
                        doUphorse();
                        break;
                    case ST_OBJ_DOWN_HORSE:
                        doDownhorse();
                        break;
                    case ST_OBJ_SKILL4:
                        doSkill4();
                        break;
                    case ST_OBJ_SKILL003:
                        doSkill3();
                        break;
                    case ST_OBJ_SKILL002:
                        doSkill2();
                        break;
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                    default:
                        break;
                    // The scripted walk toward autoMoveEndX and autoMoveEndY; see autoMove2.
                    case 100:
                        doAutoMove();
                        break;
                }


                // On a key frame that landed no hit, asc[1] is advanced by getAttackFrameSkipNum.
                // Any non-zero asc[1] makes both isKeyFrame and isAttackFrame return false.
                if ((isKeyFrame()) && (!this.hitLanded)) {
                    asc[1] = ((short) (asc[1] + getAttackFrameSkipNum()));
                }
                // A value of 3 in layer 2 under the hero sets isWater. isShowWater makes the slot
                // 8 cartoon start only on the tick the hero enters such a cell; leaving clears
                // both flags and passes 0 instead of -1 as the last argument.
                if (CGame.curMap.getLayerData((byte) 2, this.baseInfo[8], this.baseInfo[9]) == 3) {
                    if (!this.isShowWater) {
                        this.isWater = true;
                        this.isShowWater = true;
                        updataCartoonControl(8, CGame.systemFaceAniID, (short) 6, this.baseInfo[8], this.baseInfo[9], false, (byte) -1);
                    }
                } else {
                    this.isWater = false;
                    this.isShowWater = false;
                    updataCartoonControl(8, CGame.systemFaceAniID, (short) 6, this.baseInfo[8], this.baseInfo[9], false, (byte) 0);
                }
            }
        }
        return false;
    }


    /**
     * Idle handler: turns orders into MOVE, RUN, JUMP, attack or skill states. On the jeep only
     * orders 1 and 2 act, as a step in direction 2 or 3 with arguments 0 and 1.
     */
    public void doStand() {
        if (bDriveJeep) {
            switch (this.order) {
                case 1:
                    moveAStepTowards(2, 0, 1);
                    break;
                case 2:
                    moveAStepTowards(3, 0, 1);
            }
        } else {
            switch (this.order) {
                case 0:
                    // setState zeroes logicRunTime, so REST begins on the 41st idle tick in a row.
                    this.logicRunTime += 1;
                    if (this.logicRunTime > 40) {
                        setState(ST_OBJ_REST);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    // Turns first only when the requested direction differs, then enters MOVE; the
                    // step itself happens in doMove.
                    if (this.baseInfo[15] != this.for_dir) {
                        setFace();
                        setDri();
                    }
                    setState(ST_OBJ_MOVE);
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    setState(ST_OBJ_RUN);
                    break;
                case 17:
                    setState(ST_OBJ_JUMP);
                    break;
                case 18:
                    // Attack first tries a pickup. The first goodsTable entry that canBePickup
                    // accepts is picked up, credited to CGame.curHero, and the hero enters
                    // COLLECT; if none qualifies, ATTACK1 starts.
                    boolean haveGoods = false;
                    for (int i = 0; i < CGame.pGoods; i++) {
                        Goods goods = (Goods) CGame.getObject(CGame.goodsTable[i]);
                        if ((goods != null) && (goods.canBePickup(this))) {
                            goods.pickup(CGame.curHero);
                            haveGoods = true;
                            break;
                        }
                    }
                    if (!haveGoods) {
                        setState(ST_OBJ_STAND_ATTACK1);
                    } else {
                        setState(ST_OBJ_COLLECT);
                    }
                    break;
                case 19:
                    setState(ST_OBJ_SKILL1);
                    break;
                case 20:
                    setState(ST_OBJ_SKILL2);
                    break;
                case 21:
                    setState(ST_OBJ_SKILL3);
                    break;
                case 22:
                    setState(ST_OBJ_SKILL4);
                    break;
            }

            // Orders 29 and 30 are tested here because the switch above has no case for them.
            if (this.order == ORDER_SKILL002) {
                setState(ST_OBJ_SKILL002);
            }
            if (this.order == ORDER_SKILL003) {
                setState(ST_OBJ_SKILL003);
            }
        }
    }

    /**
     * Walking handler. On a key frame with no enemy held, it grabs an enemy whose collision box
     * meets the attack box. Otherwise a reversed direction stops the hero, and other orders move
     * it or change state as in doStand.
     */
    public void doMove() {
        if ((isKeyFrame()) && (this.seleEnemyId == -1) && (getCanHurtOneEnemy(0))) {
            CGame.objList[this.seleEnemyId].nextFace = getOppositeFace(this.baseInfo[16]);


            CGame.objList[this.seleEnemyId].setState((short) 10);
            if (this.baseInfo[16] == 0) {
                // The grabbed enemy is set to state 10, turned to face the hero and placed at the
                // hero's x - 1 for face 0 or x + 1 for face 1, one unit higher. seleEnemyId stays
                // set because setState(GRASP) does not clear it.
                CGame.objList[this.seleEnemyId].baseInfo[8] = ((short) (this.baseInfo[8] - 1));
            } else {
                CGame.objList[this.seleEnemyId].baseInfo[8] = ((short) (this.baseInfo[8] + 1));
            }
            CGame.objList[this.seleEnemyId].baseInfo[9] = ((short) (this.baseInfo[9] - 1));
            setState(ST_OBJ_GRASP);
        } else if (this.haveAthwart) {
            setState(ST_OBJ_STAND);
        } else {
            switch (this.order) {
                case 0:
                    setState(ST_OBJ_STAND);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (this.baseInfo[15] != this.for_dir) {
                        setFace();
                        setDri();
                    }
                    moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                    break;
                // Run orders keep the hero in MOVE without taking a step this tick.
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    break;
                case 17:
                    setState(ST_OBJ_JUMP);
                    break;
                case 18:
                    boolean haveGoods = false;
                    for (int i = 0; i < CGame.pGoods; i++) {
                        Goods goods = (Goods) CGame.getObject(CGame.goodsTable[i]);
                        if ((goods != null) && (goods.canBePickup(this))) {
                            goods.pickup(CGame.curHero);
                            haveGoods = true;
                            break;
                        }
                    }
                    if (!haveGoods) {
                        setState(ST_OBJ_STAND_ATTACK1);
                    } else {
                        setState(ST_OBJ_COLLECT);
                    }
                    break;
                case 19:
                    setState(ST_OBJ_SKILL1);
                    break;
                case 20:
                    setState(ST_OBJ_SKILL2);
                    break;
                case 21:
                    setState(ST_OBJ_SKILL3);
                    break;
                case 22:
                    setState(ST_OBJ_SKILL4);
                    break;
            }

            if (this.order == ORDER_SKILL002) {
                setState(ST_OBJ_SKILL002);
            }
            if (this.order == ORDER_SKILL003) {
                setState(ST_OBJ_SKILL003);
            }
        }
    }

    /**
     * Running handler. hurtEnemyS runs first on every tick, so attack frames of the run action can
     * hit. With no input the run continues in the same direction; only a reversed direction, jump,
     * attack or skill ends it.
     */
    public void doRun() {
        hurtEnemyS();
        if (bDriveJeep) {
            // On the jeep, direction orders add a step of half the speed on each axis using
            // direction -1; with property[2] at 12 that step is 6. Every tick also takes the
            // full-speed step in direction 0 below.
            switch (this.order) {
                case 1:
                    moveAStepTowards(-1, 0, -this.property[2] / 2);
                    break;
                case 2:
                    moveAStepTowards(-1, 0, this.property[2] / 2);
                    break;
                case 3:
                    moveAStepTowards(-1, -this.property[2] / 2, 0);
                    break;
                case 4:
                    moveAStepTowards(-1, this.property[2] / 2, 0);
                    break;
                case 5:
                    moveAStepTowards(-1, -this.property[2] / 2, -this.property[2] / 2);
                    break;
                case 6:
                    moveAStepTowards(-1, this.property[2] / 2, -this.property[2] / 2);
                    break;
                case 7:
                    moveAStepTowards(-1, -this.property[2] / 2, this.property[2] / 2);
                    break;
                case 8:
                    moveAStepTowards(-1, this.property[2] / 2, this.property[2] / 2);
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
            }
            moveAStepTowards(0, this.property[2], this.property[2]);
        } else if (this.haveAthwart) {
            setState(ST_OBJ_STAND);
        } else {
            switch (this.order) {
                case 0:


                    moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (this.baseInfo[15] != this.for_dir) {
                        setFace();
                        setDri();
                    }
                    moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    if (this.baseInfo[15] != this.for_dir) {
                        setFace();
                        setDri();
                    }
                    moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                    break;
                case 17:
                    setState(ST_OBJ_RUN_JUMP);
                    break;
                case 18:
                    setState(ST_OBJ_RUN_STAND_ATTACK);
                    this.count = 0;
                    break;
                case 19:
                    setState(ST_OBJ_SKILL1);
                    break;
                case 20:
                    setState(ST_OBJ_SKILL2);
                    break;
                case 21:
                    setState(ST_OBJ_SKILL3);
                    break;
                case 22:
                    setState(ST_OBJ_SKILL4);
                    break;
            }

            if (this.order == ORDER_SKILL002) {
                setState(ST_OBJ_SKILL002);
            }
            if (this.order == ORDER_SKILL003) {
                setState(ST_OBJ_SKILL003);
            }
        }
    }

    /**
     * Jump handler. Left orders (3, 11, 25) and right orders (4, 12, 26) on a key frame turn the
     * hero that way and go to SKILL3. Attack on a key frame goes to STAND_JUMP_ATTACK, and other
     * directions keep the hero moving until the action ends.
     */
    public void doJump() {
        switch (this.order) {
            case 0:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
                if (isActionOver()) {
                    setState(ST_OBJ_MOVE);
                }
                if (this.baseInfo[15] != this.for_dir) {
                    setFace();
                    setDri();
                }
                moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                break;
            // for_dir 1 with face 0, and for_dir 0 with face 1, match what updataFaceAndForDir
            // gives the LEFT and RIGHT orders.
            case 3:
            case 11:
            case 25:
                if (isKeyFrame()) {
                    this.nextFace = 0;
                    this.for_dir = 1;
                    setFace();
                    setDri();
                    setState(ST_OBJ_SKILL3);
                }
                break;
            case 4:
            case 12:
            case 26:
                if (isKeyFrame()) {
                    this.nextFace = 1;
                    this.for_dir = 0;
                    setFace();
                    setDri();
                    setState(ST_OBJ_SKILL3);
                }
                break;
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
                if (isActionOver()) {
                    setState(ST_OBJ_RUN);
                }
                if (this.baseInfo[15] != this.for_dir) {
                    setFace();
                    setDri();
                }
                moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                break;
            case 17:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 18:
                if (isKeyFrame()) {
                    this.for_dir = getDirWithFace(this.baseInfo[16]);
                    setDri();
                    setState(ST_OBJ_STAND_JUMP_ATTACK);
                }
                break;
            case 19:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 20:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 21:
                setState(ST_OBJ_SKILL3);
        }
    }

    /**
     * Follows the doJump pattern after a running jump: the hero keeps stepping while the action
     * lasts, and attack on a key frame turns into RUN_JUMP_ATTACK.
     */
    public void doRunJump() {
        switch (this.order) {
            case 0:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (isActionOver()) {
                    setState(ST_OBJ_RUN);
                }
                moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (isActionOver()) {
                    setState(ST_OBJ_RUN);
                }
                moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                break;
            case 17:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 18:
                if (isKeyFrame()) {
                    this.for_dir = getDirWithFace(this.baseInfo[16]);
                    setDri();
                    setState(ST_OBJ_RUN_JUMP_ATTACK);
                }
                break;
            case 19:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 20:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 21:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
        }
    }

    /**
     * Shared by ATTACK1-3, SKILL2 and SKILL3. On a key frame it either plays a swing sound (hurt
     * id 10) or deals damage. Damage goes through hurtEnemyS when unarmed or when
     * weapon.property[13] is negative, and otherwise through weapon.attack on attack frames. The
     * order then decides how the combo goes on.
     */
    public void doStandAttack() {
        if (isKeyFrame()) {
            if (getAttackFrameHurtID() == 10) {
                int res = CGame.animations[this.baseInfo[6]].getAttackFrameReserve(this.baseInfo[7], this.asc[0]);
                if (res == 1) {
                    CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK1);
                } else if (res == 2) {
                    CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK2);
                } else if (res == 3) {
                    CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK3);
                } else if (res == 4) {
                    CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK4);
                } else if (res == 5) {
                    CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK5);
                }
            } else {
                if ((this.weapon == null) || (this.weapon.property[13] < 0)) {
                    hurtEnemyS();
                } else if ((this.weapon != null) && (isAttackFrame())) {
                    switch (this.weapon.baseInfo[37]) {
                        case 1:
                        case 2:
                        default:
                            // weapon.attack receives the facing as a flag, the attack box's first
                            // x, the hero's y, and the distance from the hero's y to box entry
                            // [1]. Every value of weapon.baseInfo[37] reaches this same call.
                            int x = getAttackBox()[0];
                            int y = getAttackBox()[1];
                            this.weapon.attack(this.baseInfo[16] == 0, x, this.baseInfo[9], Math.abs(y - this.baseInfo[9]));
                    }

                }

                this.for_dir = getDirWithFace(this.baseInfo[16]);
                setDri();
            }
        }
        switch (this.order) {
            // With no input, a finished attack continues only if it landed and an attack order
            // came during it. setState into 6 and 7 clears attackNumber, so each step needs a
            // fresh press. attackId 1 leads to state 6, 2 to 7, 3 to SKILL2 (12) and 4 to SKILL3
            // (13); none of these is charged MP.
            case 0:
                if (isActionOver()) {
                    if ((!this.hitLanded) || (this.attackNumber <= 0)) {
                        setState(ST_OBJ_STAND);
                    } else {
                        this.attackNumber -= 1;
                        this.attackId += 1;
                        if (this.attackId <= 2) {
                            setState((short) (5 + this.attackId));
                        } else if (this.attackId == 3) {
                            setState(ST_OBJ_SKILL2);
                        }
                        if (this.attackId == 4) {
                            setState(ST_OBJ_SKILL3);
                        }
                        // Past 4 the id wraps to 0 without a state change.
                        if (this.attackId > 4) {
                            this.attackId = 0;
                        }
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (isActionOver()) {
                    setState(ST_OBJ_MOVE);
                }
                if (this.baseInfo[15] != this.for_dir) {
                    setFace();
                    setDri();
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (isActionOver()) {
                    setState(ST_OBJ_RUN);
                }
                if (this.baseInfo[15] != this.for_dir) {
                    setFace();
                    setDri();
                }
                break;
            case 17:
                setState(ST_OBJ_JUMP);
                break;
            // Each tick with order 18 adds one queued attack. When the action ends, a landed hit
            // advances attackId, a miss restarts it at 0, and ids above 2 wrap. This path
            // therefore cycles through states 5, 6, 7 and back to 5, and never reaches the skills.
            case 18:
                this.attackNumber += 1;
                if (isActionOver()) {
                    if ((!this.hitLanded) || (this.attackNumber <= 0)) {
                        this.attackId = 0;
                    } else {
                        this.attackNumber -= 1;
                        this.attackId += 1;
                    }
                    if (this.attackId > 2) {
                        this.attackId = 0;
                        setState((short) (5 + this.attackId));
                    } else {
                        setState((short) (5 + this.attackId));
                    }
                }
                break;
            case 19:
                setState(ST_OBJ_SKILL1);
                break;
            case 20:
                setState(ST_OBJ_SKILL2);
                break;
            case 21:
                setState(ST_OBJ_SKILL3);
                break;
            case 22:
                setState(ST_OBJ_SKILL4);
            // SKILL4 falls through into the empty cases. Orders 28 and 29 do nothing in this
            // switch; 29 is handled below.
            case 28:
            case 29:
        }

        if (this.order == ORDER_SKILL002) {
            setState(ST_OBJ_SKILL002);
        }
        if (this.order == ORDER_SKILL003) {
            setState(ST_OBJ_SKILL003);
        }
    }

    /**
     * hurtEnemyS runs every tick, and the order only picks the state to take once the action ends.
     */
    public void doStandJumpAttack() {
        hurtEnemyS();
        switch (this.order) {
            case 0:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (isActionOver()) {
                    setState(ST_OBJ_MOVE);
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (isActionOver()) {
                    setState(ST_OBJ_RUN);
                }
                break;
            case 17:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 18:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 19:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 20:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 21:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
        }

    }

    /**
     * Running attack: on a hurt-id-10 frame it plays a sound instead of dealing damage, with
     * reserve 6 giving SOUND_SKILL1. It keeps moving while the action lasts, then returns to RUN
     * for direction orders and to STAND otherwise.
     */
    public void doRunStandAttack() {
        if (getAttackFrameHurtID() == 10) {
            int res = CGame.animations[this.baseInfo[6]].getAttackFrameReserve(this.baseInfo[7], this.asc[0]);
            if (res == 1) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK1);
            } else if (res == 2) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK2);
            } else if (res == 3) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK3);
            } else if (res == 4) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK4);
            } else if (res == 5) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK5);
            } else if (res == 6) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_SKILL1);
            }
        } else {
            hurtEnemyS();
        }
        // Jeep movement as in doRun. Order 8 falls through into the empty cases, which changes
        // nothing.
        if (bDriveJeep) {
            switch (this.order) {
                case 1:
                    moveAStepTowards(-1, 0, -this.property[2] / 2);
                    break;
                case 2:
                    moveAStepTowards(-1, 0, this.property[2] / 2);
                    break;
                case 3:
                    moveAStepTowards(-1, -this.property[2] / 2, 0);
                    break;
                case 4:
                    moveAStepTowards(-1, this.property[2] / 2, 0);
                    break;
                case 5:
                    moveAStepTowards(-1, -this.property[2] / 2, -this.property[2] / 2);
                    break;
                case 6:
                    moveAStepTowards(-1, this.property[2] / 2, -this.property[2] / 2);
                    break;
                case 7:
                    moveAStepTowards(-1, -this.property[2] / 2, this.property[2] / 2);
                    break;
                case 8:
                    moveAStepTowards(-1, this.property[2] / 2, this.property[2] / 2);
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
            }
            moveAStepTowards(0, this.property[2], this.property[2]);
        } else {
            switch (this.order) {
                case 0:
                    if (isActionOver()) {
                        setState(ST_OBJ_STAND);
                    }
                    moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (isActionOver()) {
                        setState(ST_OBJ_RUN);
                    }
                    if (this.baseInfo[15] != this.for_dir) {
                        setFace();
                        setDri();
                    }
                    moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    if (isActionOver()) {
                        setState(ST_OBJ_RUN);
                    }
                    if (this.baseInfo[15] != this.for_dir) {
                        setFace();
                        setDri();
                    }
                    moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                    break;
                case 17:
                    if (isActionOver()) {
                        setState(ST_OBJ_STAND);
                    }
                    break;
                case 18:
                    if (isActionOver()) {
                        setState(ST_OBJ_STAND);
                    }
                    break;
                case 19:
                    if (isActionOver()) {
                        setState(ST_OBJ_STAND);
                    }
                    break;
                case 20:
                    if (isActionOver()) {
                        setState(ST_OBJ_STAND);
                    }
                    break;
                case 21:
                    if (isActionOver()) {
                        setState(ST_OBJ_STAND);
                    }
                    break;
            }
        }
    }

    /**
     * Like doStandJumpAttack, but also takes a step along baseInfo[15] on each tick.
     */
    public void doRunJumpAttack() {
        hurtEnemyS();
        switch (this.order) {
            case 0:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (isActionOver()) {
                    setState(ST_OBJ_RUN);
                }
                moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (isActionOver()) {
                    setState(ST_OBJ_RUN);
                }
                moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
                break;
            case 17:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 18:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 19:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 20:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
            case 21:
                if (isActionOver()) {
                    setState(ST_OBJ_STAND);
                }
                break;
        }
    }

    /**
     * Runs state 11, for which setState charged MP on entry. Direction orders only turn the hero,
     * and the step each tick uses property[2], the VX of the skill action.
     */
    public void doSkill1() {
        this.logicRunTime += 1;
        switch (this.order) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (this.baseInfo[15] != this.for_dir) {
                    setFace();
                    setDri();
                }
                break;
            case 0:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
        }

        // Frames with hurt id 10 only play a sound chosen by reserve values 1-6. Other frames go
        // through hurtEnemyS, which acts only on key attack frames.
        if (getAttackFrameHurtID() == 10) {
            int res = CGame.animations[this.baseInfo[6]].getAttackFrameReserve(this.baseInfo[7], this.asc[0]);
            if (res == 1) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK1);
            } else if (res == 2) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK2);
            } else if (res == 3) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK3);
            } else if (res == 4) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK4);
            } else if (res == 5) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK5);
            } else if (res == 6) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_SKILL1);
            }
        } else {
            hurtEnemyS();
        }
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
        }
        moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
    }

    /**
     * skillSoundReady makes the opening sound play once per cast; it re-arms when the action ends.
     */
    public void doSkill2() {
        if (this.skillSoundReady) {
            CGame.soundInstance.PlaySound(SoundID.SOUND_SKILL1);
            this.skillSoundReady = false;
        }
        if (isActionOver()) {
            this.skillSoundReady = true;
        }
        this.logicRunTime += 1;
        switch (this.order) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (this.baseInfo[15] != this.for_dir) {
                    setFace();
                    setDri();
                }
                break;
            case 0:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
        }

        if (getAttackFrameHurtID() == 10) {
            int res = CGame.animations[this.baseInfo[6]].getAttackFrameReserve(this.baseInfo[7], this.asc[0]);
            if (res == 1) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK1);
            } else if (res == 2) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK2);
            } else if (res == 3) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK3);
            } else if (res == 4) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK4);
            } else if (res == 5) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK5);
            } else if (res == 6) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_SKILL1);
            }
        } else {
            hurtEnemyS();
        }
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
        }
        moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
    }

    /**
     * Runs state 43 (ST_OBJ_SKILL003) and opens with SOUND_SKILL2; otherwise it matches doSkill2,
     * which runs state 44.
     */
    public void doSkill3() {
        if (this.skillSoundReady) {
            CGame.soundInstance.PlaySound(SoundID.SOUND_SKILL2);
            this.skillSoundReady = false;
        }
        if (isActionOver()) {
            this.skillSoundReady = true;
        }
        this.logicRunTime += 1;
        switch (this.order) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (this.baseInfo[15] != this.for_dir) {
                    setFace();
                    setDri();
                }
                break;
            case 0:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
        }

        if (getAttackFrameHurtID() == 10) {
            int res = CGame.animations[this.baseInfo[6]].getAttackFrameReserve(this.baseInfo[7], this.asc[0]);
            if (res == 1) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK1);
            } else if (res == 2) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK2);
            } else if (res == 3) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK3);
            } else if (res == 4) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK4);
            } else if (res == 5) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK5);
            } else if (res == 6) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_SKILL1);
            }
        } else {
            hurtEnemyS();
        }
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
        }
        moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
    }

    /**
     * Runs state 42; it works like doSkill1 and has no opening sound.
     */
    public void doSkill4() {
        this.logicRunTime += 1;
        switch (this.order) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (this.baseInfo[15] != this.for_dir) {
                    setFace();
                    setDri();
                }
                break;
            case 0:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
        }

        if (getAttackFrameHurtID() == 10) {
            int res = CGame.animations[this.baseInfo[6]].getAttackFrameReserve(this.baseInfo[7], this.asc[0]);
            if (res == 1) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK1);
            } else if (res == 2) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK2);
            } else if (res == 3) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK3);
            } else if (res == 4) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK4);
            } else if (res == 5) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_ATTACK5);
            } else if (res == 6) {
                CGame.soundInstance.PlaySound(SoundID.SOUND_SKILL1);
            }
        } else {
            hurtEnemyS();
        }
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
        }
        moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
    }

    /**
     * Holding an enemy. logicRunTime starts at 0 on entry, so a left or right order throws only
     * from the 4th tick on, when logicRunTime reaches 4. Attack and orders 25 and 26 throw at
     * once, and every throw goes to CHUCK with the facing set by the order.
     */
    public void doGrasp() {
        this.logicRunTime += 1;
        switch (this.order) {
            case 3:
            case 11:
                if (this.logicRunTime > 3) {
                    this.nextFace = 0;
                    this.for_dir = 1;
                    setFace();
                    setDri();
                    setState(ST_OBJ_CHUCK);
                }
                break;
            case 4:
            case 12:
                if (this.logicRunTime > 3) {
                    this.nextFace = 1;
                    this.for_dir = 0;
                    setFace();
                    setDri();
                    setState(ST_OBJ_CHUCK);
                }
                break;
            case 18:
                setState(ST_OBJ_CHUCK);
                break;
            case 25:
                this.nextFace = 0;
                this.for_dir = 1;
                setFace();
                setDri();
                setState(ST_OBJ_CHUCK);
                break;
            case 26:
                this.nextFace = 1;
                this.for_dir = 0;
                setFace();
                setDri();
                setState(ST_OBJ_CHUCK);
        }

    }

    /**
     * A strike on the held enemy. On key frames the enemy faces the hero, enters state hurt id +
     * 13 and takes hurtBy with no bonus. With attackId counting 0, 1, 2, the third finished strike
     * ends in STAND and earlier ones return to GRASP.
     */
    public void doGraspAttack() {
        this.for_dir = this.baseInfo[15];
        this.nextFace = this.baseInfo[16];
        if ((isKeyFrame()) && (this.seleEnemyId != -1)) {
            CGame.objList[this.seleEnemyId].for_dir = getDirWithFace(this.baseInfo[16]);
            CGame.objList[this.seleEnemyId].nextFace = getOppositeFace(this.baseInfo[16]);


            CGame.objList[this.seleEnemyId].setState((byte) (getAttackFrameHurtID() + 13));

            CGame.objList[this.seleEnemyId].hurtBy(this, 0);
        }
        if (isActionOver()) {
            this.attackId += 1;
            if (this.attackId > 2) {
                this.attackId = 0;
                setState(ST_OBJ_STAND);
            } else {
                setState(ST_OBJ_GRASP);
            }
            // An enemy in state 12 also ends the hold.
            if (CGame.objList[this.seleEnemyId].baseInfo[3] == 12) {
                this.seleEnemyId = -1;
                setState(ST_OBJ_STAND);
            }
        }
    }

    public void doCollect() {
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
        }
    }

    /**
     * Throw. On a key frame the held enemy is placed one unit to the side the hero faces and one
     * unit higher, set to state 20, and damaged with the reserve bonus; for example, reserve 3
     * gives hurtBy(this, 40). Order 20 cancels into SKILL2, which costs no MP.
     */
    public void doChuck() {
        if ((isKeyFrame()) && (this.seleEnemyId != -1)) {
            CGame.objList[this.seleEnemyId].for_dir = getDirWithFace(this.baseInfo[16]);
            CGame.objList[this.seleEnemyId].nextFace = this.baseInfo[16];
            if (this.baseInfo[16] == 0) {
                CGame.objList[this.seleEnemyId].baseInfo[8] = ((short) (this.baseInfo[8] - 1));
            } else {
                CGame.objList[this.seleEnemyId].baseInfo[8] = ((short) (this.baseInfo[8] + 1));
            }
            CGame.objList[this.seleEnemyId].baseInfo[9] = ((short) (this.baseInfo[9] - 1));
            CGame.objList[this.seleEnemyId].setState((short) 20);


            int res;
            if (this.weapon == null) {
                res = CGame.animations[this.baseInfo[6]].getAttackFrameReserve(this.baseInfo[7], this.asc[0]);
            } else {
                res = CGame.animations[this.weapon.baseInfo[6]].getAttackFrameReserve(this.baseInfo[7] + this.weapon.getActionIDBase(), this.asc[0]);
            }
            CGame.objList[this.seleEnemyId].hurtBy(this, (res - 1) * 20);
        }
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
        }
        switch (this.order) {
            case 20:
                setState(ST_OBJ_SKILL2);
        }

    }

    /**
     * Hits can land during the WIN action, and entering WIN set wudiTime to 40.
     */
    public void doWin() {
        hurtEnemyS();
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
        }
    }

    /**
     * Getting up: the hero steps along baseInfo[15] and can deal damage on attack frames until the
     * action ends.
     */
    public void doRise() {
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
        }
        hurtEnemyS();
        moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
    }

    /**
     * Any order other than ORDER_STAND ends the rest at once.
     */
    public void doRest() {
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
        }
        if (this.order > 0) {
            setState(ST_OBJ_STAND);
        }
    }

    /**
     * Knock-back: the hero steps at the hurt action's speed until the action ends. It then returns
     * to STAND, or on the jeep to 9 or 2 depending on bRunAndFire.
     */
    public void doStandHurt() {
        if (isActionOver()) {
            if (bDriveJeep) {
                if (bRunAndFire) {
                    setState(ST_OBJ_RUN_STAND_ATTACK);
                } else {
                    setState(ST_OBJ_RUN);
                }
            } else {
                setState(ST_OBJ_STAND);
            }
        }
        moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
    }

    /**
     * Like doFireHurt, this ends in RISE rather than STAND.
     */
    public void doAriHurt() {
        if (isActionOver()) {
            setState(ST_OBJ_RISE);
        }
        moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
    }

    public void doFireHurt() {
        if (isActionOver()) {
            setState(ST_OBJ_RISE);
        }
        moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
    }

    /**
     * Acts when the death action ends. Example: with 3 lives the hero loses one, gets property[4]
     * back from property[5] and enters FUHUO. With 1 life, mPayManager.pay(3) is called first,
     * lives reach 0, flag 8192 is set and flags 16 and 8 are cleared. canBeHurt and canBeChucked
     * then return false, hurtBy and hurt ignore hits, and paint skips the status display.
     */
    public void doDie() {
        if (isActionOver()) {
            if (myHeroLives - 1 <= 0) {
                CGame.mPayManager.pay((byte) 3);
            }
            myHeroLives -= 1;
            if (myHeroLives <= 0) {
                setFlag(8192);

                clearFlag(16);
                clearFlag(8);
            } else {
                this.property[4] = this.property[5];
                setState(ST_OBJ_FUHUO);
            }

        }

        moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
    }

    /**
     * Each tick raises property[8] to baseInfo[22] + 5000 and sets lives back to 3. The raised
     * value stays in place when the state ends.
     */
    public void doMiji() {
        this.property[8] = ((short) (this.baseInfo[22] + 5000));
        myHeroLives = 3;
        hurtEnemyS();
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
        }
    }

    /**
     * Speed is forced to 12 on every tick. for_dir is only ever set to 0, 5 or 7, the values
     * updataFaceAndForDir gives RIGHT, UP_RIGHT and DOWN_RIGHT, so no order sets a left-side
     * direction here. Hits land on attack frames.
     */
    public void doDrive() {
        switch (this.order) {
            case 0:
                this.property[2] = 12;
                this.for_dir = 0;
                setDri();
                break;
            case 1:
            case 6:
            case 9:
            case 14:
                this.property[2] = 12;
                this.for_dir = 5;
                setDri();
                break;
            case 2:
            case 8:
            case 10:
            case 16:
                this.property[2] = 12;
                this.for_dir = 7;
                setDri();
                break;
            case 3:
            case 11:
                this.property[2] = 12;
                this.for_dir = 0;
                setDri();
                break;
            case 4:
            case 12:
                this.property[2] = 12;

                this.for_dir = 0;
                setDri();
                break;
            case 5:
            case 13:
                this.property[2] = 12;

                this.for_dir = 5;
                setDri();
                break;
            case 7:
            case 15:
                this.property[2] = 12;
                this.for_dir = 7;
                setDri();
                break;
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
        }

        hurtEnemyS();
        moveAStepTowards(this.baseInfo[15], this.property[2], this.property[2]);
    }

    /**
     * Revival: property[6] is refilled from property[7] on every tick. The hero is moved to x =
     * CGame.cameraTX + 240 unless layer 2 reads 1 there; for example, cameraTX 1000 gives x 1240.
     */
    public void doFH() {
        this.property[6] = this.property[7];
        if (CGame.curMap.getLayerData((byte) 2, CGame.cameraTX + 240, this.baseInfo[9]) != 1) {
            this.baseInfo[8] = ((short) (CGame.cameraTX + 240));
        }
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
        }
        hurtEnemyS();
    }

    /**
     * CHANGE, like UP_HORSE in doUphorse, just waits for its action to end.
     */
    public void doChange() {
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
        }
    }

    public void doUphorse() {
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
        }
    }

    /**
     * The animation is swapped back to the equipment map only after DOWN_HORSE ends and STAND has
     * been set.
     */
    public void doDownhorse() {
        if (isActionOver()) {
            setState(ST_OBJ_STAND);
            downHorse();
        }
    }

    public void doAutoMove() {
        autoMove2();
    }

    /**
     * Scripted walk that fixes x first, then y. dir is 1 while x is below autoMoveEndX, 0 while it
     * is above, 3 while y is below autoMoveEndY, 2 while it is above, and 0 at the target.
     */
    public final void autoMove2() {
        byte dir = 0;
        if (this.baseInfo[8] < this.autoMoveEndX) {
            dir = 1;
        } else if (this.baseInfo[8] > this.autoMoveEndX) {
            dir = 0;
        } else if (this.baseInfo[9] < this.autoMoveEndY) {
            dir = 3;
        } else if (this.baseInfo[9] > this.autoMoveEndY) {
            dir = 2;
        }
        if (dir != this.baseInfo[15]) {
            setDirection(dir);
        }
        this.nextFace = getFaceWithDir(dir);
        setFace();

        // moveAStepTowards receives dir with 0 and 1 exchanged, while baseInfo[15] and the face
        // use dir as it is.
        this.dirAuto = dir;
        if (dir == 0) {
            this.dirAuto = 1;
        }
        if (dir == 1) {
            this.dirAuto = 0;
        }
        // Each refused step is counted, and four refusals end the walk early; the counter is not
        // reset here.
        if (!moveAStepTowards(this.dirAuto, 0, 0)) {
            this.autoMoveDirChangeCounter += 1;
        }
        // When dstX or dstY has passed the target in the current direction, the position snaps to
        // the target so the equality test below can stop the walk. Example: direction 0 at x 110
        // heading for 100, with dstX 95, gives x 100.
        switch (this.baseInfo[15]) {
            case 0:
                if (this.dstX < this.autoMoveEndX) {
                    this.baseInfo[8] = this.autoMoveEndX;
                }
                break;
            case 1:
                if (this.dstX > this.autoMoveEndX) {
                    this.baseInfo[8] = this.autoMoveEndX;
                }
                break;
            case 2:
                if (this.dstY < this.autoMoveEndY) {
                    this.baseInfo[9] = this.autoMoveEndY;
                }
                break;
            case 3:
                if (this.dstY > this.autoMoveEndY) {
                    this.baseInfo[9] = this.autoMoveEndY;
                }
                break;
        }
        if ((this.autoMoveDirChangeCounter >= 4) || ((this.baseInfo[8] == this.autoMoveEndX) && (this.baseInfo[9] == this.autoMoveEndY))) {
            setState(ST_OBJ_STAND);
            setDirection(this.autoEndMoveDir);
            this.nextFace = getFaceWithDir(this.autoEndMoveDir);
            setFace();
            // If flag 2048 is set when the walk ends, it is cleared and autoMoveNumInScript drops
            // by one.
            if (checkFlag(2048)) {
                clearFlag(2048);
                this.autoMoveNumInScript -= 1;
            }
        }
    }

    /**
     * Unarmed, the hero is drawn with its own animation or with anim_jeep, using suitInfo only
     * when class flag 4 is set. Armed, the weapon animation draws the body at the offset action
     * and weapon.paint adds the weapon.
     */
    public void paint(Graphics g, int x, int y) {
        if (this.weapon == null) {
            Animation anim = getAnimation();
            if (bDriveJeep) {
                anim = anim_jeep;
            }
            if (anim == null) {
                return;
            }
            if (checkClassFlag(4)) {
                // Blinking: at wudiTime 40, 39 and 38 the frame is drawn, skipped and drawn. At 0
                // it is skipped, and from -1 on it is always drawn.
                if ((wudiTime < 0) || ((wudiTime > 0) && (wudiTime % 2 == 0))) {
                    anim.drawFrame(g, this.baseInfo[7], this.asc[0], x, y, this.baseInfo[16] == 0, this.suitInfo);
                }
            } else if ((wudiTime < 0) || ((wudiTime > 0) && (wudiTime % 2 == 0))) {
                anim.drawFrameWithNoSuit(g, this.baseInfo[7], this.asc[0], x, y, this.baseInfo[16] == 0);
            }
        }
        if (this.weapon != null) {
            if ((wudiTime < 0) || ((wudiTime > 0) && (wudiTime % 2 == 0))) {
                Animation animation = this.weapon.getAnimation();
                animation.drawFrameWithNoSuit(g, this.weapon.getActionIDBase() + this.baseInfo[7], this.asc[0], x, y, this.baseInfo[16] == 0);
            }
            this.weapon.paint(g, x, y);
        }

        // Flag 8192 hides the hint, face and task info. The bars also need class flag 8 or 16 and
        // a state other than 8. Slot 8 of cartoonControl is drawn in every case.
        if (!checkFlag(8192)) {
            showHintInfo(g, x, y);
            if ((this.baseInfo[3] != 8) && ((checkClassFlag(8)) || (checkClassFlag(16)))) {
                showHPMPInfo(g, x, y);
            }
            showFaceInfo(g, x, y - 50);

            showTaskInfo(g, x, y - 55);
        }
        this.cartoonControl[8].paint(g, x, y, 100);
    }

    public byte[][] getSaveInfo() {
        return null;
    }

    /**
     * A hit is allowed only when property[4] is not -1 (or there is no property array), flags 16
     * and 8 are set, 8192 is clear, wudiTime is 0 or less and a collision box exists. The state
     * must also be none of 11, 20, 22, 23, 25, 33, 34 or 37-41, so SKILL1 is protected but skill
     * states 42-44 are not.
     */
    public boolean canBeHurt() {
        return ((this.property == null) || (this.property[4] != -1)) && (checkFlag(16)) && (checkFlag(8)) && (!checkFlag(8192)) && (this.baseInfo[3] != 33) && (this.baseInfo[3] != 20) && (this.baseInfo[3] != 34) && (this.baseInfo[3] != 23) && (this.baseInfo[3] != 25) && (this.baseInfo[3] != 11) && (this.baseInfo[3] != 22) && (this.baseInfo[3] != 37) && (this.baseInfo[3] != 39) && (this.baseInfo[3] != 40) && (this.baseInfo[3] != 41) && (this.baseInfo[3] != 38) && (wudiTime <= 0) && (getCollisionBox() != null);
    }

    /**
     * Uses the same flag tests as canBeHurt, but excludes only states 22 to 34: RISE, the hurt
     * states, GRASPED and the deaths.
     */
    public boolean canBeChucked() {
        return ((this.property == null) || (this.property[4] != -1)) && (checkFlag(16)) && (checkFlag(8)) && (!checkFlag(8192)) && ((this.baseInfo[3] < 22) || (this.baseInfo[3] > 34));
    }

    /**
     * Turns this tick's order into nextFace and for_dir and flags an exact reversal. Orders
     * missing from the lists leave both unchanged, so ORDER_STAND keeps the last facing and
     * direction.
     */
    public void updataFaceAndForDir() {
        this.haveAthwart = false;
        // Orders toward the LEFT side (3, 5, 7, 11, 13, 15) give face 0, and orders toward the
        // RIGHT side give face 1. Pure up and down orders keep the current face.
        switch (this.order) {
            case 3:
            case 5:
            case 7:
            case 11:
            case 13:
            case 15:
                this.nextFace = 0;
                break;
            case 4:
            case 6:
            case 8:
            case 12:
            case 14:
            case 16:
                this.nextFace = 1;
                break;
            case 0:
            case 1:
            case 2:
            case 9:
            case 10:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
        }

        // The for_dir each order gives: UP 2, DOWN 3, LEFT 1, RIGHT 0, UP_LEFT 4, UP_RIGHT 5,
        // DOWN_LEFT 6, DOWN_RIGHT 7. Run orders give the same values as the matching move orders.
        switch (this.order) {
            case 1:
            case 9:
                this.for_dir = 2;
                break;
            case 2:
            case 10:
                this.for_dir = 3;
                break;
            case 3:
            case 11:
                this.for_dir = 1;
                break;
            case 4:
            case 12:
                this.for_dir = 0;
                break;
            case 5:
            case 13:
                this.for_dir = 4;
                break;
            case 6:
            case 14:
                this.for_dir = 5;
                break;
            case 7:
            case 15:
                this.for_dir = 6;
                break;
            case 8:
            case 16:
                this.for_dir = 7;
                break;
            case 0:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
        }

        // The reversal is checked against the current direction in baseInfo[15]. Example: running
        // with baseInfo[15] at 1, a RIGHT order sets for_dir 0 and haveAthwart, so doRun stands.
        if ((this.for_dir == 2) && (this.baseInfo[15] == 3)) {
            this.haveAthwart = true;
        } else if ((this.for_dir == 3) && (this.baseInfo[15] == 2)) {
            this.haveAthwart = true;
        } else if ((this.for_dir == 1) && (this.baseInfo[15] == 0)) {
            this.haveAthwart = true;
        } else if ((this.for_dir == 0) && (this.baseInfo[15] == 1)) {
            this.haveAthwart = true;
        } else if ((this.for_dir == 4) && (this.baseInfo[15] == 7)) {
            this.haveAthwart = true;
        } else if ((this.for_dir == 7) && (this.baseInfo[15] == 4)) {
            this.haveAthwart = true;
        } else if ((this.for_dir == 5) && (this.baseInfo[15] == 6)) {
            this.haveAthwart = true;
        } else if ((this.for_dir == 6) && (this.baseInfo[15] == 5)) {
            this.haveAthwart = true;
        }
    }

    /**
     * Builds this tick's order. Held direction keys give orders 1-8, with diagonal pairs tested
     * first, and double presses override them. Completed ACTION_INFO sequences can then replace
     * that result, and partly entered sequences age.
     */
    public void readOrder() {
        int oldorderIndex = 0;
        this.order = ORDER_STAND;
        // ACTION_INFO timers do not advance during the delay either.
        if (doubleDlay > 0) {
            doubleDlay -= 1;
        } else {


            // Example: keys 65 and 260 held together give ORDER_MOVE_UP_LEFT, and key 65 alone
            // gives ORDER_MOVE_UP.
            if ((Key.IsKeyHold(65)) && (Key.IsKeyHold(260))) {
                this.order = ORDER_MOVE_UP_LEFT;
            } else if ((Key.IsKeyHold(65)) && (Key.IsKeyHold(1032))) {
                this.order = ORDER_MOVE_UP_RIGHT;
            } else if ((Key.IsKeyHold(4098)) && (Key.IsKeyHold(260))) {
                this.order = ORDER_MOVE_DOWN_LEFT;
            } else if ((Key.IsKeyHold(4098)) && (Key.IsKeyHold(1032))) {
                this.order = ORDER_MOVE_DOWN_RIGHT;
            } else {
                if (Key.IsKeyHold(65)) {
                    this.order = ORDER_MOVE_UP;
                } else if (Key.IsKeyHold(4098)) {
                    this.order = ORDER_MOVE_DOWN;
                } else if (Key.IsKeyHold(260)) {
                    this.order = ORDER_MOVE_LEFT;
                } else if (Key.IsKeyHold(1032)) {
                    this.order = ORDER_MOVE_RIGHT;
                }
                // Later checks win: if 1032 and 260 are both double-pressed, the result is
                // ORDER_RUN_LEFT.
                if (Key.IsKeyDblPressed(1032)) {
                    this.order = ORDER_RUN_RIGHT;
                }
                if (Key.IsKeyDblPressed(65)) {
                    this.order = ORDER_RUN_UP;
                }
                if (Key.IsKeyDblPressed(4098)) {
                    this.order = ORDER_RUN_DOWN;
                }
                if (Key.IsKeyDblPressed(260)) {
                    this.order = ORDER_RUN_LEFT;
                }
            }
            // oldorderIndex starts at row 0, whose LEVEL is -1 and INDEX is -2. The first
            // completed row therefore always beats a key-derived order, and resetting row 0 does
            // nothing.
            for (int i = 0; i < this.ACTION_INFO.length; i++) {
                if (this.ACTION_INFO[i][INDEX] == -1) {
                    // With no key order, the first completed row is taken. A row with IS_CONT 0 is
                    // reset at once, so it fires for a single tick; a continuous row stays
                    // completed while its last key is held. Example: row 1 (key 32) keeps giving
                    // order 5 while key 32 is held.
                    if (this.order == ORDER_STAND) {
                        this.order = this.ACTION_INFO[i][ORDER_ID];
                        oldorderIndex=i;
                        if (this.ACTION_INFO[i][IS_CONT] != 1) {
                            initActionOreder(i);
                        } else if (!Key.IsKeyHold(ACTION_ORDER[i][(this.ACTION_ORDER[i].length - 1)])) {
                            initActionOreder(i);
                        }
                    } else if (this.ACTION_INFO[i][LEVEL] > ACTION_INFO[oldorderIndex][LEVEL]) {
                        initActionOreder(oldorderIndex);
                        this.order = this.ACTION_INFO[i][ORDER_ID];
                        oldorderIndex=i;
                        // The winning row is reset unless it is continuous with its last key held,
                        // or that key was double-pressed.
                        if (((this.ACTION_INFO[i][IS_CONT] != 1) || (!Key.IsKeyHold(ACTION_ORDER[i][(this.ACTION_ORDER[i].length - 1)]))) && (!Key.IsKeyDblPressed(ACTION_ORDER[i][(this.ACTION_ORDER[i].length - 1)]))) {
                            initActionOreder(i);
                        }
                    }
                } else if (this.ACTION_INFO[i][INDEX] >= 0) {
                    this.ACTION_INFO[i][TIME] += 1;
                    if (this.ACTION_INFO[i][TIME] % this.ACTION_INFO[i][KEY_DELAY] == 0) {
                        initActionOreder(i);
                    }
                }
            }
        }
    }

    /**
     * Passing -1 resets every row, and any other value resets that one row. Rows with INDEX -2 are
     * never touched, which keeps row 0 disabled.
     */
    public void initActionOreder(int type) {
        if (type == -1) {
            for (int i = 0; i < this.ACTION_INFO.length; i++) {
                if (this.ACTION_INFO[i][INDEX] != -2) {
                    this.ACTION_INFO[i][INDEX] = 0;
                    this.ACTION_INFO[i][TIME] = 0;
                }
            }
        } else {
            int index = type;
            if (this.ACTION_INFO[index][INDEX] != -2) {
                this.ACTION_INFO[index][INDEX] = 0;
                this.ACTION_INFO[index][TIME] = 0;
            }
        }
    }

    /**
     * Advances each row whose INDEX is a position in its sequence. A press of the expected key
     * moves on and restarts TIME, and reaching the end marks the row finished with -1 for
     * readOrder. Anything else sends the row back to its first key. Rows at -1 or -2 are
     * skipped.
     */
    public void updataActionOreder() {
        for (int i = 0; i < this.ACTION_INFO.length; i++) {
            int index = this.ACTION_INFO[i][INDEX];
            if (index >= 0) {
                if (Key.IsKeyPressed(this.ACTION_ORDER[i][index])) {
                    this.ACTION_INFO[i][INDEX] += 1;
                    this.ACTION_INFO[i][TIME] = 0;
                    if (this.ACTION_INFO[i][INDEX] >= this.ACTION_ORDER[i].length) {
                        this.ACTION_INFO[i][INDEX] = -1;
                    }
                } else {

                    initActionOreder(i);
                }
            }
        }
    }

    /**
     * Column indices into the rows of ACTION_INFO.
     */
    public static int INDEX = 0;
    public static int LEVEL = 1;
    public static int TIME = 2;
    public static int IS_CONT = 3;
    public static int ORDER_ID = 4;
    public static int KEY_DELAY = 5;

    /**
     * setState calls this for every requested state, but only SKILL1 (150), SKILL002 (180),
     * SKILL003 (200) and SKILL4 (220) cost anything. On success it charges addMP with the negative
     * cost and starts that skill's cooldown slot. On failure it clears CGame.isMPEnough and posts
     * message 10, and setState then drops the change.
     */
    public void deleteMP(short state) {
        CGame.isMPEnough = true;
        switch (state) {
            case ST_OBJ_SKILL1:
                // The test is strict: with property[6] at 150, SKILL1 is refused, and at 151 it
                // goes ahead.
                if (this.property[6] > 150) {
                    CGame.curCollTime[0] = CGame.skillCoolTime[0];

                    addMP(-150);
                } else {
                    CGame.isMPEnough = false;
                    CGame.intGetMessage(10, "元气不足，无法释放此技能", 16579514, 6369797);
                }
                break;
            case ST_OBJ_SKILL4:
                if (this.property[6] > 220) {
                    CGame.curCollTime[3] = CGame.skillCoolTime[3];

                    addMP(-220);
                } else {
                    CGame.isMPEnough = false;
                    CGame.intGetMessage(10, "元气不足，无法释放此技能", 16579514, 6369797);
                }
                break;
            case ST_OBJ_SKILL003:
                if (this.property[6] > 200) {
                    CGame.curCollTime[2] = CGame.skillCoolTime[2];

                    addMP(-200);
                } else {
                    CGame.isMPEnough = false;
                    CGame.intGetMessage(10, "元气不足，无法释放此技能", 16579514, 6369797);
                }
                break;
            case ST_OBJ_SKILL002:
                if (this.property[6] > 180) {
                    CGame.curCollTime[1] = CGame.skillCoolTime[1];

                    addMP(-180);
                } else {
                    CGame.isMPEnough = false;
                    CGame.intGetMessage(10, "元气不足，无法释放此技能", 16579514, 6369797);
                }
                break;
        }
    }

    /**
     * Calls addMP(1) on every second call; action() calls this once per tick.
     */
    public void recoverMP() {
        this.recoverCount += 1;
        if (this.recoverCount % 2 == 0) {
            addMP(1);
            this.recoverCount = 0;
        }
    }

    /**
     * Single entry point for state changes. A refused skill leaves everything as it was. Otherwise
     * the steps run in this order: jeep remap, selection reset, face and direction update,
     * per-state setup, animation action and new speed.
     */
    public void setState(short state) {
        // Requesting the skill that is already running returns here, so it is neither charged
        // again nor restarted.
        if ((state == this.baseInfo[3]) && ((state == 11) || (state == 44) || (state == 43) || (state == 42))) {
            return;
        }
        deleteMP(state);
        if (!CGame.isMPEnough) {
            return;
        }
        // While driving, every state becomes 23 (from hurt states 23-27 and 29) or 2, or 9 when
        // bRunAndFire is set; the death states also become 2 or 9. deleteMP has already run with
        // the state as requested.
        if (bDriveJeep) {
            switch (state) {
                case ST_OBJ_MOVE:
                case ST_OBJ_STAND_ATTACK1:
                case ST_OBJ_STAND_ATTACK2:
                case ST_OBJ_STAND_ATTACK3:
                case ST_OBJ_SKILL1:
                case ST_OBJ_SKILL2:
                case ST_OBJ_SKILL3:
                    if(bRunAndFire){
                        state =9;
                    }else{
                        state = 2;
                    }
                    break;
                case ST_OBJ_STAND_HURT1:
                case ST_OBJ_STAND_HURT2:
                case ST_OBJ_ARI_HURT2:
                case ST_OBJ_STAND_HURT3:
                case ST_OBJ_ARI_HURT1:
                case ST_OBJ_FIRE_HURT:
                    state = 23;
                    break;
                case ST_OBJ_GRASPED:
                case ST_OBJ_RUN:
                case ST_OBJ_JUMP:
                case ST_OBJ_RUN_JUMP:
                case ST_OBJ_STAND_JUMP_ATTACK:
                case ST_OBJ_RUN_STAND_ATTACK:
                case ST_OBJ_RUN_JUMP_ATTACK:
                case ST_OBJ_GRASP:
                case ST_OBJ_CHUCK:
                case ST_OBJ_COLLECT:
                case ST_OBJ_WIN:
                case ST_OBJ_REST:
                case ST_OBJ_RISE:
                default:
                    if(bRunAndFire){
                        state =9;
                    }else{
                        state = 2;
                    }
            }

            if (state == 0) {
                System.out.println("stand");
            }
        }

        closeAll();

        this.isSele = false;
        // Drops an unconfirmed selection by setting changeIndex back to the applied option.
        this.changeIndex = this.seleIndex;



        preState = this.baseInfo[3];
        this.baseInfo[3] = state;
        this.logicRunTime = 0;

        setFace();
        setDri();
        // Only leaving STAND has an effect here: it resets attackId, so a new combo starts at its
        // first step.
        switch (this.preState) {
            case ST_OBJ_STAND:
                this.attackId = 0;
                break;
            case ST_OBJ_MOVE:
            case ST_OBJ_RUN:
            case ST_OBJ_JUMP:
            case ST_OBJ_RUN_JUMP:
            case ST_OBJ_STAND_ATTACK1:
            case ST_OBJ_STAND_ATTACK2:
            case ST_OBJ_STAND_ATTACK3:
            case ST_OBJ_STAND_JUMP_ATTACK:
            case ST_OBJ_RUN_STAND_ATTACK:
            case ST_OBJ_RUN_JUMP_ATTACK:
            case ST_OBJ_SKILL1:
            case ST_OBJ_SKILL2:
            case ST_OBJ_SKILL3:
            case ST_OBJ_GRASP:
            case ST_OBJ_GRASP_ATTACK1:
            case ST_OBJ_GRASP_ATTACK2:
            case ST_OBJ_GRASP_ATTACK3:
            case ST_OBJ_CHUCK:
            case ST_OBJ_COLLECT:
            case ST_OBJ_WIN:
            case ST_OBJ_REST:
            case ST_OBJ_RISE:
        }

        // MOVE clears the held enemy so doMove can grab again, while GRASP keeps the one doMove
        // has just set. ATTACK1-3 clear the queued count and set attackId to their own step. RUN,
        // RUN_STAND_ATTACK and the skill states take for_dir from the face.
        switch (this.baseInfo[3]) {
            case ST_OBJ_MOVE:
                this.seleEnemyId = -1;
                break;
            case ST_OBJ_RUN:

                this.for_dir = getDirWithFace(this.baseInfo[16]);
                setDri();
                break;
            case ST_OBJ_STAND_ATTACK1:
                this.attackNumber = 0;
                this.attackId = 0;
                this.seleEnemyId = -1;
                break;
            case ST_OBJ_STAND_ATTACK2:
                this.attackNumber = 0;
                this.attackId = 1;
                this.seleEnemyId = -1;
                break;
            case ST_OBJ_STAND_ATTACK3:
                this.attackNumber = 0;
                this.attackId = 2;
                this.seleEnemyId = -1;
                break;
            case ST_OBJ_RUN_STAND_ATTACK:
            case ST_OBJ_SKILL1:
            case ST_OBJ_SKILL2:
            case ST_OBJ_SKILL3:
            case ST_OBJ_SKILL4:
            case ST_OBJ_SKILL003:
            case ST_OBJ_SKILL002:
                this.for_dir = getDirWithFace(this.baseInfo[16]);
                setDri();
                break;
            case ST_OBJ_GRASP_ATTACK3:
                break;
            case ST_OBJ_CHUCK:
                break;
            // WIN, DIE1 and DIE2 each start wudiTime at 40.
            case ST_OBJ_WIN:
                wudiTime = 40;
                break;
            case ST_OBJ_STAND_HURT2:
                break;
            case ST_OBJ_ARI_HURT1:
                break;
            case ST_OBJ_GRASPED:
                break;
            case ST_OBJ_FIRE_HURT:
                break;
            case 30:
                break;
            // ARI_HURT2 also calls weapon.hurt(), as hurt(int) does for every hit.
            case ST_OBJ_ARI_HURT2:
                if (this.weapon != null) {
                    this.weapon.hurt();
                }
                break;
            case ST_OBJ_DIE1:
                wudiTime = 40;
                break;
            case ST_OBJ_DIE2:
                wudiTime = 40;
                break;
            case 35:
                break;
            case ST_OBJ_MIJI:
                break;
            case ST_OBJ_DRIVE:
                break;
            case ST_OBJ_FUHUO:
                break;
            case ST_OBJ_UP_HORSE:
                break;
            case ST_OBJ_DOWN_HORSE:
                break;
            case ST_OBJ_COLLECT:
            case ST_OBJ_REST:
            case ST_OBJ_RISE:
            case ST_OBJ_STAND_HURT1:
            case ST_OBJ_STAND_HURT3:
            case 31:
            case 32:
        }

        // setAction must run before getActionVX so the speed comes from the new state's action.
        setAction();
        this.property[2] = ((short) getActionVX());
        // While isShowWater is set, the slot 8 effect shows cartoon 6 for STAND and MOVE and
        // cartoon 7 for every other state.
        if (this.isShowWater) {
            boolean isMove = false;
            switch (this.baseInfo[3]) {
                case ST_OBJ_STAND:
                case ST_OBJ_MOVE:
                    isMove = true;
                case ST_OBJ_RUN:
                    break;
            }

            if (isMove) {
                updataCartoonControl(8, CGame.systemFaceAniID, (short) 6, this.baseInfo[8], this.baseInfo[9], false, (byte) -1);
            } else {
                updataCartoonControl(8, CGame.systemFaceAniID, (short) 7, this.baseInfo[8], this.baseInfo[9], false, (byte) -1);
            }
        }
    }

    /**
     * Type 0 looks for a hurtable enemy and type 1 for a throwable one. The first match in
     * actorInScreen order that is on the same line, on the enemy team and intersecting the attack
     * box goes into seleEnemyId. Returns whether one was found; any other type finds none.
     */
    public boolean getCanHurtOneEnemy(int type) {
        boolean result = true;
        this.seleEnemyId = -1;
        switch (type) {
            case 0:
                for (int i = 0; i < CGame.pActorInScreen; i++) {
                    if ((CGame.objList[CGame.actorInScreen[i]] != null) && (isSameLine(CGame.objList[CGame.actorInScreen[i]])) && (CGame.objList[CGame.actorInScreen[i]].isEnemyTeam()) && (CGame.objList[CGame.actorInScreen[i]].canBeHurt())) {
                        if (Tools.isRectIntersect(getAttackBox(), CGame.objList[CGame.actorInScreen[i]].getCollisionBox())) {
                            this.seleEnemyId = CGame.actorInScreen[i];
                            break;
                        }
                    }
                }
                break;
            case 1:
                for (int i = 0; i < CGame.pActorInScreen; i++) {
                    if ((CGame.objList[CGame.actorInScreen[i]] != null) && (isSameLine(CGame.objList[CGame.actorInScreen[i]])) && (CGame.objList[CGame.actorInScreen[i]].isEnemyTeam()) && (CGame.objList[CGame.actorInScreen[i]].canBeChucked()) && (Tools.isRectIntersect(getAttackBox(), CGame.objList[CGame.actorInScreen[i]].getCollisionBox()))) {

                        this.seleEnemyId = CGame.actorInScreen[i];
                        break;
                    }
                }
        }

        if (this.seleEnemyId == -1) {
            result = false;
        }
        return result;
    }

    /**
     * Acts only on a frame that is both a key frame and an attack frame. hitLanded is cleared first
     * and set only on a hit, so it reports this frame's result to doStandAttack and action.
     */
    public void hurtEnemyS() {
        if ((isKeyFrame()) && (isAttackFrame())) {
            this.hitLanded = false;
            for (int i = 0; i < CGame.pActorInScreen; i++) {
                XObject obj = CGame.objList[CGame.actorInScreen[i]];
                // ALL_SCREEN drops the same-line check.
                if ((obj != null) && (((isSameLine(obj)) && (!this.ALL_SCREEN)) || (this.ALL_SCREEN)) && (obj.isEnemyTeam()) && (obj.canBeHurt()) && (Tools.isRectIntersect(getAttackBox(), obj.getCollisionBox()))) {
                    // Enemies in states 4-8 are tested with isHappened(property[18] / 3, 100), and
                    // all others with isHappened(property[18], 100). A true result sets the enemy
                    // to state 9 instead of hurting it. Example: property[18] at 30 tests with 10
                    // for states 4-8 and with 30 otherwise.
                    if (((obj.baseInfo[3] != 4) && (obj.baseInfo[3] != 5) && (obj.baseInfo[3] != 6) && (obj.baseInfo[3] != 7) && (obj.baseInfo[3] != 8)) || (!Tools.isHappened(obj.property[18] / 3, 100))) {

                        if ((obj.baseInfo[3] == 4) || (obj.baseInfo[3] == 5) || (obj.baseInfo[3] == 6) || (obj.baseInfo[3] == 7) || (obj.baseInfo[3] == 8) || (!Tools.isHappened(obj.property[18], 100))) {



                            obj.for_dir = getLeftOrRight(obj.baseInfo[8], this.baseInfo[8]);
                            // An enemy already in state 27 goes to 15 on hurt id 2 and otherwise
                            // stays in 27. Hurt id 3 sends any other enemy to 27, and every other
                            // hurt id gives state hurt id + 13.
                            if (obj.baseInfo[3] == 27) {
                                if (getAttackFrameHurtID() == 2) {
                                    obj.setState((short) 15);
                                } else {
                                    obj.setState((short) 27);
                                }
                            } else if (getAttackFrameHurtID() == 3) {
                                obj.setState((short) 27);
                            } else {

                                obj.setState((short) (getAttackFrameHurtID() + 13));
                            }


                            int res;
                            if (this.weapon == null) {

                                res = CGame.animations[this.baseInfo[6]].getAttackFrameReserve(this.baseInfo[7], this.asc[0]);
                            } else {
                                res = CGame.animations[this.weapon.baseInfo[6]].getAttackFrameReserve(this.baseInfo[7] + this.weapon.getActionIDBase(), this.asc[0]);
                            }
                            // Damage bonus from the frame reserve: reserve 1 adds 0, and reserve 4
                            // adds 60 and also shakes the screen.
                            obj.hurtBy(this, (res - 1) * 20);


                            if (res > 3) {
                                CGame.setSysShakeScreen(2, 400);
                            }
                            this.hitLanded = true;
                            if (!bDriveJeep) {
                                this.seriesAttack += 1;
                                this.time_lastAttack = System.currentTimeMillis();
                                GameUI.showSeriesAttackNumber(this.seriesAttack);
                            }
                            // Counts one more hit and discards the ticks since the previous one.
                            // Example: 45 + 20 = 65, rounded down to 60.
                            this.hurtNumber += HURTBASETIME;
                            this.hurtNumber = (this.hurtNumber / HURTBASETIME * HURTBASETIME);
                        } else {
                            obj.setState((short) 9);
                        }
                    } else {
                        obj.setState((short) 9);
                    }
                }
            }
            hurtMidObject();
            if (!bDriveJeep) {
                Tools.getRandomInt(2);
            }
        }
    }

    /**
     * Ignored once flag 8192 is set, and on the jeep the hero is forced to face and direction 0.
     * Damage is the attacker's property[8] plus addAtt: 300 + 40 takes property[4] from 2000 to
     * 1660, and 0 or below sets DIE1 and flag 16384. A held enemy is released to state 1. Returns
     * true whenever the hit was applied.
     */
    public boolean hurtBy(XObject attacker, int addAtt) {
        boolean result = false;
        if (!checkFlag(8192)) {
            if (bDriveJeep) {
                this.for_dir = 0;
                this.nextFace = 0;
                setDirection((short) 0);
                setFace();
                setDri();
            }
            this.property[4] = ((short) (this.property[4] - (attacker.property[8] + addAtt)));
            if (this.property[4] <= 0) {

                setState(ST_OBJ_DIE1);
                setFlag(16384);

            }
            if (this.seleEnemyId != -1) {
                CGame.objList[this.seleEnemyId].setState((short) 1);
                this.seleEnemyId = -1;
            }
            result = true;
        }
        return result;
    }

    /**
     * Flat damage that ignores the attacker's value. It also calls weapon.hurt(), and unlike
     * hurtBy it does not release a held enemy.
     */
    public void hurt(int attack) {
        if (!checkFlag(8192)) {
            if (this.weapon != null) {
                this.weapon.hurt();
            }
            this.property[4] = ((short) (this.property[4] - attack));
            if (this.property[4] <= 0) {

                setState(ST_OBJ_DIE1);
                setFlag(16384);

            }
        }
    }

    /**
     * Hits CGame.actorMidTeam members on the same line whose collision box meets the attack box,
     * using the same reserve bonus. There is no team check, the hit-chain count and hurtNumber are
     * not updated, and ALL_SCREEN is not applied.
     */
    private void hurtMidObject() {
        for (int i = 0; i < CGame.pActorMidTeam; i++) {
            XObject obj = CGame.objList[CGame.actorMidTeam[i]];
            if ((obj != null) && (isSameLine(obj)) && (obj.canBeHurt()) && (Tools.isRectIntersect(getAttackBox(), obj.getCollisionBox()))) {
                int res;
                if (this.weapon == null) {
                    res = CGame.animations[this.baseInfo[6]].getAttackFrameReserve(this.baseInfo[7], this.asc[0]);
                } else {
                    res = CGame.animations[this.weapon.baseInfo[6]].getAttackFrameReserve(this.baseInfo[7] + this.weapon.getActionIDBase(), this.asc[0]);
                }
                obj.hurtBy(this, (res - 1) * 20);

                this.hitLanded = true;
            }
        }
    }

    /**
     * The next setState overwrites property[2] with the new action's VX.
     */
    public void setSpeed(short speed) {
        this.property[2] = speed;
    }

    /**
     * The score is shared by every hero, and action() grants lives from it.
     */
    public void addPoint(int points) {
        point += points;
    }

    /**
     * One row per level id. equipChangeMap lists the animation ids a change can select, and
     * horseChangeMap holds the mounted ids at the same indexes.
     */
    short[][] equipChangeMap = new short[0][];
    short[][] horseChangeMap = new short[0][];

    /**
     * A change needs at least two options in the current level's row.
     */
    public boolean isCanChange() {
        return this.equipChangeMap[CGame.curLevelID].length > 1;
    }

    /**
     * Wraps past the end: with three options, index 2 becomes 0.
     */
    public void nextChange() {
        if (this.changeIndex < this.equipChangeMap[CGame.curLevelID].length) {
            this.changeIndex += 1;
        }
        if (this.changeIndex >= this.equipChangeMap[CGame.curLevelID].length) {
            this.changeIndex = 0;
        }
    }

    /**
     * Wraps before the start: index 0 becomes the last index.
     */
    public void preChange() {
        if (this.changeIndex > 0) {
            this.changeIndex -= 1;
        } else {
            this.changeIndex = (this.equipChangeMap[CGame.curLevelID].length - 1);
        }
    }

    /**
     * changeIndex is the highlighted option and seleIndex the applied one; setState copies
     * seleIndex back into changeIndex.
     */
    int changeIndex = 0;
    int seleIndex = 0;
    boolean onHorse = false;

    /**
     * Applies the highlighted option by switching baseInfo[6] to its animation id. Returns false
     * when that option is already applied.
     */
    public boolean upChange() {
        boolean result;
        if (this.seleIndex != this.changeIndex) {
            this.seleIndex = this.changeIndex;

            this.baseInfo[6] = this.equipChangeMap[CGame.curLevelID][this.changeIndex];
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Riding needs a non-empty row for the current level.
     */
    public boolean isCanHorse() {
        return this.horseChangeMap[CGame.curLevelID].length != 0;
    }

    /**
     * Indexes by changeIndex, so the horse row needs an entry at every index the equipment row can
     * reach.
     */
    public void upHorse() {
        this.baseInfo[6] = this.horseChangeMap[CGame.curLevelID][this.changeIndex];
        this.onHorse = true;
    }

    /**
     * Restores the equipment animation at changeIndex.
     */
    public void downHorse() {
        this.baseInfo[6] = this.equipChangeMap[CGame.curLevelID][this.changeIndex];
        this.onHorse = false;
    }

    /**
     * Static, so it affects every hero; see bDriveJeep.
     */
    public static void driveJeepOn(Animation anim) {
        bDriveJeep = true;
        anim_jeep = anim;
    }

    public static void driveJeepOff() {
        bDriveJeep = false;
    }

    public static void rideHorseOn(Animation anim) {
        bRideHorse = true;
        anim_horse = anim;
    }

    public static void rideHorseOff() {
        bRideHorse = false;
    }

    /**
     * Heroes start in state 2 (RUN) while driving and in 0 (STAND) otherwise.
     */
    public static short getInitState() {
        return bDriveJeep ? (short) 2 : (short) 0;
    }

    /**
     * The jeep always faces 0, so getAttackBox, getCollisionBox and getActionAX take their
     * mirrored branch while driving.
     */
    public void setFace() {
        if (bDriveJeep) {
            this.baseInfo[16] = 0;
        } else {
            this.baseInfo[16] = this.nextFace;
        }
    }
}

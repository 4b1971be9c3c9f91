/*
 * Runs a foot enemy as a state machine on baseInfo[3], with the state number doubling as the
 * animation action. action() is called once per tick: it advances t and the attack pause, then
 * handles the current state, and chase() closes on CGame.curHero while standing, walking or
 * running. Outside code changes the state through setState, which filters the request; the enemy's
 * own transitions use goState, which resets t and high. The static helpers for stepping, reach,
 * hitting, hurting and vanishing are shared with XDinosuar, and each call reads the hero's
 * position and collision box afresh.
 */
import jme2droid.lcdui.Graphics;

/**
 * Foot enemy. Walks at CGame.curHero (8 directions, lines up on his y), attacks him in reach and
 * reacts to the states XHero sets on it. Animation action = state (animation 2).
 * baseInfo: [10] blood-bar head, [21] score on death, [22] attack, [23] HP, [24] resistance %,
 * [25] walk speed (0: VX of the walk action), [26] pause between attacks (ticks), [27] id of a
 * Goods (level flags 0, lying nowhere) dropped where the body vanishes (0: none).
 * property (as XHero reads it): [2] speed, [4] HP, [5] max HP, [8] attack, [18] resistance.
 */
public class XEnemy extends XObject {
    /**
     * States not named here (3, 7, 8 and others) can still come from spawn data or callers;
     * action() treats 7 and 8 as attack states.
     */
    public static final short ST_STAND = 0;
    public static final short ST_WALK = 1;      //also "released" by XHero
    public static final short ST_RUN = 2;
    public static final short ST_ATTACK1 = 4;
    public static final short ST_ATTACK2 = 5;
    public static final short ST_ATTACK3 = 6;   //heavy: knocks the hero down
    public static final short ST_RESIST = 9;
    public static final short ST_GRABBED = 10;
    public static final short ST_DIE = 12;      //field end
    public static final short ST_HURT1 = 13;
    public static final short ST_HURT2 = 14;
    public static final short ST_HURT3 = 15;
    public static final short ST_THROWN = 20;
    public static final short ST_KNOCKED = 27;
    public static final short ST_RISE = 28;
    public static final short ST_DEAD = 30;
    public static final short ST_AUTO_MOVE = 100; //scripted move

    static final int LINE_Y = 4;        //depth tolerance for attacking
    static final int RUN_GAP = 160;     //runs when farther than this
    static final int THROW_T = 8;       //ticks of flight when thrown
    static final int THROW_V = 8;
    static final int BAR_TIME = 60;     //blood bar ticks
    static final int QUEUE_GAP = 44;    //waits this far behind a fellow already at the hero
    static final int QUEUE_LINE = 18;   //and this far off his line
    static final int MAX_T = 60;        //an action never lasts longer

    /**
     * Pixels per step on each axis. It stays 0 until chase first fills it from baseInfo[25], else
     * from the walk action's VX, else 3; running doubles it.
     */
    int speed;
    int pause;          //ticks until the next attack
    /**
     * Base gap between attacks, from baseInfo[26] (default 24); each attack restarts pause from
     * this value plus a random extra.
     */
    int pauseTime;
    /**
     * Stays 0 until chase takes the shortest reach of the three attack actions, so whichever
     * attack is picked can still land.
     */
    int reach;          //attack reach in front of the foot point

    /**
     * info() treats zero, negative or missing entries as unset. For example, baseInfo[23] = 0
     * gives 600 HP and 600 max HP.
     */
    public void initProperty() {
        property = new short[19];
        property[8] = (short) info(baseInfo, 22, 80);
        property[4] = property[5] = (short) info(baseInfo, 23, 600);
        property[18] = (short) info(baseInfo, 24, 0);
        score = info(baseInfo, 21, 0);
        pauseTime = info(baseInfo, 26, 24);
        speed = info(baseInfo, 25, 0);
        // The first pause is random in 0..pauseTime, so enemies spawned together do not all open
        // with an attack on the same tick.
        pause = Tools.getRandomInt(pauseTime + 1);
        // Copied from the spawn data; goState later writes for_dir and nextFace back into
        // baseInfo[15] and [16].
        for_dir = baseInfo[15];
        nextFace = baseInfo[16];
    }

    /**
     * State 100 has no action of its own, so a scripted move plays the walk action; every other
     * state plays the action with its own number.
     */
    public void setAction() {
        setAnimationAction(baseInfo[3] == ST_AUTO_MOVE ? ST_WALK : baseInfo[3]);
    }

    /** States from outside (XHero, XBattleField, scripts). */
    public void setState(short state) {
        // A gone enemy (flag 8192) or a dying or dead one ignores every request. Once HP is 0,
        // only ST_DIE gets through, so a later hurt state cannot undo a killing blow.
        short cur = baseInfo[3];
        if (checkFlag(8192) || cur == ST_DIE || cur == ST_DEAD) {
            return;
        }
        if (state != ST_DIE && property != null && property[4] <= 0) {
            return; //falling dead
        }
        //XHero's release (1) counts only when grabbed; no stand/walk while flying or lying
        if ((state == ST_WALK && cur != ST_GRABBED && cur != ST_WALK)
                || (state < ST_ATTACK1 && (cur == ST_THROWN || cur == ST_KNOCKED || cur == ST_RISE))) {
            return;
        }
        // goState rather than enterState, so t and high restart and the for_dir and nextFace that
        // XHero set beforehand reach baseInfo[15] and [16].
        goState(state);
    }

    public boolean action() {
        // While a script or a scripted move holds the enemy, nothing else runs this tick and t
        // does not advance.
        if (scanScript()) {
            return false;
        }
        // goState resets t to 0, so the first tick of a state sees t == 1.
        t++;
        if (pause > 0) {
            pause--;
        }
        switch (baseInfo[3]) {
            case ST_STAND:
            case ST_WALK:
            case ST_RUN:
                chase();
                break;
            case ST_ATTACK1:
            case ST_ATTACK2:
            case ST_ATTACK3:
            case 7:
            case 8:
                // Every attack state tests the hit each tick; hitHero lands only on attack frames.
                // ST_ATTACK3 knocks the hero down, and the others give him the standing hurt.
                hitHero(this, baseInfo[3] == ST_ATTACK3 ? XHero.ST_OBJ_ARI_HURT2 : XHero.ST_OBJ_STAND_HURT1);
                if (actOver()) {
                    goState(ST_STAND);
                }
                break;
            case ST_RESIST:
                if (actOver()) {
                    pause = 0; //strikes back
                    goState(ST_STAND);
                }
                break;
            case ST_GRABBED:
                if (!heldByHero(this)) {
                    goState(ST_WALK);
                }
                break;
            case ST_HURT1:
            case ST_HURT2:
            case ST_HURT3:
                // A hurt enemy slides 2 pixels per axis for the first four ticks, along
                // baseInfo[15], which goState filled from the for_dir XHero set.
                if (t <= 4) {
                    moveAStepTowards(baseInfo[15], 2, 2);
                }
                if (actOver()) {
                    goState(ST_STAND);
                }
                break;
            case ST_THROWN:
                // The flight lasts 8 ticks at 8 pixels per axis, with high following t*(8-t)*2:
                // 14, 24, 30, 32, 30, 24, 14, 0 for t = 1..8.
                if (t <= THROW_T) {
                    moveAStepTowards(baseInfo[15], THROW_V, THROW_V);
                    high = t * (THROW_T - t) * 2;
                } else {
                    goState(ST_KNOCKED);
                }
                break;
            case ST_KNOCKED:
                if (t <= 6) {
                    moveAStepTowards(baseInfo[15], 3, 3);
                }
                // It stays down for at least 10 ticks even if the action ends sooner; with 0 HP it
                // goes to ST_DEAD instead of rising.
                if (actOver() && t >= 10) {
                    goState(property[4] <= 0 ? ST_DEAD : ST_RISE);
                }
                break;
            case ST_RISE:
                if (actOver()) {
                    goState(ST_STAND);
                }
                break;
            case ST_DIE:
            case ST_DEAD:
                // The body stays at least 20 ticks and until its action wraps, then is removed;
                // paint makes it blink from t = 9 on.
                if (actOver() && t >= 20) {
                    vanish(this);
                }
                break;
            case ST_AUTO_MOVE:
                //a scripted move (XObject.scanScript) that was cut short
                goState(ST_STAND);
                break;
        }
        // Always false; the caller learns nothing from the return value.
        return false;
    }

    /** Stand, walk or run at the hero; attack in reach once the pause is over. */
    private void chase() {
        // Each state is entered only on a change, so the stand action is not restarted on every
        // tick.
        if (!heroThere()) {
            if (baseInfo[3] != ST_STAND) {
                goState(ST_STAND);
            }
            return;
        }
        // Filled on first use: baseInfo[25], else the walk action's VX, else 3.
        if (speed <= 0) {
            Animation a = getAnimation();
            speed = a != null && a.getActionVX(ST_WALK) > 0 ? a.getActionVX(ST_WALK) : 3;
        }
        // reachOf falls back to 40 for an action with no usable attack box, so reach always ends
        // up above 0.
        if (reach <= 0) {
            Animation a = getAnimation();
            reach = Math.min(reachOf(a, ST_ATTACK1), Math.min(reachOf(a, ST_ATTACK2), reachOf(a, ST_ATTACK3)));
        }
        faceHero(this);
        XHero h = CGame.curHero;
        // This is the distance left before the attack box, which reaches reach past the foot,
        // overlaps the hero's box by 6 pixels. For example, gapToHero 50 with reach 40 gives gap
        // 16.
        int gap = gapToHero(this) - (reach - 6);
        // baseInfo[9] is the depth (y) of the foot; dy is how far the hero's line lies from this
        // enemy's line.
        int dy = h.baseInfo[9] - baseInfo[9];
        XObject front = fellowInFront(this);
        if (front != null) {
            //waits behind the fellow, a line off, until the place at the hero is free
            gap = gapToHero(this) - gapToHero(front) - QUEUE_GAP;
            // The waiting line is shifted by the parity of the id: even ids aim 18 pixels above
            // the hero's line (smaller y) and odd ids 18 below, so two waiters do not stack.
            dy += (baseInfo[1] & 1) == 0 ? -QUEUE_LINE : QUEUE_LINE;
            if (gap <= 0 && Math.abs(dy) <= LINE_Y) {
                if (baseInfo[3] != ST_STAND) {
                    goState(ST_STAND);
                }
                return;
            }
            // Clamped to 0, so a waiter that is already near enough only corrects its depth (dx
            // becomes 0).
            gap = Math.max(gap, 0);
        } else if (gap <= 0 && Math.abs(dy) <= LINE_Y) {
            // In place but still paused, it just stands. When the pause is over, it picks one of
            // the three attacks at random, and the pause starts again.
            if (pause <= 0) {
                pause = pauseTime + Tools.getRandomInt(pauseTime / 2 + 1);
                goState((short) (ST_ATTACK1 + Tools.getRandomInt(3)));
            } else if (baseInfo[3] != ST_STAND) {
                goState(ST_STAND);
            }
            return;
        }
        // It runs when more than RUN_GAP pixels remain. For example, gap 200 runs at speed*2,
        // while gap 100 walks.
        short st = gap > RUN_GAP ? ST_RUN : ST_WALK;
        if (baseInfo[3] != st) {
            goState(st);
        }
        // property[2] holds the current step, so moveAStepTowards and XHero both see the walking
        // or running speed.
        property[2] = (short) (st == ST_RUN ? speed * 2 : speed);
        // dx is the remaining gap, signed towards the hero. stepTo caps each axis at the step, so
        // gap 5 at speed 3 moves 3 pixels this tick.
        int dx = gap <= 0 ? 0 : h.baseInfo[8] >= baseInfo[8] ? gap : -gap;
        stepTo(this, dx, dy, property[2]);
    }

    /**
     * ST_KNOCKED is the state a killing blow sends this enemy to.
     */
    public boolean hurtBy(XObject attacker, int addAtt) {
        return hurt(this, attacker, addAtt, ST_KNOCKED);
    }

    /**
     * Grabbed, thrown, rising and dying enemies cannot be hurt, but knocked ones can be hit again.
     * A frame with no collision box cannot be hit at all.
     */
    public boolean canBeHurt() {
        short s = baseInfo[3];
        return alive(this) && s != ST_GRABBED && s != ST_THROWN && s != ST_RISE && s != ST_DIE
                && getCollisionBox() != null;
    }

    /**
     * Stricter than canBeHurt: a knocked enemy or one in a scripted move cannot be grabbed.
     * fellowInFront uses this check to skip fellows that are lying or flying.
     */
    public boolean canBeChucked() {
        short s = baseInfo[3];
        return alive(this) && s != ST_GRABBED && s != ST_THROWN && s != ST_KNOCKED
                && s != ST_RISE && s != ST_AUTO_MOVE && s != ST_DIE;
    }

    /**
     * In the death states it skips drawing on odd ticks after t = 8, and it draws the body raised
     * by high to show the arc of a throw.
     */
    public void paint(Graphics g, int x, int y) {
        //blinks before vanishing
        if ((baseInfo[3] == ST_DEAD || baseInfo[3] == ST_DIE) && t > 8 && (t & 1) == 1) {
            return;
        }
        super.paint(g, x, y - high);
    }

    //************ shared with XDinosuar ************//

    static int info(short[] b, int i, int def) {
        // A zero or negative entry, or an index past the array end, gives the default. For
        // example, b[26] = 0 or -5 gives 24 for the pause.
        return i < b.length && b[i] > 0 ? b[i] : def;
    }

    /**
     * activeMyself sets flags 8 and 16, and vanish clears them and sets 8192. The HP check also
     * excludes bodies that are still falling.
     */
    static boolean alive(XObject o) {
        return o.checkFlag(8) && o.checkFlag(16) && !o.checkFlag(8192)
                && o.property != null && o.property[4] > 0;
    }

    /** The hero can be chased and hit: present, active, alive, no story running. */
    static boolean heroThere() {
        // A running story makes this false, so enemies stand still during dialogs and scripted
        // scenes.
        XHero h = CGame.curHero;
        return h != null && !CGame.isActiveStory && h.checkFlag(8)
                && !h.checkFlag(8192) && h.property[4] > 0;
    }

    /** Still held by the hero (grasp 14-17 or chuck 18 with this as his seleEnemyId). */
    static boolean heldByHero(XObject o) {
        // When the hero lets go or picks another enemy, action() releases the grabbed one to
        // ST_WALK, the one state change that setState accepts from ST_GRABBED.
        XHero h = CGame.curHero;
        return h != null && h.seleEnemyId == o.baseInfo[1]
                && h.baseInfo[3] >= XHero.ST_OBJ_GRASP && h.baseInfo[3] <= XHero.ST_OBJ_CHUCK;
    }

    /**
     * At the same x the face stays as it is; otherwise it is face 0 when the hero is at a smaller
     * x, and face 1 when he is at a larger x.
     */
    static void faceHero(XObject o) {
        int hx = CGame.curHero.baseInfo[8];
        if (hx != o.baseInfo[8]) {
            o.nextFace = (short) (hx < o.baseInfo[8] ? 0 : 1);
            // Written into baseInfo[16] at once, so the turn shows without waiting for the next
            // goState.
            o.baseInfo[16] = o.nextFace;
        }
    }

    /**
     * A live fighter (enemy or dinosaur, not lying or flying) on o's side of the hero and nearer
     * to him, standing at him (within 60 pixels, near his line): o should not crowd into it.
     */
    static XObject fellowInFront(XObject o) {
        XHero h = CGame.curHero;
        // An enemy at exactly the hero's x counts as being on his right.
        boolean right = o.baseInfo[8] >= h.baseInfo[8];
        int gap = gapToHero(o);
        for (int i = 0; i < CGame.pActorInScreen; i++) {
            XObject e = CGame.getObject(CGame.actorInScreen[i]);
            if (e == null || e == o || !alive(e) || !e.canBeChucked()
                    || (e.baseInfo[8] >= h.baseInfo[8]) != right) {
                continue;
            }
            int g = gapToHero(e);
            // Ties in gap go to the lower id, so of two enemies at equal distance only one queues
            // behind the other. The depth tolerance here is LINE_Y + 4 = 8.
            if (g <= 60 && (g < gap || (g == gap && e.baseInfo[1] < o.baseInfo[1]))
                    && Math.abs(e.baseInfo[9] - h.baseInfo[9]) <= LINE_Y + 4) {
                return e;
            }
        }
        return null;
    }

    /** Horizontal gap from o's foot to the near edge of the hero's collision box. */
    static int gapToHero(XObject o) {
        // Without a collision box the hero counts as 32 pixels wide around his x. For example, a
        // box with left edge 100 and o at x 70 gives 30; a foot already inside the box gives a
        // negative value.
        XHero h = CGame.curHero;
        short[] b = h.getCollisionBox();
        int hx = h.baseInfo[8];
        // At equal x the left edge is used, so the result is negative whenever the box has any
        // width.
        if (hx >= o.baseInfo[8]) {
            return (b != null ? b[0] : hx - 16) - o.baseInfo[8];
        }
        return o.baseInfo[8] - (b != null ? b[2] : hx + 16);
    }

    /** Longest reach in front of the foot over the attack boxes of an action. */
    static int reachOf(Animation a, int action) {
        // Box type 2 is the attack box (see getAttackBox), taken before mirroring and translation,
        // so b[2] is the front edge relative to the foot.
        int r = 0;
        if (a != null) {
            for (int f = a.getFrameCount(action) - 1; f >= 0; f--) {
                short[] b = a.getBoxesInfo(2, action, f);
                // A box with b[0] == b[2] has no width and means there is no attack on that frame.
                if (b != null && b[0] != b[2] && b[2] > r) {
                    r = b[2];
                }
            }
        }
        // A reach of 8 or less, including an action with no attack box at all, falls back to 40.
        return r > 8 ? r : 40;
    }

    /**
     * One step towards the offset (dx, dy), at most speed on each axis, in one of the 8
     * directions (0 right, 1 left, 2 up, 3 down, 4 up-left, 5 up-right, 6 down-left, 7
     * down-right); XObject slides a blocked step along the free axis. Returns whether it moved.
     */
    static boolean stepTo(XObject o, int dx, int dy, int speed) {
        // Each axis is capped at speed. For example, dx 10, dy -2 at speed 3 gives sx 3, sy 2 and
        // direction 5 (up-right).
        int sx = Math.min(speed, Math.abs(dx));
        int sy = Math.min(speed, Math.abs(dy));
        int h = dx > 0 ? 0 : 1;
        int v = dy < 0 ? 2 : 3;
        int dir;
        if (sx == 0 && sy == 0) {
            return false;
        } else if (sy == 0) {
            dir = h;
            sy = sx;
        } else if (sx == 0) {
            dir = v;
            sx = sy;
        } else {
            dir = v == 2 ? (h == 1 ? 4 : 5) : (h == 1 ? 6 : 7);
        }
        // Both are set, so a later goState, which copies for_dir into baseInfo[15], keeps this
        // heading.
        o.for_dir = (short) dir;
        o.baseInfo[15] = (short) dir;
        return o.moveAStepTowards(dir, sx, sy);
    }

    /**
     * On o's attack frames: o's attack box meets the hurtable hero on its line -> the hero is
     * pushed away facing o, enters heroState (23 hurt, 25 knocked down) and is hurt.
     */
    static boolean hitHero(XObject o, int heroState) {
        XHero h = CGame.curHero;
        // The cheap tests come first. isAttackFrame also stores the frame's reserve in res, and
        // isSameLine allows 20 pixels of depth.
        if (h == null || !o.isAttackFrame() || !h.canBeHurt() || !o.isSameLine(h)) {
            return false;
        }
        short[] a = o.getAttackBox();
        short[] c = h.getCollisionBox();
        // An attack box with no width never hits.
        if (a == null || c == null || a[0] == a[2] || !Tools.isRectIntersect(a, c)) {
            return false;
        }
        // d is 0 when the hero stands at or right of o: his for_dir 0 pushes him right, away from
        // o, and his face 0 looks left at o.
        int d = h.baseInfo[8] >= o.baseInfo[8] ? 0 : 1;
        h.for_dir = (short) d;
        h.nextFace = (short) d;
        h.setState((short) heroState);
        h.hurtBy(o, 0);
        return true;
    }

    /**
     * A hit on o (XEnemy or XDinosuar): HP loss (attacker's property[8] + addAtt) and the blood
     * bar; at 0 the points for it, and o falls dead (to state knocked) unless it is thrown. False
     * when o can no longer be hurt.
     */
    static boolean hurt(XObject o, XObject attacker, int addAtt, short knocked) {
        // Targets that are gone or already at 0 HP take no damage and report false. This also
        // keeps a kill's score from being added twice.
        if (o.checkFlag(8192) || o.property[4] <= 0) {
            return false;
        }
        int d = addAtt;
        // An attacker that is null or has no property[8] adds nothing. Damage is at least 1; for
        // example, property[8] 80 with addAtt 20 takes 100 HP.
        if (attacker != null && attacker.property != null && attacker.property.length > 8) {
            d += attacker.property[8];
        }
        o.property[4] = (short) Math.max(0, o.property[4] - Math.max(d, 1));
        // The bar's head comes from baseInfo[10], or 0 for a short baseInfo, and the bar stays up
        // for BAR_TIME ticks.
        GameUI.showEnemyBloodBar(o.baseInfo.length > 10 ? o.baseInfo[10] : 0,
                o.property[4], o.property[5], BAR_TIME);
        if (o.property[4] <= 0) {
            XHero.point += o.score;
            // A thrown enemy keeps flying; action() then moves it to ST_KNOCKED and, since its HP
            // is 0, on to ST_DEAD.
            if (o.baseInfo[3] != ST_THROWN) {
                o.goState(knocked);
            }
        }
        return true;
    }

    /** Gone: the lists drop it, battle fields count it dead; its goods (baseInfo[27]) drop here. */
    static void vanish(XObject o) {
        // After this, alive() and canBeHurt() are false and setState ignores the enemy.
        o.clearFlag(8);
        o.clearFlag(16);
        o.setFlag(8192);
        XObject g = CGame.getObject(o.baseInfo[27]);
        // The goods move to the foot point only if the id is above 0, the object is a Goods and
        // none of flags 8, 16 or 8192 is set on it yet.
        if (o.baseInfo[27] > 0 && g instanceof Goods && !g.checkFlag(8 | 16 | 8192)) {
            ((Goods) g).setXY(o.baseInfo[8], o.baseInfo[9]);
        }
    }
}

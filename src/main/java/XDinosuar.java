/*
 * Runs one dinosaur enemy as a per-tick state machine. action() advances the state held in
 * baseInfo[3]. chase() chooses between standing, walking, biting and tail attacks, and setState()
 * maps requests from outside onto these states. Hits, hurt, throwing, movement and vanishing go
 * through XEnemy helpers. The counter t is incremented every tick and compared with state
 * durations, while pause counts down between attacks. initProperty must run first, because
 * setState and chase use property.
 */
import jme2droid.lcdui.Graphics;

/**
 * Dinosaur. Walks at the hero, bites when close, lashes its tail sometimes (and when a hit is
 * resisted or it is held too long), is hurt, knocked down, rises and dies (7, also when its field
 * ends). States 0-7 are its actions (animation 3); XHero's states are taken in
 * setState: 1 release, 9 resisted, 10 held, 13-15 hurt, 20 thrown, 27 knocked down.
 * baseInfo as XEnemy: [10] head, [21] score, [22] attack, [23] HP, [24] resistance %,
 * [25] walk speed (0: walk VX), [26] pause between attacks, [27] goods dropped on death.
 */
public class XDinosuar extends XObject {
    public static final short ST_STAND = 0;
    public static final short ST_WALK = 1;
    public static final short ST_BITE = 2;
    public static final short ST_TAIL = 3;
    public static final short ST_HURT = 4;
    public static final short ST_KNOCKED = 5;
    public static final short ST_RISE = 6;
    public static final short ST_DIE = 7;
    public static final short ST_HELD = 10;     //action 4
    public static final short ST_THROWN = 20;   //action 5
    public static final short ST_AUTO_MOVE = 100;

    static final int HOLD_T = 30;   //breaks free after this many ticks held
    static final int CLOSE = 36;    //stands this near the hero (less 6) between attacks

    /**
     * Walk speed; stays 0 until chase takes it from the walk action's VX, or uses 2 when that VX
     * is not positive.
     */
    int speed;
    /**
     * Ticks left before the next attack. initProperty starts it at a random value in 0..pauseTime.
     */
    int pause;
    int pauseTime;
    int biteReach;
    int tailReach;
    boolean tailBehind;     //the tail box lies behind the foot point

    public void initProperty() {
        // Slots used here: [2] walk speed, [4] and [5] both start at HP, [8] attack, [18]
        // resistance %.
        property = new short[19];
        property[8] = (short) XEnemy.info(baseInfo, 22, 150);
        property[4] = property[5] = (short) XEnemy.info(baseInfo, 23, 2000);
        property[18] = (short) XEnemy.info(baseInfo, 24, 30);
        score = XEnemy.info(baseInfo, 21, 0);
        pauseTime = XEnemy.info(baseInfo, 26, 30);
        speed = XEnemy.info(baseInfo, 25, 0);
        pause = Tools.getRandomInt(pauseTime + 1);
        for_dir = baseInfo[15];
        nextFace = baseInfo[16];
    }

    public void setAction() {
        short s = baseInfo[3];
        // The held, thrown and auto-move states have no action of their own. Held shows the hurt
        // action, thrown the knocked-down one, and auto-move the walk.
        setAnimationAction(s == ST_HELD ? ST_HURT : s == ST_THROWN ? ST_KNOCKED
                : s == ST_AUTO_MOVE ? ST_WALK : s);
    }

    /** States from outside, mapped onto the dinosaur's own. */
    public void setState(short state) {
        short cur = baseInfo[3];
        // Flag 8192, or being dead, locks the state against outside requests.
        if (checkFlag(8192) || cur == ST_DIE) {
            return;
        }
        switch (state) {
            case ST_DIE:
            case 12:
                goState(ST_DIE);
                return;
            case 9:
                //shrugs the hit off and lashes back
                if (cur != ST_BITE && cur != ST_TAIL) {
                    tail();
                }
                return;
            case 13:
            case 14:
            case 15:
                state = ST_HURT;
                break;
            case 27:
                state = ST_KNOCKED;
                break;
        }
        // At zero HP, only death (handled above) can still be entered.
        if (property != null && property[4] <= 0) {
            return;
        }
        //XHero's release (1) counts only when held; no stand/walk while flying or lying
        if ((state == ST_WALK && cur != ST_HELD && cur != ST_WALK)
                || (state <= ST_WALK && (cur == ST_THROWN || cur == ST_KNOCKED || cur == ST_RISE))) {
            return;
        }
        goState(state);
    }

    private void tail() {
        // chase sets tailBehind when the tail boxes reach farther behind the foot point than in
        // front of it.
        if (tailBehind) {
            //turns its back to swing the tail at the hero
            nextFace = (short) (1 - baseInfo[16]);
        }
        goState(ST_TAIL);
    }

    public boolean action() {
        // While a script is running it takes the tick, and the state logic is skipped.
        if (scanScript()) {
            return false;
        }
        t++;
        if (pause > 0) {
            pause--;
        }
        switch (baseInfo[3]) {
            case ST_STAND:
            case ST_WALK:
                chase();
                break;
            case ST_BITE:
            case ST_TAIL:
                // The hit is checked on every tick of the attack. The tail and the bite pass
                // different hero hurt states.
                XEnemy.hitHero(this, baseInfo[3] == ST_TAIL ? XHero.ST_OBJ_ARI_HURT2 : XHero.ST_OBJ_STAND_HURT1);
                if (actOver()) {
                    goState(ST_STAND);
                }
                break;
            case ST_HURT:
                if (t <= 3) {
                    moveAStepTowards(baseInfo[15], 1, 1);
                }
                if (actOver()) {
                    goState(ST_STAND);
                }
                break;
            case ST_HELD:
                if (!XEnemy.heldByHero(this)) {
                    goState(ST_WALK);
                } else if (t > HOLD_T) {
                    // Held longer than HOLD_T ticks, it breaks free with a tail lash and waits a
                    // full pause before it may attack again.
                    pause = pauseTime;
                    tail();
                }
                break;
            case ST_THROWN:
                if (t <= XEnemy.THROW_T / 2) {
                    moveAStepTowards(baseInfo[15], XEnemy.THROW_V, XEnemy.THROW_V);
                    // Arc height: with h = THROW_T/2, t*(h-t)*3 is 0 at t = 0 and at t = h and
                    // peaks midway; for h = 10, t = 5 gives 75. paint raises the sprite by this
                    // amount.
                    high = t * (XEnemy.THROW_T / 2 - t) * 3;
                } else {
                    goState(ST_KNOCKED);
                }
                break;
            case ST_KNOCKED:
                if (t <= 4) {
                    moveAStepTowards(baseInfo[15], 2, 2);
                }
                // Stays down for at least 12 ticks, then dies if HP ran out and otherwise rises.
                if (actOver() && t >= 12) {
                    goState(property[4] <= 0 ? ST_DIE : ST_RISE);
                }
                break;
            case ST_RISE:
                if (actOver()) {
                    goState(ST_STAND);
                }
                break;
            case ST_DIE:
                // Lies for at least 24 ticks before it vanishes; paint makes it blink from tick 9
                // on.
                if (actOver() && t >= 24) {
                    XEnemy.vanish(this);
                }
                break;
            case ST_AUTO_MOVE:
                //a scripted move (XObject.scanScript) that was cut short
                goState(ST_STAND);
                break;
        }
        return false;
    }

    private void chase() {
        if (!XEnemy.heroThere()) {
            if (baseInfo[3] != ST_STAND) {
                goState(ST_STAND);
            }
            return;
        }
        Animation a = getAnimation();
        if (speed <= 0) {
            speed = a != null && a.getActionVX(ST_WALK) > 0 ? a.getActionVX(ST_WALK) : 2;
        }
        // The reaches are measured from the animation once, on the first chase that finds them
        // unset.
        if (biteReach <= 0) {
            biteReach = XEnemy.reachOf(a, ST_BITE);
            tailReach = XEnemy.reachOf(a, ST_TAIL);
            //tail boxes reaching farther behind than in front
            int back = 0;
            // Scans the type-2 box of every tail frame for the deepest reach behind (-x1),
            // skipping zero-width boxes; a box from -40 to 10 gives back = 40.
            for (int f = a != null ? a.getFrameCount(ST_TAIL) - 1 : -1; f >= 0; f--) {
                short[] b = a.getBoxesInfo(2, ST_TAIL, f);
                if (b != null && b[0] != b[2] && -b[0] > back) {
                    back = -b[0];
                }
            }
            if (back > tailReach) {
                tailBehind = true;
                tailReach = back;
            }
        }
        XEnemy.faceHero(this);
        XHero h = CGame.curHero;
        int gap = XEnemy.gapToHero(this);
        int dy = h.baseInfo[9] - baseInfo[9];
        // Attacks only when it is roughly on the hero's line and the pause has run out.
        if (Math.abs(dy) <= XEnemy.LINE_Y && pause <= 0) {
            // Leaves 6 pixels to spare: a biteReach of 40 bites only at a gap of 34 or less.
            boolean bite = gap <= biteReach - 6;
            boolean tail = gap <= tailReach - 6;
            //tail when the hero is out of bite reach but within the tail, else one time in 3
            if (tail && (!bite || Tools.getRandomInt(3) == 0)) {
                // The next pause is pauseTime plus up to half as much again; a pauseTime of 30
                // gives 30..45.
                pause = pauseTime + Tools.getRandomInt(pauseTime / 2 + 1);
                tail();
                return;
            }
            if (bite) {
                pause = pauseTime + Tools.getRandomInt(pauseTime / 2 + 1);
                goState(ST_BITE);
                return;
            }
        }
        //closes in to within the hero's reach between its attacks
        gap -= Math.min(biteReach, CLOSE) - 6;
        if (gap <= 0 && Math.abs(dy) <= XEnemy.LINE_Y) {
            if (baseInfo[3] != ST_STAND) {
                goState(ST_STAND);
            }
            return;
        }
        if (baseInfo[3] != ST_WALK) {
            goState(ST_WALK);
        }
        property[2] = (short) speed;
        // A gap of 0 or less here means only the vertical line is off, so only dy moves. Otherwise
        // the sign of the gap follows the hero's x in baseInfo[8].
        XEnemy.stepTo(this, gap <= 0 ? 0 : h.baseInfo[8] >= baseInfo[8] ? gap : -gap, dy, speed);
    }

    public boolean hurtBy(XObject attacker, int addAtt) {
        return XEnemy.hurt(this, attacker, addAtt, ST_KNOCKED);
    }

    public boolean canBeHurt() {
        short s = baseInfo[3];
        // Held, thrown, knocked-down, rising and dying dinosaurs take no hits, and none at all
        // without a collision box.
        return XEnemy.alive(this) && s != ST_HELD && s != ST_THROWN && s != ST_KNOCKED
                && s != ST_RISE && s != ST_DIE && getCollisionBox() != null;
    }

    public boolean canBeChucked() {
        short s = baseInfo[3];
        // It can be grabbed only in states 0-4, standing through hurt.
        return XEnemy.alive(this) && s <= ST_HURT;
    }

    public void paint(Graphics g, int x, int y) {
        // Blinks while dying: after tick 8, odd ticks are not drawn.
        if (baseInfo[3] == ST_DIE && t > 8 && (t & 1) == 1) {
            return;
        }
        super.paint(g, x, y - high);
    }
}

/*
 * Runs projectiles from a fixed pool of 32 Bullet objects, created once in the static block and
 * reused. A new shot takes the lowest slot whose live flag is false, and it is dropped silently
 * when no slot is free. Each logic tick, updateAll moves every live shot, steps its animation and
 * tests it against the enemies and dinosaurs in CGame.objList. A shot ends on a hit, on a grenade
 * blast, when its lifetime runs out, when it leaves the camera area, or on map collision. Grenades
 * follow a parabola in height z and hurt an area when they land; other shots hurt the first body
 * they meet.
 */
import jme2droid.lcdui.Graphics;

/**
 * Shots in flight: thrown weapons, grenades and gun bullets, in a fixed pool. CGame calls
 * updateAll() once a logic tick (move, hit, end) and insertDrawNodes() after it has filled the
 * draw list; ObjectDrawer then paints bullets[id] for each NODE_TYPE_BULLET node.
 * x = map x, y = ground line (depth), z = height above it (drawn at y - z).
 */
public class Bullet {
    /**
     * Pool size; also the range of the ids in the bullet draw nodes.
     */
    public static final int MAX = 32;
    public static final int ANIM = 13;          //CGame.animations index of bullet art

    //flags (2nd argument of the long add): 32 = facing left (mirrored, flies to smaller x)
    public static final int F_HURT = 1;         //hurts enemies
    public static final int F_MAP = 8;          //ends on map collision
    public static final int F_SHOW = 16;        //drawn
    /**
     * Set by the gun path from its mirror argument; update reads it as "flies to smaller x" and
     * getBox as "mirror the box".
     */
    public static final int F_MIRROR = 32;

    //per bullet id (action of animation 13): 0 thrown weapon, 1 grenade, 2 gun bullet
    static final byte[] KIND_VX = {10, 7, 14};
    /**
     * Only the grenade launches upward. From its start height, vz 18 with GRAVITY 3 adds 18, 15,
     * 12 and so on each tick, so z peaks 63 higher after six ticks and is back at the start height
     * on the 13th tick.
     */
    static final byte[] KIND_VZ = {0, 18, 0};
    static final short[] KIND_DMG = {60, 80, 20};
    static final int GRAVITY = 3;
    static final int BLAST = 48;                //grenade blast half width
    /**
     * A flat shot meets only bodies whose ground line is at most 16 away from its own.
     */
    static final int DEPTH = 16;                //depth (y) reach of a shot
    /**
     * 60 ticks at 70 ms a tick is about 4.2 seconds.
     */
    static final int LIFE = 60;                 //ticks

    /**
     * Shared and public; the slot index is the node id that ObjectDrawer hands back for painting.
     */
    public static Bullet[] bullets = new Bullet[MAX];

    static {
        for (int i = 0; i < MAX; i++) {
            bullets[i] = new Bullet();
        }
    }

    /**
     * False marks a free slot that put may reuse.
     */
    boolean live;
    int flags;
    /**
     * A fixed frame of 0 or more is drawn and hit-tested unchanged; -1 uses the frame held in
     * asc[0].
     */
    int anim, action, frame;    //frame -1: animated
    int x, y, z, vx, vy, vz;
    int damage, life;
    int kind;                   //0 thrown weapon, 1 grenade, 2 gun bullet
    /**
     * Fixed at launch from vz != 0 rather than from the kind, so it stays true after vz has fallen
     * through 0.
     */
    boolean parabola;
    XObject owner;
    /**
     * Frame and tick counter for Animation.updateActionSquenceController; put resets it for every
     * new shot.
     */
    short[] asc = new short[2];

    /**
     * Goods' thrown weapon and grenade. The two callers give vx opposite signs for the same facing, so the sign is
     * dropped: the shot flies |vx| forward, to smaller x when flags has F_MIRROR. vz != 0:
     * parabola (grenade) that blasts on landing. damage < 0: the kind's own; it is added to the
     * owner's attack. life in ticks.
     */
    public static void add(String name, int flags, int animID, int action, int frame,
                           int x, int y, int z, int vx, int vy, int vz,
                           int damage, XObject owner, int life) {
        // name is not used. Any non-zero vz makes the kind 1, which selects the grenade's default
        // damage and fallback art.
        put(vz != 0 ? 1 : 0, flags, animID, action, frame, x, y, z, vx, vy, vz, damage, owner, life);
    }

    /** Goods' gun, firing bullet id bulletID (its art: action bulletID of animation 13). */
    public static void add(String name, int bulletID, boolean mirror, int x, int y, int z,
                           XObject owner) {
        // Clamps the id to 0..2 for the kind tables. The unclamped bulletID is still passed on as
        // the action, and put falls back to action kind when that action has no frames.
        int k = bulletID < 0 ? 0 : bulletID > 2 ? 2 : bulletID;
        // Frame -1 makes the shot cycle through its action's frames.
        put(k, F_HURT | F_MAP | F_SHOW | (mirror ? F_MIRROR : 0), ANIM, bulletID, -1,
                x, y, z, KIND_VX[k], 0, KIND_VZ[k], KIND_DMG[k], owner, LIFE);
    }

    private static void put(int kind, int flags, int animID, int action, int frame,
                            int x, int y, int z, int vx, int vy, int vz,
                            int damage, XObject owner, int life) {
        // Linear scan from slot 0, so freed low slots are reused first.
        Bullet b = null;
        for (int i = 0; i < MAX && b == null; i++) {
            if (!bullets[i].live) {
                b = bullets[i];
            }
        }
        if (b == null) {
            // A full pool drops the shot; the caller gets no signal.
            return;
        }
        //no such art: the bullet animation's action for the kind
        if (animID < 0 || animID >= CGame.animations.length || CGame.animations[animID] == null || action < 0
                || CGame.animations[animID].getFrameCount(action) <= 0) {
            animID = ANIM;
            action = kind;
        }
        b.live = true;
        b.kind = kind;
        b.flags = flags;
        b.anim = animID;
        b.action = action;
        b.frame = frame;
        b.x = x;
        b.y = y;
        b.z = z;
        b.vx = Math.abs(vx);
        b.vy = vy;
        b.vz = vz;
        b.parabola = vz != 0;
        // Negative damage means the kind's default, so -1 on a grenade gives 80; a damage of 0 is
        // kept as zero.
        b.damage = damage >= 0 ? damage : KIND_DMG[kind];
        b.owner = owner;
        // A life of 0 or less falls back to LIFE.
        b.life = life > 0 ? life : LIFE;
        b.asc[0] = 0;
        b.asc[1] = 0;
    }

    /**
     * Frees every slot and drops the owner references; CGame.clearLevel calls it between levels.
     */
    public static void clear() {
        for (int i = 0; i < MAX; i++) {
            bullets[i].live = false;
            bullets[i].owner = null;
        }
    }

    /** Once a logic tick: move every live bullet, hurt what it meets, end it. */
    public static void updateAll() {
        for (int i = 0; i < MAX; i++) {
            // Each slot is updated at most once per tick, in index order.
            if (bullets[i].live) {
                bullets[i].update();
            }
        }
    }

    /** Adds a NODE_TYPE_BULLET node (id = index) per drawn bullet; after the objects' nodes. */
    public static void insertDrawNodes() {
        for (int i = 0; i < MAX; i++) {
            Bullet b = bullets[i];
            if (b.live && (b.flags & F_SHOW) != 0) {
                // Sorted by the ground point (x, y); the height z is applied only when painting,
                // so a grenade in the air sorts by its ground line.
                ObjectDrawer.insertDrawObject((short) i, ObjectDrawer.NODE_TYPE_BULLET,
                        (short) b.x, (short) b.y, (short) 0);
            }
        }
    }

    private void update() {
        // Order per tick: move, animate, test hits, then test expiry, so a shot can still hit on
        // the tick it leaves the screen.
        boolean left = (flags & F_MIRROR) != 0;
        x += left ? -vx : vx;
        y += vy;
        if (parabola) {
            // Height and its speed change before the landing test below, so the shot lands on the
            // tick z reaches 0 or lower.
            z += vz;
            vz -= GRAVITY;
        }
        Animation a = CGame.animations[anim];
        // Shots with a fixed frame do not animate.
        if (a != null && frame < 0) {
            a.updateActionSquenceController(action, asc);
        }
        if (parabola) {
            //blasts on landing or on a body
            if (z <= 0 || ((flags & F_HURT) != 0 && target(getBox(a)) != null)) {
                // z is clamped to 0 so the blast box sits on the ground when the grenade dips
                // below it; for example, z -3 becomes 0.
                z = Math.max(z, 0);
                blast();
                live = false;
                return;
            }
        } else if ((flags & F_HURT) != 0) {
            XObject o = target(getBox(a));
            if (o != null) {
                // The shot ends on its first hit, so it never passes through to a second body.
                hit(o, kind == 2 ? 14 : 27);
                live = false;
                return;
            }
        }
        short[] cam = CGame.cameraBox;
        // A shot ends when its life runs out, when it is more than 32 px past the camera's sides
        // or top or more than 64 px below it, or on map collision. The map test applies to flat
        // shots only, so grenades fly over map collision.
        if (--life <= 0 || x < cam[0] - 32 || x > cam[2] + 32 || y < cam[1] - 32 || y > cam[3] + 64
                || (!parabola && (flags & F_MAP) != 0 && CGame.curMap != null
                && CGame.curMap.isCollision(x, y))) {
            live = false;
        }
    }

    /** The frame's collision box (animation data) at the drawn point, or a small square. */
    private short[] getBox(Animation a) {
        // Frames come from asc[0] when animated; the box origin is y - z, matching where paint
        // draws the shot.
        short[] b = a != null ? a.getBoxesInfo(1, action, frame < 0 ? asc[0] : frame) : null;
        // A box with x1 == x2 counts as none; this includes the all-zero box returned for a
        // missing frame.
        if (b == null || b[0] == b[2]) {
            b = new short[] {-6, -6, 6, 6};
        } else if ((flags & F_MIRROR) != 0) {
            short t = b[0];
            b[0] = (short) -b[2];
            b[2] = (short) -t;
        }
        Tools.translate2MapCoordinate(b, x, y - z);
        return b;
    }

    /** First hurtable enemy on the bullet's line whose collision box meets box. */
    private XObject target(short[] box) {
        XObject[] list = CGame.objList;
        for (int i = 0; i < list.length; i++) {
            XObject o = list[i];
            // Candidates are enemies and dinosaurs with flag 8 set, within DEPTH of the shot's
            // ground line, that canBeHurt. The first one in objList order whose box meets wins.
            if (o != null && (o instanceof XEnemy || o instanceof XDinosuar) && o.checkFlag(8)
                    && Math.abs(o.baseInfo[9] - y) <= DEPTH && o.canBeHurt()) {
                short[] c = o.getCollisionBox();
                if (c != null && Tools.isRectIntersect(box, c)) {
                    return o;
                }
            }
        }
        return null;
    }

    /** Grenade: every hurtable enemy near the landing point is knocked down. */
    private void blast() {
        // The box is 96 px wide around x, from 48 px above the grenade's drawn point to 8 px below
        // it; at x 200 and y - z 150 it spans 152..248 by 102..158.
        short[] box = {(short) (x - BLAST), (short) (y - z - BLAST), (short) (x + BLAST), (short) (y - z + 8)};
        XObject[] list = CGame.objList;
        for (int i = 0; i < list.length; i++) {
            XObject o = list[i];
            if (o != null && (o instanceof XEnemy || o instanceof XDinosuar) && o.checkFlag(8)
                    && Math.abs(o.baseInfo[9] - y) <= BLAST / 2 && o.canBeHurt()) {
                short[] c = o.getCollisionBox();
                if (c != null && Tools.isRectIntersect(box, c)) {
                    hit(o, 27);
                }
            }
        }
    }

    /** Pushed along the flight, facing the shooter, in state st (14 hurt, 27 knocked down). */
    private void hit(XObject o, int st) {
        boolean left = (flags & F_MIRROR) != 0;
        if (parabola) {
            // A blast pushes each victim away from the landing x instead of along the flight; a
            // body left of the blast gets left set true.
            left = o.baseInfo[8] < x;   //blown away from the blast
        }
        o.for_dir = (short) (left ? 1 : 0);
        o.nextFace = (short) (left ? 1 : 0);
        // The state is set before hurtBy, so the damage lands while the victim is already in the
        // new state.
        o.setState((short) st);
        o.hurtBy(owner, damage);
        if (owner instanceof XHero) {
            XHero h = (XHero) owner;
            // Every hit by a hero's shot counts toward the combo, including each enemy caught in
            // one blast.
            h.seriesAttack++;
            h.time_lastAttack = System.currentTimeMillis();
            GameUI.showSeriesAttackNumber(h.seriesAttack);
        }
    }

    /**
     * (px, py) is the shot's ground point on screen; the frame is drawn z higher.
     */
    public void paint(Graphics g, int px, int py) {
        Animation a = CGame.animations[anim];
        if (a != null) {
            a.drawFrameWithNoSuit(g, action, frame < 0 ? asc[0] : frame, px, py - z,
                    (flags & F_MIRROR) != 0);
        }
    }
}

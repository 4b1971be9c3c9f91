/*
 * Runs the whole game on the Android main looper. start posts a Runnable that calls tick every
 * FPS_RATE ms until stop. tick feeds the queued touches, runs the logic of the current gameState,
 * ends the key frame and paints into a fixed 480x320 bitmap that onDraw scales to the view. Touch
 * and key callbacks only queue taps or set key bits, so game state changes happen inside tick.
 * Almost all state is static and shared with GameUI, the objects, Bullet and the drawing code, so
 * clearLevel must run before another level loads. GS_LOADING builds a level one step per tick;
 * GS_PLAY then updates objects, bullets, battle fields and the camera in that order.
 */
import java.io.DataInputStream;
import java.util.Vector;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import jme2droid.io.DataInputStreamAndroid;
import jme2droid.lcdui.Graphics;
import jme2droid.lcdui.Image;

/**
 * The game: its view, its loop (one logic tick and one paint every FPS_RATE ms on the main
 * looper), the screen flow through GameUI, levels, objects, camera, input, drawing helpers,
 * messages, records and sound.
 */
public class CGame extends View {

    /** Milliseconds per logic tick. */
    public static final int FPS_RATE = 70;
    /**
     * levelCleared goes back to the main menu once nowLevel reaches this, so the levels are
     * level0.bin through level3.bin.
     */
    public static final int LEVEL_COUNT = 4;

    /**
     * Values of gameState that logic and tap switch on; setState pairs each one with its GameUI
     * frame.
     */
    public static final int GS_TITLE_CG = 0;
    public static final int GS_MAIN_MENU = 1;
    public static final int GS_ROLE_SELECT = 2;
    public static final int GS_LOADING = 3;
    public static final int GS_PLAY = 5;
    public static final int GS_GAME_MENU = 6;
    public static final int GS_SHOP = 7;
    public static final int GS_GAME_OVER = 8;

    // ---- game state & timers
    public static int gameState = -1;
    /**
     * Incremented once per tick; drawPublicFrame compares its low 16 bits to tell whether draws
     * came on consecutive ticks.
     */
    public static int gameStateTimer;
    public static int timmer;
    public static int loadShowProcess;
    public static boolean isMPEnough = true;
    public static int levelLXNumber;
    public static byte role_index;
    /**
     * Highlight of the touched menu entry; setState clears it, and a touch release clears it
     * everywhere except the shop.
     */
    public static boolean isPress;
    public static int nowLevel;
    public static boolean isActiveStory;
    public static String midletUrl = "";

    // ---- screen images
    public static Image fengMianTemp, mainmenuBG, fontSelect, gameFontBg, gameBg, dilog, heroHp1;
    public static Image menuIcon, btnOk, btnBack;
    public static Image[] mainMenu = new Image[7];
    public static Image[] soundImg = new Image[4];
    public static Image[] gameMenu = new Image[4];
    public static Image[] shop = new Image[3];
    public static Image[] heroLine = new Image[3];
    public static Image[] heroSkill = new Image[5];
    public static Image[] bloodBar = new Image[4];
    public static Image[] tou = new Image[5];

    // ---- touch areas {x, y, w, h}
    public static final short[][] fongBgArea = {{180, 50, 120, 40}, {180, 100, 120, 40}, {180, 150, 120, 40}, {180, 200, 120, 40}};
    public static final short[][] shopFongBgArea = {{180, 70, 120, 40}, {180, 120, 120, 40}, {180, 170, 120, 40}};
    /**
     * Four 32 px skill icons along the bottom, 8 px apart; index i matches SKILL_KEYS, curCollTime
     * and skillActive.
     */
    public static final short[][] skillArea = {{196, 284, 32, 32}, {236, 284, 32, 32}, {276, 284, 32, 32}, {316, 284, 32, 32}};
    /**
     * The menu icon is both drawn and tested at this {x, y, w, h}.
     */
    public static final short[] menuIconArea = {440, 4, 36, 36};
    /** Confirm and back buttons of CGame.drawButton. */
    public static final short[] okArea = {70, 236, 80, 32};
    public static final short[] backArea = {330, 236, 80, 32};
    /** Key each skill icon presses: skill 1 is key 16, the others the next free bits. */
    public static final int[] SKILL_KEYS = {16, 524288, 2097152, 4194304};

    // ---- skills
    public static short[] curCollTime = new short[4];
    public static short[] skillCoolTime = {60, 80, 100, 120};
    public static boolean[] skillActive = {true, true, true, true};

    // ---- objects and lists
    public static final int OBJ_CAPACITY = 120;
    public static XObject[] objList = new XObject[OBJ_CAPACITY];
    /**
     * Index lists rebuilt by buildLists each play tick; each p counter is the used length of its
     * list.
     */
    public static short[] actorInScreen = new short[OBJ_CAPACITY];
    public static int pActorInScreen;
    public static short[] actorMidTeam = new short[OBJ_CAPACITY];
    public static int pActorMidTeam;
    public static short[] goodsTable = new short[OBJ_CAPACITY];
    public static int pGoods;
    public static short[] actorShells = new short[OBJ_CAPACITY];
    public static XHero[] heros = new XHero[1];
    public static XHero curHero;
    public static XBattleField curBF;
    public static short[] actorAnimationIDs = {7, 8, 9, 10, 11, 12, 13};
    /**
     * Read from ani.bin on the first level load and kept across levels; null before that.
     */
    public static Animation[] animations;
    public static short systemFaceAniID = 5;
    public static int animID_bloodBarHead = 6;
    /** Animation of each public frame set: set 3 is the combo digits. */
    public static short[] publicFrameAniIDs = {-1, -1, -1, 15};
    /** Per action of the public frame sets: frame, ticks in it, tick last drawn, played through. */
    private static short[][] publicPlay = new short[34][4];
    public static PayManager mPayManager = new PayManager();
    public static Vector vObjDrawPos = new Vector();

    // ---- camera & map
    public static int cameraTX, cameraTY;
    /**
     * Left, top, right and bottom of the view; Bullet and buildLists test positions against it.
     */
    public static short[] cameraBox = new short[4];
    /**
     * Screen shake offset per axis; its sign flips each tick while shakeTicks counts down.
     */
    public static int[] sysSSXY = new int[2];
    public static Map curMap;
    public static int curLevelID;
    public static int mapMLGCount = 4;
    /**
     * A copy of an active field's bounds; set by setLockBox and cleared by fieldOver and
     * clearLevel.
     */
    private static short[] lockBox;
    private static int lockFlag;
    /**
     * 15 allows following in all four directions.
     */
    private static int followFlag = 15;
    private static int shakeLevel;
    private static int shakeTicks;
    /**
     * Id of the battle field to activate next; checkFields ignores values of 0 or less.
     */
    private static int nextFieldId;
    /**
     * Ticks left until levelCleared after a final field; 0 means not counting.
     */
    private static int winTimer;

    // ---- drawing, sound, records
    public static CustomFont custonFont;
    public static SoundManager soundInstance;
    /**
     * Draws into the static screen bitmap; every paint goes through it.
     */
    private static Graphics g;
    private static Bitmap screen;
    private static String msgText;
    private static int msgColor, msgOutline, msgTime;
    /**
     * Which part of the level loadLevelStep does on its next call.
     */
    private static int loadStep;
    /**
     * Ticks left on the game-over screen.
     */
    private static int overTimer;
    /** The held weapon's head icon and uses, set by drawTou while the map paints. */
    private static short[] touShown;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read by the loop before each tick, so stop also halts a callback that is already queued.
     */
    private boolean running;
    private final android.graphics.Rect dst = new android.graphics.Rect();
    /** Touch events arrive between ticks; each tick handles the taps queued since the last. */
    private final Vector taps = new Vector();

    /**
     * Reposts itself after each tick, so the 70 ms delay comes on top of the tick's own work.
     */
    private final Runnable loop = new Runnable() {
        public void run() {
            if (running) {
                tick();
                handler.postDelayed(this, FPS_RATE);
            }
        }
    };

    /**
     * The screen bitmap and its Graphics are static, so a second CGame replaces the first one's.
     */
    public CGame(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        g = new Graphics(new Canvas(screen));
    }

    /** The 480x320 screen the game draws into. */
    public static Bitmap getScreen() {
        return screen;
    }

    /**
     * initGame runs on every start, reloading images and returning to the title CG;
     * removeCallbacks keeps a restart from running two loops.
     */
    public void start() {
        initGame();
        running = true;
        handler.removeCallbacks(loop);
        handler.post(loop);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(loop);
    }

    /** Loads what the menus need and starts the title CG. */
    private static void initGame() {
        custonFont = new LatticeFontEx();
        g.setFont(dConfig.F_SMALL_DEFAULT);
        soundInstance = new SoundManager();
        new UITouchManager();
        loadImages();
        GameUI.initData();
        // A confirmed exit leaves its prompt flag set; a new start begins without it.
        GameUI.bShowExitPrompt = false;
        GameUI.loadResWithCG();
        GameUI.setCurrent(GameUI.FN_TITLE_CG);
        gameState = GS_TITLE_CG;
    }

    /**
     * The array loaders fill index i from prefix + i, so tou holds tou_0 through tou_4.
     */
    private static void loadImages() {
        fengMianTemp = CTools.loadImage("fengmian");
        mainmenuBG = CTools.loadImage("mainmenu_bg");
        fontSelect = CTools.loadImage("font_select");
        gameFontBg = CTools.loadImage("gamefont_bg");
        gameBg = CTools.loadImage("game_bg");
        dilog = CTools.loadImage("dilog");
        heroHp1 = CTools.loadImage("hero_hp");
        menuIcon = CTools.loadImage("menu_icon");
        btnOk = CTools.loadImage("btn_ok");
        btnBack = CTools.loadImage("btn_back");
        loadImages(mainMenu, "mainmenu_");
        loadImages(soundImg, "sound_");
        loadImages(gameMenu, "gamemenu_");
        loadImages(shop, "shop_");
        loadImages(heroLine, "hero_line_");
        loadImages(heroSkill, "hero_skill_");
        loadImages(bloodBar, "blood_bar_");
        loadImages(tou, "tou_");
    }

    private static void loadImages(Image[] imgs, String prefix) {
        for (int i = 0; i < imgs.length; i++) {
            imgs[i] = CTools.loadImage(prefix + i);
        }
    }

    // =====================================================================
    // loop
    // =====================================================================

    /** One logic tick, then one paint of the whole screen. */
    public void tick() {
        gameStateTimer++;
        // Touches are fed before logic, so the presses a tap sets are seen in this same tick;
        // Key.endTick runs between logic and paint.
        feedTouch();
        logic();
        Key.endTick();
        paintScreen();
        invalidate();
    }

    /**
     * Hides the old GameUI frame before showing the new one and clears isPress.
     */
    private static void setState(int state, int frame) {
        GameUI.hideCurrent();
        GameUI.setCurrent(frame);
        gameState = state;
        isPress = false;
    }

    private void logic() {
        // GameUI.doLogic runs every tick in every state; its result r drives the transitions of
        // the menu states only.
        int r = GameUI.doLogic();
        switch (gameState) {
        case GS_TITLE_CG:
            if (r == 1) {
                GameUI.releaseResWithCG();
                GameUI.loadResWithMainMenu();
                setState(GS_MAIN_MENU, GameUI.FN_MAIN_MENU);
                playMusic(SoundID.MUSIC_MENU);
            }
            break;
        case GS_MAIN_MENU:
            if (r == 6) {
                setState(GS_ROLE_SELECT, GameUI.FN_ROLE_SELECT);
            } else if (r == 7) {
                // Loads nowLevel as it stands, unlike the role-select path, which resets it to 0.
                XHero.point = 0;
                XHero.myHeroLives = 3;
                startLoading();
            }
            break;
        case GS_ROLE_SELECT:
            if (r == 6) {
                nowLevel = 0;
                XHero.point = 0;
                XHero.myHeroLives = 3;
                startLoading();
            } else if (r == 5) {
                setState(GS_MAIN_MENU, GameUI.FN_MAIN_MENU);
            }
            break;
        case GS_LOADING:
            loadLevelStep();
            break;
        case GS_PLAY:
            playLogic();
            break;
        case GS_GAME_MENU:
            // Returning to play skips setState, so the play frame and isPress are left as they
            // were.
            if (r == 3) {
                GameUI.hideCurrent();
                gameState = GS_PLAY;
            } else if (r == 5) {
                backToMainMenu();
            }
            break;
        case GS_SHOP:
            shopLogic();
            break;
        case GS_GAME_OVER:
            // After game over, 40 ticks (about 2.8 s) pass before the main menu.
            if (--overTimer <= 0) {
                backToMainMenu();
            }
            break;
        }
        if (msgTime > 0) {
            msgTime--;
        }
    }

    /**
     * Clears the level and releases game resources before loading the menu's resources.
     */
    private static void backToMainMenu() {
        GameUI.hideCurrent();
        clearLevel();
        GameUI.releaseResWithGameRun();
        GameUI.loadResWithMainMenu();
        setState(GS_MAIN_MENU, GameUI.FN_MAIN_MENU);
        playMusic(SoundID.MUSIC_MENU);
    }

    /**
     * The id is stored even when music is off, so mCurMusicId always names the current track.
     */
    private static void playMusic(int id) {
        soundInstance.mCurMusicId = id;
        if (soundInstance.mIsMusicOn) {
            soundInstance.PlaySound(id);
        }
    }

    private void paintScreen() {
        // Layers, bottom to top: the play scene, the GameUI frame, the shop dimmer and panel, the
        // buttons, then the message.
        g.setClip(0, 0, 480, 320);
        if (gameState == GS_LOADING) {
            cls(g, 0);
        }
        if (gameState == GS_PLAY || gameState == GS_GAME_MENU || gameState == GS_SHOP || gameState == GS_GAME_OVER) {
            paintPlay(g);
        }
        GameUI.paint(g);
        g.setClip(0, 0, 480, 320);
        if (gameState == GS_SHOP) {
            // ARGB 0xb0000000 is black at alpha 0xb0, darkening the scene behind the shop.
            Tools.fillPolygon(g, 0, 0, 480, 320, 0xb0000000);
            GameUI.show_shop(g);
            drawButton(g, true, true, false);
        } else if (gameState == GS_ROLE_SELECT) {
            drawButton(g, true, true, false);
        }
        if (msgTime > 0 && msgText != null) {
            // Centred on x 240, at y 40 in the shop (above its panel) and at y 70 elsewhere.
            Tools.drawArtFont(g, msgText, 240, gameState == GS_SHOP ? 40 : 70, 17, msgColor, msgOutline);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scales the 480x320 bitmap to the whole view without keeping the aspect ratio.
        dst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(screen, null, dst, null);
    }

    // =====================================================================
    // input
    // =====================================================================

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Maps view pixels to the 480x320 screen, e.g. x 300 on a 960 px wide view becomes 150;
        // the max(1, …) avoids dividing by zero before layout.
        int x = (int) (e.getX() * 480 / Math.max(1, getWidth()));
        int y = (int) (e.getY() * 320 / Math.max(1, getHeight()));
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            taps.addElement(new int[] {0, x, y});
            break;
        case MotionEvent.ACTION_MOVE:
            taps.addElement(new int[] {1, x, y});
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            taps.addElement(new int[] {2, x, y});
            break;
        }
        // Consumes every event, so move and up events keep arriving after a down.
        return true;
    }

    /** Hands the touches queued since the last tick to UITouchManager and the screen in front. */
    private void feedTouch() {
        // Taps are handled in arrival order; a down and its up in one tick are both seen.
        while (taps.size() > 0) {
            int[] t = (int[]) taps.elementAt(0);
            taps.removeElementAt(0);
            UITouchManager.sTouchPoint.x = t[1];
            UITouchManager.sTouchPoint.y = t[2];
            if (t[0] == 0) {
                UITouchManager.sTouch = true;
                UITouchManager.sTouchTime = 0;
                UITouchManager.sTouchSrcPoint.x = t[1];
                UITouchManager.sTouchSrcPoint.y = t[2];
                pressedGameKey(1048576);
                tap(t[1], t[2]);
            } else if (t[0] == 1) {
                UITouchManager.sDrag = true;
            } else {
                UITouchManager.sTouch = false;
                UITouchManager.sDrag = false;
                releasedGameKey(1048576);
                // A shop entry stays chosen until confirmed; elsewhere the highlight shows the press.
                isPress = gameState == GS_SHOP && isPress;
            }
        }
    }

    /**
     * Half-open test: a point on the right or bottom edge is outside, so okArea covers x 70..149.
     */
    private static boolean in(short[] r, int x, int y) {
        return x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3];
    }

    /** The row of {x, y, w, h} areas holding the point, or -1. */
    private static int rowAt(short[][] rows, int x, int y) {
        for (int i = 0; i < rows.length; i++) {
            if (in(rows[i], x, y)) {
                return i;
            }
        }
        return -1;
    }

    /** A touch press on the current screen: chooses an entry or presses the key of a button. */
    private static void tap(int x, int y) {
        // While the story waits for a tap, any touch only advances it, before any button is
        // tested.
        if (gameState == GS_PLAY && XObject.storyWaitsForTap()) {
            XObject.storyTap();
            return;
        }
        // While a prompt shows, the ok and back areas press their keys. Other touches stop here,
        // except in the shop and role select, whose rows and sides stay active.
        if (promptShown()) {
            if (in(okArea, x, y)) {
                tapKey(328192);
                return;
            } else if (in(backArea, x, y)) {
                tapKey(131072);
                return;
            }
            if (gameState != GS_SHOP && gameState != GS_ROLE_SELECT) {
                return;
            }
        }
        int row;
        switch (gameState) {
        case GS_MAIN_MENU:
            row = rowAt(GameUI.mainMenuArea, x, y);
            // The entry at GameUI.INDEX_MORE_GAME does not respond to touch.
            if (row >= 0 && row != GameUI.INDEX_MORE_GAME) {
                GameUI.mainMenu_curIndex = row;
                isPress = true;
                tapKey(328192);
            }
            break;
        case GS_GAME_MENU:
            row = rowAt(fongBgArea, x, y);
            if (row >= 0) {
                GameUI.gameMenu_curIndex = row;
                isPress = true;
                tapKey(328192);
            }
            break;
        case GS_SHOP:
            row = rowAt(shopFongBgArea, x, y);
            if (row >= 0) {
                // A shop tap only chooses the entry; shopLogic buys it on the confirm key.
                GameUI.shop_curIndex = row;
                isPress = true;
            }
            break;
        case GS_ROLE_SELECT:
            // The left third presses the mask that keyMask gives the left D-pad key, and the right
            // third the right key's mask; the middle does nothing.
            if (x < 160) {
                tapKey(260);
            } else if (x >= 320) {
                tapKey(1032);
            }
            break;
        case GS_PLAY:
            // The menu icon is tested before the skills, so a touch there never fires a skill.
            if (in(menuIconArea, x, y)) {
                openGameMenu();
                return;
            }
            for (int i = 0; i < skillArea.length; i++) {
                // A covered (cooling down) icon takes no touch; the key is let go at once so the
                // next touch is a new press.
                if (!isActiveStory && skillActive[i] && curCollTime[i] == 0 && in(skillArea[i], x, y)) {
                    UITouchManager.GetInstance().PressVirtualKey(SKILL_KEYS[i]);
                    releasedGameKey(SKILL_KEYS[i]);
                }
            }
            break;
        }
    }

    /** Whether the screen in front shows confirm/back buttons. */
    private static boolean promptShown() {
        // Decides whether tap handles the ok and back areas first.
        switch (gameState) {
        case GS_MAIN_MENU:
            return GameUI.bShowExitPrompt || GameUI.bShowHelp || GameUI.bShowAbout
                    || GameUI.is_Continue_Game || GameUI.is_New_Game;
        case GS_GAME_MENU:
            return GameUI.isReturnMainMenu || GameUI.bShowHelp;
        }
        // The shop and role select always count, since paintScreen always draws their buttons.
        return gameState == GS_SHOP || gameState == GS_ROLE_SELECT;
    }

    /**
     * Press and release in one call, as a single tap of the key.
     */
    private static void tapKey(int mask) {
        pressedGameKey(mask);
        releasedGameKey(mask);
    }

    /**
     * Returns 0 for keys the game does not use, which onKeyDown and onKeyUp pass to View. Digits
     * shift 16 left by the digit: 0 gives 16, 3 gives 128, 9 gives 8192.
     */
    private static int keyMask(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP: return 65;
        case KeyEvent.KEYCODE_DPAD_DOWN: return 4098;
        case KeyEvent.KEYCODE_DPAD_LEFT: return 260;
        case KeyEvent.KEYCODE_DPAD_RIGHT: return 1032;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER: return 262144;
        case KeyEvent.KEYCODE_BACK: return 131072;
        case KeyEvent.KEYCODE_MENU: return 65536;
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return 16 << (keyCode - KeyEvent.KEYCODE_0);
        }
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int mask = keyMask(keyCode);
        if (mask == 0) {
            return super.onKeyDown(keyCode, event);
        }
        // Auto-repeats are ignored, so holding a key counts as one press until it is released.
        if (event.getRepeatCount() == 0) {
            pressedGameKey(mask);
            // Only in play, outside a story, does a key press also call the hero's
            // updataActionOreder.
            if (gameState == GS_PLAY && curHero != null && !isActiveStory) {
                curHero.updataActionOreder();
            }
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int mask = keyMask(keyCode);
        if (mask == 0) {
            return super.onKeyUp(keyCode, event);
        }
        releasedGameKey(mask);
        return true;
    }

    public static void pressedGameKey(int mask) {
        Key.press(mask);
    }

    public static void releasedGameKey(int mask) {
        Key.release(mask);
    }

    // =====================================================================
    // levels
    // =====================================================================

    private static void startLoading() {
        GameUI.releaseResWithMainMenu();
        GameUI.loadResWithGameRun();
        setState(GS_LOADING, GameUI.FN_GAME_LOADING);
        // Loading restarts at step 0 with the progress bar at 0.
        loadStep = 0;
        loadShowProcess = 0;
    }

    /** Loads the level nowLevel one part per tick, raising loadShowProcess to 100. */
    private static void loadLevelStep() {
        // Takes five calls: steps 0..3 each do one part and add 25 to loadShowProcess, and the
        // fifth switches to play; after step 2, loadStep is 3 and the progress is 75.
        switch (loadStep) {
        case 0:
            clearLevel();
            curLevelID = nowLevel;
            break;
        case 1:
            // Animations are read only once per run.
            if (animations == null) {
                loadAnimations();
            }
            break;
        case 2:
            loadLevel(nowLevel);
            break;
        case 3:
            ObjectDrawer.initObjDrawTable();
            // With jump true the camera snaps to the hero, skipping the follow flags and camera
            // walls.
            updateCamera(true);
            break;
        default:
            setState(GS_PLAY, GameUI.FN_GAME_RUNNING);
            GameUI.setCurrentHero(curHero);
            playMusic(SoundID.MUSIC_FIGHT);
            return;
        }
        loadStep++;
        loadShowProcess = loadStep * 100 / 4;
    }

    /**
     * A read error is printed and leaves the entries not yet read as null.
     */
    private static void loadAnimations() {
        try {
            DataInputStream dis = getFileStream("ani.bin");
            // The record count is a leading short, followed by that many Animation records back to
            // back.
            animations = new Animation[dis.readShort()];
            for (int i = 0; i < animations.length; i++) {
                animations[i] = new Animation(dis);
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * level&lt;n&gt;.bin: short map index; short background count, each a counted short[] for
     * ScrollBackground.createNew; short object count, each a byte class id (0 hero, 1 enemy,
     * 2 dinosaur, 3 bird, 4 goods, 5 battle field, 6 npc), a counted short[] baseInfo and a counted
     * short[] script.
     */
    private static void loadLevel(int level) {
        try {
            DataInputStream dis = getFileStream("level" + level + ".bin");
            int mapIndex = dis.readShort();
            // The MLG array is made once with mapMLGCount slots and reused for later levels.
            if (Map.mapMLGs == null) {
                Map.mapMLGs = new ContractionMLG[mapMLGCount];
            }
            Map.releaseAllMLG();
            curMap = Map.loadMap(mapIndex);
            int n = dis.readShort();
            for (int i = 0; i < n; i++) {
                ScrollBackground.createNew(readShorts(dis));
            }
            n = dis.readShort();
            XObject[] made = new XObject[n];
            for (int i = 0; i < n; i++) {
                byte cls = dis.readByte();
                short[] info = readShorts(dis);
                short[] script = readShorts(dis);
                XObject o = newObject(cls);
                // The hero's info[6] is replaced by the chosen role before init.
                if (cls == 0) {
                    info[6] = role_index;
                }
                o.init(info);
                if (script.length > 0) {
                    o.setScript(script);
                }
                // The slot is the object's own id in baseInfo[1], read after init; a duplicate id
                // replaces the earlier object in objList, but both remain in made.
                objList[o.baseInfo[1]] = o;
                made[i] = o;
                if (o instanceof XHero) {
                    curHero = (XHero) o;
                    heros[0] = curHero;
                }
            }
            dis.close();
            nextFieldId = -1;
            // A second pass, after every object exists, so an object can name a battle field that
            // appears later in the file.
            for (int i = 0; i < n; i++) {
                XObject o = made[i];
                if (o.baseInfo[2] > 0 && getObject(o.baseInfo[2]) instanceof XBattleField) {
                    ((XBattleField) getObject(o.baseInfo[2])).registerObject(o);
                }
                // The lowest battle field id starts the chain; fields 40, 12 and 25 start at 12.
                if (o instanceof XBattleField && (nextFieldId < 0 || o.baseInfo[1] < nextFieldId)) {
                    nextFieldId = o.baseInfo[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a short length, then that many shorts; a length of 0 gives an empty array.
     */
    private static short[] readShorts(DataInputStream dis) throws java.io.IOException {
        short[] s = new short[dis.readShort()];
        for (int i = 0; i < s.length; i++) {
            s[i] = dis.readShort();
        }
        return s;
    }

    /**
     * Any class id other than 0..5 becomes an XNpc.
     */
    private static XObject newObject(int cls) {
        switch (cls) {
        case 0: return new XHero();
        case 1: return new XEnemy();
        case 2: return new XDinosuar();
        case 3: return new XBird();
        case 4: return new Goods();
        case 5: return new XBattleField();
        default: return new XNpc();
        }
    }

    /**
     * Resets every per-level static so the next load starts fresh; animations and screen images
     * are kept.
     */
    private static void clearLevel() {
        for (int i = 0; i < objList.length; i++) {
            objList[i] = null;
        }
        curHero = null;
        heros[0] = null;
        curBF = null;
        pActorInScreen = pActorMidTeam = pGoods = 0;
        lockBox = null;
        lockFlag = 0;
        followFlag = 15;
        winTimer = 0;
        shakeTicks = 0;
        sysSSXY[0] = sysSSXY[1] = 0;
        XObject.resetStory();
        for (int i = 0; i < curCollTime.length; i++) {
            curCollTime[i] = 0;
        }
        ScrollBackground.removeAll();
        Bullet.clear();
        GameUI.showSeriesAttackNumber(0);
        if (curMap != null) {
            curMap.destroy();
            curMap = null;
        }
    }

    // ---- records: the saved level lives in the app's own storage

    private static SharedPreferences record() {
        // Private preferences hold one int under "level".
        return CMIDlet.midlet.activity.getSharedPreferences("record", Context.MODE_PRIVATE);
    }

    public static boolean isHaveLevel() {
        return record().contains("level");
    }

    public static void readLevel() {
        // Without a saved level this gives level 0.
        nowLevel = record().getInt("level", 0);
    }

    public static void saveLevel(int level) {
        // commit writes synchronously before returning.
        record().edit().putInt("level", level).commit();
    }

    public static void delRecord() {
        record().edit().remove("level").commit();
    }

    /** Opens url in the device's browser; an empty url does nothing. */
    public static void platformRequest(CMIDlet midlet, String url) {
        // A null or empty url is ignored; anything else opens with ACTION_VIEW.
        if (url != null && url.length() > 0) {
            midlet.activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        }
    }

    public static DataInputStream getFileStream(String name) throws java.io.IOException {
        return DataInputStreamAndroid.getDataInputStream(name);
    }

    // =====================================================================
    // playing
    // =====================================================================

    public static XObject getObject(int id) {
        // Ids outside objList give null instead of throwing.
        if (id < 0 || id >= objList.length) {
            return null;
        }
        return objList[id];
    }

    /**
     * Skips hiding the play frame and setState, so the play scene keeps painting under the menu.
     */
    private static void openGameMenu() {
        GameUI.setCurrent(GameUI.FN_GAME_MENU);
        gameState = GS_GAME_MENU;
    }

    private void playLogic() {
        if (curHero == null) {
            return;
        }
        // The menu key wins over everything else in a play tick.
        if (Key.IsKeyPressed(65536)) {
            openGameMenu();
            return;
        }
        // The back key opens the shop, except during a story; the key state is cleared first so
        // the press is not seen again there.
        if (Key.IsKeyPressed(131072) && !isActiveStory) {
            Key.InitKey();
            GameUI.shop_curIndex = -1;
            isPress = false;
            gameState = GS_SHOP;
            return;
        }
        // During a story, key state is cleared and every key released, so the hero gets no input;
        // only the confirm key can advance a story that is waiting for a tap.
        if (isActiveStory) {
            if (XObject.storyWaitsForTap() && Key.IsKeyPressed(328192)) {
                XObject.storyTap();
            }
            Key.InitKey();
            Key.release(-1);
        } else {
            UITouchManager.GetInstance().run();
        }
        // The lists are built before objects act, so each object sees who was on screen at the
        // start of this tick.
        buildLists();
        for (int i = 0; i < objList.length; i++) {
            XObject o = objList[i];
            if (o == null || !o.checkFlag(8)) {
                continue;
            }
            // action() reports whether the object has finished; only a battle field's result is
            // used here.
            boolean over = o.action();
            // Flag 8 is read again because action() may clear it, and then no animation step is
            // taken.
            if (o.checkFlag(8)) {
                o.updateAnimation();
            }
            if (over && o instanceof XBattleField) {
                fieldOver((XBattleField) o);
            }
        }
        // Bullets move after the objects, so hits are tested against positions from this tick.
        Bullet.updateAll();
        checkFields();
        updateCamera(false);
        // Hero flag 8192 ends the game before the win countdown is checked.
        if (curHero.checkFlag(8192)) {
            intGetMessage(0, dString.GAME_OVER, 0xffffff, 0x800000);
            gameState = GS_GAME_OVER;
            overTimer = 40;
        } else if (winTimer > 0 && --winTimer == 0) {
            levelCleared();
        }
    }

    /** Fills the per-tick lists: actors on screen, mid-team actors and goods. */
    private static void buildLists() {
        // Counters reset each tick; objects with flag 8192 are left out of all lists.
        pActorInScreen = pActorMidTeam = pGoods = 0;
        for (int i = 0; i < objList.length; i++) {
            XObject o = objList[i];
            if (o == null || o.checkFlag(8192)) {
                continue;
            }
            // Active goods go into both goodsTable and actorMidTeam.
            if (o instanceof Goods) {
                if (o.checkFlag(8)) {
                    goodsTable[pGoods++] = (short) i;
                    actorMidTeam[pActorMidTeam++] = (short) i;
                }
            } else if ((o instanceof XEnemy || o instanceof XDinosuar) && o.checkFlag(8)
                    && Tools.isPointInRect(o.baseInfo[8], o.baseInfo[9], cameraBox)) {
                actorInScreen[pActorInScreen++] = (short) i;
            }
        }
    }

    /** Activates the next field of the chain once the hero stands in it. */
    private static void checkFields() {
        // Nothing activates while a field is active or when there is no next field.
        if (curBF != null || nextFieldId <= 0) {
            return;
        }
        XObject o = getObject(nextFieldId);
        // Activates when the hero's point lies in the next field's activate box.
        if (o instanceof XBattleField && Tools.isPointInRect(curHero.baseInfo[8], curHero.baseInfo[9], o.getActivateBox())) {
            ((XBattleField) o).active();
        }
    }

    /** A field has released the way: the next of the chain follows, or the level is cleared. */
    private static void fieldOver(XBattleField f) {
        // The camera is released: no lock box, follow in all directions.
        curBF = null;
        lockBox = null;
        lockFlag = 0;
        followFlag = 15;
        // The field names its successor; a value of 0 or less ends the chain for checkFields.
        nextFieldId = f.property[XBattleField.PRO_NEXT_FIELD];
        // A T_OTHER field ends the level: the hero enters the win state, and levelCleared runs 30
        // ticks (about 2.1 s) later.
        if (f.property[XBattleField.PRO_TYPE] == XBattleField.T_OTHER) {
            curHero.setState(XHero.ST_OBJ_WIN);
            winTimer = 30;
        }
    }

    /** Saves the next level and loads it, or ends a finished game at the main menu. */
    private static void levelCleared() {
        // nowLevel is saved before the check, so after the last level the record holds
        // LEVEL_COUNT.
        nowLevel++;
        saveLevel(nowLevel);
        if (nowLevel >= LEVEL_COUNT) {
            intGetMessage(0, "通关", 0xffffff, 0x804000);
            backToMainMenu();
        } else {
            GameUI.hideCurrent();
            startLoading();
        }
    }

    public static void setLockBox(short[] box, int flags) {
        // Copied, so later changes to the caller's array do not move the lock.
        lockBox = new short[] {box[0], box[1], box[2], box[3]};
        lockFlag = flags;
    }

    public static void setFollowFlag(int flag) {
        followFlag = flag;
    }

    public static void setSysShakeScreen(int level, int ms) {
        shakeLevel = level;
        // Converts ms to ticks by integer division: 500 ms gives 7 ticks, and under 70 ms gives
        // none.
        shakeTicks = ms / FPS_RATE;
    }

    /**
     * Follows the hero. followFlag bits 1/2/4/8 allow moving left/right/up/down; an active
     * field keeps the camera in its lock box on the sides of lockFlag (1 left, 2 right, 4 top,
     * 8 bottom) and the hero on screen; camera walls (phy 13) stop the camera.
     */
    private static void updateCamera(boolean jump) {
        // The target puts the hero at screen x 240 and y 200.
        int mw = curMap.getMapWidth(), mh = curMap.getMapHeight();
        int tx = curHero.baseInfo[8] - 240;
        int ty = curHero.baseInfo[9] - 200;
        if (!jump) {
            // A move is kept only in a direction the follow flags allow; with followFlag 2 the
            // camera may follow right but not left.
            if (tx < cameraTX && (followFlag & 1) == 0 || tx > cameraTX && (followFlag & 2) == 0) {
                tx = cameraTX;
            }
            if (ty < cameraTY && (followFlag & 4) == 0 || ty > cameraTY && (followFlag & 8) == 0) {
                ty = cameraTY;
            }
            int cw = curMap.getCellWidth();
            int row = curHero.baseInfo[9] / curMap.getCellHeight();
            // Moving right tests the map column of the view's right edge (tx + 479), moving left
            // that of its left edge, both on the hero's row; a camera wall there cancels the
            // horizontal move.
            if (tx > cameraTX && curMap.isCameraCollision((tx + 479) / cw, row)) {
                tx = cameraTX;
            }
            if (tx < cameraTX && curMap.isCameraCollision(tx / cw, row)) {
                tx = cameraTX;
            }
        }
        // The lock box applies even on a jump, after the walls, pulling each locked side inside
        // the box.
        if (lockBox != null) {
            if ((lockFlag & 1) != 0 && tx < lockBox[0]) tx = lockBox[0];
            if ((lockFlag & 2) != 0 && tx + 480 > lockBox[2]) tx = lockBox[2] - 480;
            if ((lockFlag & 4) != 0 && ty < lockBox[1]) ty = lockBox[1];
            if ((lockFlag & 8) != 0 && ty + 320 > lockBox[3]) ty = lockBox[3] - 320;
        }
        // The map clamp comes last, so it overrides the lock box; a map narrower than 480 gives
        // camera x 0.
        cameraTX = Math.max(0, Math.min(tx, mw - 480));
        cameraTY = Math.max(0, Math.min(ty, mh - 320));
        cameraBox[0] = (short) cameraTX;
        cameraBox[1] = (short) cameraTY;
        cameraBox[2] = (short) (cameraTX + 480);
        cameraBox[3] = (short) (cameraTY + 320);
        // In a field the hero's x is kept 16 px inside each screen side; with the camera at 1000,
        // x stays in 1016..1464.
        if (curBF != null) {
            curHero.baseInfo[8] = (short) Math.max(cameraTX + 16, Math.min(curHero.baseInfo[8], cameraTX + 464));
        }
        if (shakeTicks > 0) {
            shakeTicks--;
            // Both axes flip sign each tick in opposite phase; with level 3 the offsets alternate
            // between (3, -3) and (-3, 3).
            sysSSXY[0] = (shakeTicks % 2 == 0) ? shakeLevel : -shakeLevel;
            sysSSXY[1] = (shakeTicks % 2 == 0) ? -shakeLevel : shakeLevel;
        } else {
            sysSSXY[0] = sysSSXY[1] = 0;
        }
    }

    private static void paintPlay(Graphics g) {
        if (curMap == null || curHero == null) {
            return;
        }
        cls(g, 0);
        // The draw table is refilled every paint from the objects with flag 16 and the shown
        // bullets.
        ObjectDrawer.clearObjDrawTable();
        for (int i = 0; i < objList.length; i++) {
            XObject o = objList[i];
            // Battle fields are never drawn, even with flag 16 set.
            if (o != null && o.checkFlag(16) && !(o instanceof XBattleField)) {
                ObjectDrawer.insertDrawObject((short) i, ObjectDrawer.NODE_TYPE_OBJ, o.baseInfo[8], o.baseInfo[9], (short) 0);
            }
        }
        Bullet.insertDrawNodes();
        ScrollBackground.paint(g, ScrollBackground.LAYER_BACKGROUND);
        // The map buffer is refreshed for the current camera before painting.
        curMap.updateBuffer(cameraTX, cameraTY, false);
        curMap.paint(g, cameraTX, cameraTY);
        ScrollBackground.paint(g, ScrollBackground.LAYER_MAP);
        ScrollBackground.paint(g, ScrollBackground.LAYER_BUILD);
        g.setClip(0, 0, 480, 320);
        if (touShown != null) {
            // The icon index is clamped to tou, so an id outside 0..4 shows the nearest icon.
            g.drawImage(tou[Math.max(0, Math.min(touShown[0], tou.length - 1))], 150, 8, 20);
            Tools.drawArtFont(g, touShown[1] + "/" + touShown[2], 184, 16, 20, 0xffffff, 0);
            touShown = null;
        }
        GameUI.drawGameRunUI(g);
        if (!isActiveStory) {
            UITouchManager.GetInstance().paintVirtualButton(g);
        }
        g.drawImage(menuIcon, menuIconArea[0], menuIconArea[1], 20);
        // The story is painted after the UI, so it covers the HUD and buttons.
        XObject.paintStory(g);
        g.setClip(0, 0, 480, 320);
    }

    private void shopLogic() {
        // Back leaves the shop and clears the key state, so the press does not reach play.
        if (Key.IsKeyPressed(131072)) {
            Key.InitKey();
            gameState = GS_PLAY;
        } else if (Key.IsKeyPressed(328192) && GameUI.shop_curIndex >= 0) {
            Key.InitKey();
            // Entry i is pay point 10 + i; the stand-in answers unpaid and nothing is granted.
            if (mPayManager.pay((byte) (10 + GameUI.shop_curIndex))) {
                grant(GameUI.shop_curIndex);
            } else {
                intGetMessage(0, dString.NOT_PAID, 0xffffff, 0x800000);
            }
        }
    }

    /** What a paid shop entry gives: a life, full MP or full HP. */
    private static void grant(int entry) {
        // Entry 1 copies property[7] into property[6]; any entry other than 0 and 1 copies
        // property[5] into property[4].
        switch (entry) {
        case 0:
            XHero.myHeroLives++;
            break;
        case 1:
            curHero.property[6] = curHero.property[7];
            break;
        default:
            curHero.property[4] = curHero.property[5];
            break;
        }
    }

    // =====================================================================
    // drawing helpers
    // =====================================================================

    public static void setColor(int rgb) {
        // Keeps the Graphics color and the custom font color the same.
        g.setColor(rgb);
        custonFont.setFontColor(rgb);
    }

    public static void drawString(String s, int x, int y, int anchor) {
        custonFont.drawCustomString(g, s, x, y, anchor);
    }

    public static void cls(Graphics gr, int color) {
        // Resets the clip to the full screen before filling it.
        gr.setClip(0, 0, 480, 320);
        gr.setColor(color);
        gr.fillRect(0, 0, 480, 320);
    }

    public static void drawImage(Graphics gr, Image img, int sx, int sy, int sw, int sh, int x, int y, int anchor, int transform) {
        // A null image draws nothing.
        if (img != null) {
            gr.drawRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
        }
    }

    /**
     * Plays action of public frame set 'set' (set 3: the combo digits) at (x, y), a step a tick
     * while it is drawn tick after tick (one not drawn in the last tick starts again); true once
     * it has played through (it then stays on its last frame).
     */
    public static boolean drawPublicFrame(Graphics gr, byte set, int action, int x, int y) {
        // Draws nothing and reports not finished until the animations are loaded.
        if (animations == null) {
            return false;
        }
        Animation a = animations[publicFrameAniIDs[set]];
        short[] p = publicPlay[action];
        // p[2] holds the tick last drawn as a short; a second draw in the same tick neither steps
        // nor restarts.
        if (p[2] != (short) gameStateTimer) {
            // A gap of more than one tick restarts the sequence from frame 0.
            if (p[2] != (short) (gameStateTimer - 1)) {
                p[0] = p[1] = p[3] = 0;
            } else if (p[3] == 0) {
                int f = p[0];
                a.updateActionSquenceController(action, p);
                // Stepping from the last frame to frame 0 with a tick count of 0 means it wrapped;
                // it is put back on the last frame and marked done. With 3 frames, the step from
                // frame 2 gives 0, and p[0] returns to 2.
                if (f == a.getFrameCount(action) - 1 && p[0] == 0 && p[1] == 0) {
                    p[0] = (short) f;
                    p[3] = 1;
                }
            }
            p[2] = (short) gameStateTimer;
        }
        // Never mirrored; the frame in p[0] is drawn even after it finishes.
        a.drawFrameWithNoSuit(gr, action, p[0], x, y, false);
        return p[3] != 0;
    }

    /** Confirm (bottom left of the panel) and back (bottom right) buttons of a prompt. */
    public static void drawButton(Graphics gr, boolean ok, boolean back, boolean pressed) {
        // Buttons are drawn at okArea and backArea, the same rectangles tap tests.
        gr.setClip(0, 0, 480, 320);
        if (ok) {
            gr.drawImage(btnOk, okArea[0], okArea[1], 20);
        }
        if (back) {
            gr.drawImage(btnBack, backArea[0], backArea[1], 20);
        }
    }

    /** The held weapon's head icon and its uses left, drawn by paintPlay over the map's layers. */
    public static void drawTou(Graphics gr, short id, short cur, short max, boolean show) {
        touShown = new short[] {id, cur, max};
    }

    /** Shows a message at the top of the screen for two seconds. */
    public static void intGetMessage(int id, String text, int color, int outline) {
        // An id outside MESSAGE gives the text alone; a valid id puts its MESSAGE entry in front
        // of the text.
        msgText = (id >= 0 && id < dString.MESSAGE.length ? dString.MESSAGE[id] : "") + text;
        msgColor = color;
        msgOutline = outline;
        // 2000 / 70 gives 28 ticks, about 1.96 seconds.
        msgTime = 2000 / FPS_RATE;
    }
}

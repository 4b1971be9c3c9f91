/*
 * Drives the app inside a Robolectric test the way a player and Android together would. start()
 * launches the launcher activity, and every later call works on the CGame view that CMIDlet.midlet
 * holds, so start() must come first. Time moves only through frames(), which steps the main looper
 * one CGame.FPS_RATE period at a time. tap, key and step inject an input and then run frames so
 * the game's loop sees it, with touch points given in a 480x320 space and scaled to the view's
 * real size.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part under Robolectric: starts the app as Android does, advances the game's
 * loop frame by frame on the main looper and feeds touches and keys to its view.
 */
public class Driver {

    /**
     * Set by start() and replaced on restart(); step() uses it to pause, resume and ask whether
     * the activity is finishing.
     */
    public ActivityController<? extends Activity> controller;

    /** Starts the activity of the launch intent that the package manager gives for the app. */
    public Driver start() {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent names the activity to build; with no launcher,
        // launch is null and getComponent fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> c = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(c, launch).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the launcher names a missing class", e);
        }
        return this;
    }

    public CGame game() {
        return CMIDlet.midlet.game;
    }

    /** Runs n frames of the game's loop. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Robolectric's paused main looper runs nothing on its own: idleFor moves its clock by
            // CGame.FPS_RATE ms and runs every task due by then, which counts here as one frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CGame.FPS_RATE));
        }
    }

    /** Runs frames until the condition holds, at most max; true when it held. */
    public boolean until(java.util.function.BooleanSupplier cond, int max) {
        // The condition is tested before each frame, so one already true costs no frames; with max
        // 3 it is tested up to four times around three frames.
        for (int i = 0; i < max; i++) {
            if (cond.getAsBoolean()) {
                return true;
            }
            frames(1);
        }
        return cond.getAsBoolean();
    }

    /** Plays the title CG through to the main menu. */
    public Driver toMainMenu() {
        if (!until(() -> CGame.gameState == CGame.GS_MAIN_MENU, 2000)) {
            throw new AssertionError("no main menu");
        }
        return this;
    }

    /** From the main menu: new game, first hero, loading, and the opening story closed. */
    public Driver toPlay() {
        tap(400, 50);
        tap(100, 250);
        if (!until(() -> CGame.gameState == CGame.GS_PLAY, 100)) {
            throw new AssertionError("no play");
        }
        // The result is ignored: if no story starts within 20 frames, the loop below ends at once.
        until(() -> CGame.isActiveStory, 20);
        // Each round presses ok and then runs five more frames, seven in all, so at most 420
        // frames pass before it gives up.
        for (int i = 0; i < 60 && (CGame.isActiveStory || CGame.curBF != null); i++) {
            key("ok");
            frames(5);
        }
        return this;
    }

    private void touch(int action, int x, int y) {
        CGame v = game();
        long t = SystemClock.uptimeMillis();
        // On a 960x640 view, (400, 50) lands at (800, 100); down time and event time are the same
        // moment.
        MotionEvent e = MotionEvent.obtain(t, t, action, x * v.getWidth() / 480f, y * v.getHeight() / 320f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    public void down(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    public void up(int x, int y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** A tap at a point of the 480x320 screen: down, one frame, up, one frame. */
    public void tap(int x, int y) {
        down(x, y);
        frames(1);
        up(x, y);
        frames(1);
    }

    public static int keyCode(String name) {
        switch (name) {
        case "up": return KeyEvent.KEYCODE_DPAD_UP;
        case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
        case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
        case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
        case "ok": return KeyEvent.KEYCODE_DPAD_CENTER;
        case "back": return KeyEvent.KEYCODE_BACK;
        case "menu": return KeyEvent.KEYCODE_MENU;
        }
        if (name.startsWith("num")) {
            // Digit key codes run in order from KEYCODE_0, so "num5" gives KEYCODE_5; "num" alone
            // or a non-number suffix throws NumberFormatException.
            return KeyEvent.KEYCODE_0 + Integer.parseInt(name.substring(3));
        }
        throw new IllegalArgumentException("unknown key " + name);
    }

    public void keyDown(String name) {
        game().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode(name)));
    }

    public void keyUp(String name) {
        game().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode(name)));
    }

    /** A key press: down, one frame, up, one frame. */
    public void key(String name) {
        keyDown(name);
        frames(1);
        keyUp(name);
        frames(1);
    }

    /** Closes the app and starts it again, as a player does. */
    public void restart() {
        // The old activity goes through pause, stop and destroy in that order; static game fields
        // keep their values across the restart, as in a process that stays alive.
        controller.pause().stop().destroy();
        start();
    }

    public void shot(File f) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        CGame.getScreen().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Plays one step: "wait N" frames, "tap X Y", "down X Y", "up X Y", "key NAME",
     * "keydown NAME", "keyup NAME", "pause", "resume", "restart".
     */
    public String step(String cmd) {
        // A command missing its arguments fails with ArrayIndexOutOfBoundsException, and a bad
        // number fails with NumberFormatException.
        String[] a = cmd.trim().split("\\s+");
        switch (a[0]) {
        case "wait": frames(Integer.parseInt(a[1])); break;
        case "tap": tap(Integer.parseInt(a[1]), Integer.parseInt(a[2])); break;
        // Half presses get one frame so the loop sees them, while pause and resume run none.
        case "down": down(Integer.parseInt(a[1]), Integer.parseInt(a[2])); frames(1); break;
        case "up": up(Integer.parseInt(a[1]), Integer.parseInt(a[2])); frames(1); break;
        case "key": key(a[1]); break;
        case "keydown": keyDown(a[1]); frames(1); break;
        case "keyup": keyUp(a[1]); frames(1); break;
        case "pause": controller.pause(); break;
        case "resume": controller.resume(); break;
        case "restart": restart(); break;
        default: throw new IllegalArgumentException("unknown step " + cmd);
        }
        // Reports a summary such as "state S, lives L, points P", with ", app finished" added once
        // the activity is finishing.
        return "state " + CGame.gameState + ", lives " + XHero.myHeroLives + ", points " + XHero.point
                + (controller.get().isFinishing() ? ", app finished" : "");
    }
}

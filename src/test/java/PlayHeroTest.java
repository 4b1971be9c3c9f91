/*
 * Checks role select, loading and the hero's moves on level 0 by sending keys and taps and reading
 * the hero's fields and screen pixels. play starts a new game with the first hero and presses
 * confirm through the opening story. place puts the standing hero at a map point and clears his
 * task and hint timers so no text covers him. hold presses several keys one tick apart so they
 * combine into a diagonal. Positions after a move are map units: 20 for a 6-tick walk and 24 for 3
 * ticks of running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 3-5: role select, loading, playing the hero; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PlayHeroTest {

    private static int px(int x, int y) {
        return CGame.getScreen().getPixel(x, y);
    }

    /** New game with the first hero, through loading and the opening story. */
    private static Driver play() {
        Driver d = new Driver().start().toMainMenu();
        d.tap(400, 50);
        d.tap(100, 250);
        assertTrue(d.until(() -> CGame.isActiveStory, 100));
        // Capped at 100 presses 5 ticks apart, so a story that never ends cannot hang the test.
        for (int i = 0; i < 100 && CGame.isActiveStory; i++) {
            d.key("ok");
            d.frames(5);
        }
        return d;
    }

    /** Puts the hero, standing, at a map point, without story text over him. */
    private static XHero place(Driver d, int x, int y) {
        XHero h = CGame.curHero;
        // The wait's result is not checked: after 40 ticks the hero is moved anyway.
        d.until(() -> h.baseInfo[3] == 0, 40);
        h.baseInfo[8] = (short) x;
        h.baseInfo[9] = (short) y;
        // Zeroing both timers hides the task and hint text.
        h.hintTime = h.taskTime = 0;
        // Two ticks let the new position take effect before the caller reads state or pixels.
        d.frames(2);
        return h;
    }

    /** Holds the keys (pressed a tick apart) for n ticks; the first tick starts the walk. */
    private static void hold(Driver d, int n, String... keys) {
        for (String k : keys) {
            d.keyDown(k);
            d.frames(1);
        }
        // The presses already took one tick each, so the total stays n; for n 6 with two keys that
        // is 2 plus 4 ticks.
        d.frames(n - keys.length);
        for (String k : keys) {
            d.keyUp(k);
        }
    }

    @Test
    public void roleSelectSwitchesGoesBackAndConfirmsTheHero() {
        Driver d = new Driver().start().toMainMenu();
        d.tap(400, 50);
        // The pixel at 60,100 reappears at 290,100 after 10 ticks of the animation, which shows
        // the highlight has moved to hero 2.
        int spot = px(60, 100);                 // highlight behind hero 1
        d.tap(400, 160);                        // right: the 1 -> 2 animation
        assertTrue(GameUI.bRole1To2);
        d.frames(10);
        assertNotEquals(spot, px(60, 100));
        assertEquals(spot, px(290, 100));
        d.key("back");
        assertEquals(CGame.GS_MAIN_MENU, CGame.gameState);
        d.tap(400, 50);
        // The right key also switches heroes; confirming with 100,250 gives baseInfo[6] 1.
        d.key("right");
        d.frames(10);
        d.tap(100, 250);
        assertEquals(CGame.GS_LOADING, CGame.gameState);
        assertTrue(d.until(() -> CGame.gameState == CGame.GS_PLAY, 20));
        assertEquals(1, CGame.curHero.baseInfo[6]);
    }

    @Test
    public void loadingRisesTo100WhileTheLevelLoads() {
        Driver d = new Driver().start().toMainMenu();
        d.tap(400, 50);
        d.tap(100, 250);
        // loadShowProcess must rise on every tick and end at 100; at 50 the animations are loaded
        // but not the map. The dialog's bottom-centre pixel must sit at 240,154+h/2, so the dialog
        // is drawn centred on 240,160.
        int last = 0, w = CGame.dilog.getWidth(), h = CGame.dilog.getHeight();
        while (CGame.gameState == CGame.GS_LOADING) {
            assertTrue(CGame.loadShowProcess > last);
            last = CGame.loadShowProcess;
            assertEquals(CGame.dilog.getBitmap().getPixel(w / 2, h - 6), px(240, 154 + h / 2));
            if (last == 50) {
                assertTrue(CGame.animations != null && CGame.curMap == null);
            }
            d.frames(1);
        }
        assertEquals(100, last);
        assertTrue(CGame.gameState == CGame.GS_PLAY && CGame.curMap != null);
    }

    @Test
    public void heroWalksEightWaysRunsAttacksRestsAndWades() {
        Driver d = play();
        // Keys joined by a space are held together; num1, num7 and num9 give keypad diagonals, and
        // dx and dy give the expected sign on each axis.
        String[] keys = {"right", "left", "up", "down", "num1", "up right", "num7", "num9", "down left"};
        int[] dx = {1, -1, 0, 0, -1, 1, -1, 1, -1}, dy = {0, 0, -1, 1, -1, -1, 1, 1, 1};
        for (int i = 0; i < keys.length; i++) {
            XHero h = place(d, 400, 240);
            hold(d, 6, keys[i].split(" "));
            // Six ticks move 20 units on each moving axis; up right from 400,240 ends at 420,220.
            assertEquals(keys[i], dx[i] * 20 + 400, h.baseInfo[8]);
            assertEquals(keys[i], dy[i] * 20 + 240, h.baseInfo[9]);
        }
        XHero h = place(d, 300, 250);
        // Two quick right presses start a run; the next three ticks move 24 units, 8 per tick.
        d.key("right");
        d.key("right");
        assertEquals(XHero.ST_OBJ_RUN, h.baseInfo[3]);
        int x = h.baseInfo[8];
        d.frames(3);
        assertEquals(x + 24, h.baseInfo[8]);
        // One left press stops the run at once.
        d.key("left");
        assertEquals(XHero.ST_OBJ_STAND, h.baseInfo[3]);
        place(d, 150, 290);                     // no goods to pick up here
        d.key("ok");
        assertEquals(XHero.ST_OBJ_STAND_ATTACK1, h.baseInfo[3]);
        // With no further input the hero goes to rest within 60 ticks of the attack.
        assertTrue(d.until(() -> h.baseInfo[3] == XHero.ST_OBJ_REST, 60));
        // 600,250 is in the water, so the wading effect is on; at 600,200 it is off.
        place(d, 600, 250);
        assertTrue(h.isShowWater && h.cartoonControl[8].isOn());
        place(d, 600, 200);
        assertFalse(h.cartoonControl[8].isOn());
    }

    @Test
    public void walkingIntoAnEnemyGrabsItAndAttackThrowsIt() {
        Driver d = play();
        XHero h = place(d, 900, 250);
        XObject e = CGame.getObject(10);
        assertTrue(d.until(() -> e.checkFlag(8), 20));
        // Enemy 10 is put in state 0, 50 units right of the hero on the same row, so walking right
        // reaches it within 6 ticks.
        e.setState((short) 0);
        e.baseInfo[8] = 950;
        e.baseInfo[9] = 250;
        d.keyDown("right");
        assertTrue(d.until(() -> h.baseInfo[3] == XHero.ST_OBJ_GRASP, 6));
        d.keyUp("right");
        // The grasped enemy is in state 10, and the throw puts it in state 20 and costs it HP.
        assertEquals(10, e.baseInfo[3]);
        int hp = e.property[4];
        d.key("ok");
        assertEquals(XHero.ST_OBJ_CHUCK, h.baseInfo[3]);
        assertTrue(d.until(() -> e.baseInfo[3] == 20, 10));
        assertTrue(e.property[4] < hp);
    }

    /** Icons 2-4 finish the rows added for them, icon 1 its own; MP and cooldown apply. */
    @Test
    public void skillIconsFinishTheirRowsWithCostAndCooldown() {
        Driver d = play();
        XHero h = place(d, 300, 250);
        h.property[6] = 100;
        // MP 100 is below the cost, so the hero keeps standing. The loop reads 7200 pixels:
        // columns 120 to 359 by rows 60 to 89, looking for the message colour.
        d.tap(332, 300);                        // skill 4 costs 220: refused with message 10
        assertEquals(XHero.ST_OBJ_STAND, h.baseInfo[3]);
        boolean msg = false;
        for (int i = 0; i < 7200; i++) {
            msg |= px(120 + i % 240, 60 + i / 240) == 0xfffcfbba;
        }
        assertTrue(msg);
        short[] state = {XHero.ST_OBJ_SKILL1, XHero.ST_OBJ_SKILL002, XHero.ST_OBJ_SKILL003};
        int[] cost = {150, 180, 200};
        for (int i = 0; i < 3; i++) {
            place(d, 300, 250);
            h.property[6] = 1000;
            // Icons for skills 1 to 3 sit at x 212, 252 and 292. MP falls by the cost within 1,
            // and the cooldown has started with at most 2 ticks already gone.
            d.tap(212 + 40 * i, 300);
            assertEquals(state[i], h.baseInfo[3]);
            assertEquals(1000 - cost[i], h.property[6], 1);
            assertTrue(CGame.curCollTime[i] > CGame.skillCoolTime[i] - 3);
        }
        place(d, 300, 250);
        h.property[6] = 1000;
        d.tap(212, 300);                        // cooling down: nothing
        assertEquals(XHero.ST_OBJ_STAND, h.baseInfo[3]);
        // Waits for skill 1's cooldown to reach 0; the cast that follows is the real check.
        d.until(() -> CGame.curCollTime[0] == 0, 80);
        d.tap(212, 300);                        // the same icon again
        assertEquals(XHero.ST_OBJ_SKILL1, h.baseInfo[3]);
        d.frames(2);
        // the cooldown cover is drawn over the icon while it counts down
        assertEquals(CGame.heroSkill[0].getBitmap().getPixel(20, 30), px(212, 310));
    }

    @Test
    public void mapBlocksTheFacadeAndBuildsButNotWater() {
        Driver d = play();
        XHero h = place(d, 400, 170);
        // Moving diagonally into the wall, x still gains the full 20 to reach 420 while y stops
        // between 160 and 165.
        hold(d, 6, "up", "right");                   // up-right into the wall slides along it
        assertTrue(h.baseInfo[9] >= 160 && h.baseInfo[9] < 166 && h.baseInfo[8] == 420);
        place(d, 1320, 270);                    // the crate at x 1344..1375, y 256..287
        // The crate starts at x 1344; the hero stops at 1340.
        hold(d, 10, "right");
        assertEquals(1340, h.baseInfo[8]);
        place(d, 560, 250);                     // water at x 576..767
        // Water does not block: 10 ticks right take the hero from 560 to 596, past its edge at
        // 576.
        hold(d, 10, "right");
        assertEquals(596, h.baseInfo[8]);
    }

    /** Objects are drawn by their foot y: the lower one covers the other. */
    @Test
    public void lowerObjectIsDrawnInFront() {
        Driver d = play();
        place(d, 400, 250);
        XObject e = CGame.getObject(10);
        // The enemy is set up by hand at the hero's x, first 12 units below him and then 12 above.
        // Camera offsets convert map points to screen points.
        e.clearFlag(8);
        e.setFlag(16);
        e.setState((short) 0);
        e.baseInfo[8] = 400;
        e.baseInfo[9] = 262;                    // torsos overlap at y 200..219
        d.frames(1);
        // Enemy lower than the hero: its colour shows where the two overlap.
        assertEquals(0xffe07820, px(392 - CGame.cameraTX, 214 - CGame.cameraTY));
        e.baseInfo[9] = 238;
        d.frames(1);
        // Enemy higher: the hero's colour, the same blue as his head in StoryTest, covers the
        // enemy.
        assertEquals(0xff2e6bd6, px(392 - CGame.cameraTX, 202 - CGame.cameraTY));
    }
}

/*
 * Tests the story script interpreter, first through the opening scene and then through scripts
 * attached to NPCs built by hand. opening starts a new game with the first hero after clearing
 * XHero.vTask, so task checks start empty; playing then also closes the opening. npc fills a
 * 40-entry info array, initialises an XNpc, attaches the script and stores it in CGame.objList
 * under its id, and the next tick starts that NPC's story. buildAt draws one build on its own at a
 * shake offset, so two drawings can be compared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jme2droid.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 9: story scripts (XObject.scanScript): dialogs, scripted moves, effects, tasks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StoryTest {

    /** New game with the first hero, up to the opening's first dialog. */
    private static Driver opening() {
        Driver d = new Driver().start().toMainMenu();
        XHero.vTask.clear();
        d.tap(400, 50);
        d.tap(100, 250);
        // Up to 100 ticks, until the script stops to wait for a tap.
        assertTrue(d.until(XObject::storyWaitsForTap, 100));
        return d;
    }

    /** New game, the opening closed with confirm. */
    private static Driver playing() {
        Driver d = opening();
        for (int i = 0; i < 100 && CGame.isActiveStory; i++) {
            d.key("ok");
            d.frames(5);
        }
        assertFalse(CGame.isActiveStory);
        return d;
    }

    @Test
    public void openingScenePlaysToTheEnd() {
        Driver d = opening();
        XObject h = CGame.curHero;
        assertTrue(CGame.isActiveStory);
        d.frames(1);
        // the board is drawn on the left: its head frame and text box
        assertEquals(0xff5a4a30, CGame.getScreen().getPixel(20, 120));
        assertEquals(0xff1a2a4a, CGame.getScreen().getPixel(120, 232));
        // the left board shows the chosen hero's head (head 4 for role 0)
        assertEquals(0xff2e6bd6, CGame.getScreen().getPixel(51, 164));
        // input waits
        d.keyDown("right");
        // Five ticks of held right leave the hero at 80 while the dialog waits.
        d.frames(5);
        d.keyUp("right");
        assertEquals(80, h.baseInfo[8]);
        d.key("ok");   // the text is still typing: it is shown whole
        assertTrue(XObject.storyWaitsForTap());
        d.key("ok");   // closes the board
        assertFalse(XObject.storyWaitsForTap());
        d.frames(5);
        // Five ticks later the scripted walk runs: state 100, flag 2048 and an x past 80.
        assertEquals(100, h.baseInfo[3]);
        assertTrue(h.checkFlag(2048) && h.baseInfo[8] > 80);
        // the walk ends at (300, 250) facing right; a tap on skill 1 casts nothing in a story
        assertTrue(d.until(() -> h.baseInfo[3] == 0, 200));
        d.tap(212, 300);
        assertEquals(0, h.baseInfo[3]);
        assertEquals(h.property[7], h.property[6]);
        // then the partner speaks on the right
        assertTrue(d.until(XObject::storyWaitsForTap, 200));
        assertEquals(300, h.baseInfo[8]);
        assertEquals(250, h.baseInfo[9]);
        assertEquals(1, h.baseInfo[16]);
        d.key("ok");   // shows the line whole; the key does not reach the hero
        assertTrue(XObject.storyWaitsForTap());
        assertEquals(0, h.baseInfo[3]);
        assertEquals(0xff9a3cc8, CGame.getScreen().getPixel(428, 164));
        // now the board is drawn on the right
        assertEquals(0xff4a305a, CGame.getScreen().getPixel(460, 120));
        assertEquals(0xff1a2a4a, CGame.getScreen().getPixel(360, 232));
        d.key("ok");
        assertFalse(CGame.isActiveStory);
        // The opening adds task 1 and sets the task and hint texts from STORY[4] and STORY[5].
        assertTrue(XHero.vTask.contains("1"));
        assertEquals(XObject.STORY[4], h.taskText);
        assertEquals(XObject.STORY[5], h.hintText);
        // play resumes
        d.keyDown("right");
        d.frames(6);
        d.keyUp("right");
        assertTrue(h.baseInfo[8] > 300);
    }

    private static XNpc npc(int id, int flags, int x, int y, short[] script) {
        // Sets entries 1 (id), 5 (flags), 6 (-1), 8 and 9 (position); every other entry stays 0.
        short[] info = new short[40];
        info[1] = (short) id;
        info[5] = (short) flags;
        info[6] = -1;
        info[8] = (short) x;
        info[9] = (short) y;
        XNpc n = new XNpc();
        n.init(info);
        n.setScript(script);
        CGame.objList[id] = n;
        return n;
    }

    @Test
    public void eachCommandTakesEffect() {
        Driver d = playing();
        XObject h = CGame.curHero;
        int hx = h.baseInfo[8], hy = h.baseInfo[9];
        XNpc other = npc(61, 16, 500, 240, null);   // not ticked: the story moves it
        // The effect of each command is checked below, in the order the script runs them.
        XNpc n = npc(60, 8 | 16, 600, 200, new short[] {
            5, 0, 1, 5, 1, 1, 5, 2, 1, 5, 3, 1, 6, 4, 700,
            1, 2, -1, -1, 3,
            4, 5,
            2, -1, (short) (hx + 40), (short) hy, 0, 8, 2, 61, 520, 270, 1, 0, 3,
            7, 9, 4, 30, 8, -1, 5, 20, 9, -1, 31, 10,
            0, 1, 0, 0, 0, 2 });
        d.frames(1);
        assertTrue(CGame.isActiveStory && XObject.storyWaitsForTap());
        assertTrue(XObject.BLACK_OPEN && XObject.RED_OPEN && XObject.WHITE_OPEN && XObject.SLEEP2_OPEN);
        // The shake shows in sysSSXY[0] with size 4; its sign depends on the phase.
        assertEquals(4, Math.abs(CGame.sysSSXY[0]));
        // the prompt line (15 characters) types out one a tick; once whole, one tap closes it
        d.frames(20);
        d.tap(240, 160);
        assertFalse(XObject.storyWaitsForTap());
        // WAIT 5 holds the story before the moves start
        assertTrue(h.baseInfo[3] != 100);
        // The moves start within 10 ticks.
        assertTrue(d.until(() -> h.baseInfo[3] == 100, 10));
        assertTrue(h.checkFlag(2048) && other.checkFlag(2048));
        // Two movers are counted: the hero and object 61.
        assertEquals(2, XObject.autoMoveNumInScript);
        // WAIT_MOVE: the rest runs when both have arrived
        assertTrue(d.until(() -> !CGame.isActiveStory, 100));
        assertEquals(hx + 40, h.baseInfo[8]);
        assertEquals(0, h.baseInfo[16]);   // end direction 0 faces left
        assertEquals(520, other.baseInfo[8]);
        assertEquals(270, other.baseInfo[9]);
        assertEquals(0, XObject.autoMoveNumInScript);
        assertFalse(h.checkFlag(2048) || other.checkFlag(2048));
        assertTrue(XHero.vTask.contains("9"));
        assertEquals(XObject.STORY[4], h.taskText);
        assertEquals(XObject.STORY[5], h.hintText);
        assertEquals(31, h.face.action);
        // END: the effects are off, the script is done and the dialog after it never opens
        assertFalse(XObject.BLACK_OPEN || XObject.RED_OPEN || XObject.WHITE_OPEN || XObject.SLEEP2_OPEN);
        assertTrue(n.scriptDone);
        // Three more ticks show that nothing opens again.
        d.frames(3);
        assertFalse(XObject.storyWaitsForTap() || CGame.isActiveStory);
    }

    /** A build of level 0's map (tile 30, 6), drawn alone at a shake offset. */
    private static android.graphics.Bitmap buildAt(int shakeX) {
        Image img = Image.createImage(480, 320);
        // With the camera at 720,0 the build at map point 960,192 falls inside the 480x320 image.
        CGame.cameraTX = 720;
        CGame.cameraTY = 0;
        CGame.sysSSXY[0] = shakeX;
        CGame.sysSSXY[1] = 0;
        // Clearing the table first means only this build is drawn.
        ObjectDrawer.clearObjDrawTable();
        ObjectDrawer.insertDrawObject((short) 0, ObjectDrawer.NODE_TYPE_BUILD, (short) 960, (short) 192, (short) 0);
        ObjectDrawer.drawObject(img.getGraphics());
        return img.getBitmap();
    }

    @Test
    public void aShakeMovesBuildsWithTheObjects() {
        playing();
        android.graphics.Bitmap still = buildAt(0), shaken = buildAt(4);
        boolean drawn = false;
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 476; x++) {
                // Columns stop at 475 so that x+4 stays inside 480; each pixel must equal the one
                // 4 to the right in the shaken image, and drawn makes sure the match is not
                // between two blank white images.
                assertEquals(still.getPixel(x, y), shaken.getPixel(x + 4, y));
                drawn |= still.getPixel(x, y) != 0xffffffff;
            }
        }
        assertTrue(drawn);
    }

    @Test
    public void scriptsEndAndWaitForEachOther() {
        Driver d = playing();
        // an unknown opcode ends the script; a second story waits for the first
        XNpc a = npc(60, 8 | 16, 600, 200, new short[] {4, 3, 99, 1, 0, 0, 0, 2});
        XNpc b = npc(62, 8 | 16, 600, 200, new short[] {4, 2, 4});
        d.frames(1);
        assertTrue(CGame.isActiveStory);
        assertTrue(b.scanScript());
        d.frames(3);
        // Three ticks later a has ended at its opcode 99, while b still waits and the story stays
        // active.
        assertTrue(a.scriptDone && !b.scriptDone && CGame.isActiveStory);
        // b's WAIT 2 runs, then its cut-off WAIT ends it
        d.frames(3);
        assertTrue(b.scriptDone);
        assertFalse(CGame.isActiveStory || XObject.storyWaitsForTap());
    }
}

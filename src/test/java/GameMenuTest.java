/*
 * Drives a running game through the in-play menu and the shop with the shared Driver, tapping
 * fixed points on a 480x320 landscape screen and reading static state in CGame, GameUI, XHero and
 * the pay manager after each step. Both tests reach play through start, toMainMenu and toPlay, so
 * they depend on the main-menu flow working. message looks for the dark red outline of message
 * text, and the shop test calls it before and after each refused purchase.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 11 and 12: the game menu over play, and the shop with its unpaid purchase. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class GameMenuTest {

    /** Text outlined in the messages' dark red is at the top of the screen, above the shop's entries. */
    private static boolean message() {
        // Only rows 0 to 65 and columns 120 to 359 are searched, so the colours of the shop's
        // entries further down cannot give a hit.
        for (int y = 0; y < 66; y++) {
            for (int x = 120; x < 360; x++) {
                // The mask drops the alpha byte, so only the RGB value has to match.
                if ((CGame.getScreen().getPixel(x, y) & 0xffffff) == 0x800000) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void menuIconPausesPlayAndItsEntriesWork() {
        Driver d = new Driver().start().toMainMenu().toPlay();
        // The menu icon near the top right corner switches the state within the tap itself.
        d.tap(455, 20);
        assertEquals(CGame.GS_GAME_MENU, CGame.gameState);
        // Records x before right is held for 10 ticks; an unchanged x afterwards shows that play
        // is paused under the menu.
        int x = CGame.curHero.baseInfo[8];
        d.keyDown("right");
        d.frames(10);
        d.keyUp("right");
        assertEquals(x, CGame.curHero.baseInfo[8]);

        // Entry taps: y 120 turns music off, y 170 opens help, 370,250 closes it and y 70 resumes
        // play.
        d.tap(240, 120);
        assertFalse(CGame.soundInstance.mIsMusicOn);
        d.tap(240, 170);
        assertTrue(GameUI.bShowHelp);
        d.tap(370, 250);
        assertFalse(GameUI.bShowHelp);
        d.tap(240, 70);
        assertEquals(CGame.GS_PLAY, CGame.gameState);

        // Entry y 220 asks to return to the main menu; 370,250 declines and keeps the game menu,
        // and then 110,250 accepts.
        d.tap(455, 20);
        d.tap(240, 220);
        assertTrue(GameUI.isReturnMainMenu);
        d.tap(370, 250);
        assertEquals(CGame.GS_GAME_MENU, CGame.gameState);
        d.tap(240, 220);
        d.tap(110, 250);
        assertEquals(CGame.GS_MAIN_MENU, CGame.gameState);
    }

    @Test
    public void shopAsksThePayManagerAndGrantsNothingUnpaid() {
        Driver d = new Driver().start().toMainMenu().toPlay();
        XHero h = CGame.curHero;
        int lives = XHero.myHeroLives;
        // Back during play opens the shop.
        d.key("back");
        assertEquals(CGame.GS_SHOP, CGame.gameState);
        // Both values are set low so that a granted refill would show in the asserts after the
        // loop.
        h.property[4] = 100;
        h.property[6] = 100;
        // False here, so the true results inside the loop can only come from the refusals.
        assertFalse(message());
        // a life, full MP, full HP: each is asked for, refused with the message, not granted
        for (int i = 0; i < 3; i++) {
            // Entries sit at y 90, 140 and 190 and 110,250 confirms each one; the pay manager
            // records request codes 10, 11 and 12 in that order.
            d.tap(240, 90 + 50 * i);
            d.tap(110, 250);
            assertEquals(10 + i, CGame.mPayManager.lastRequest);
            assertTrue(message());    // "not paid", outlined in dark red
        }
        assertEquals(lives, XHero.myHeroLives);
        assertEquals(100, h.property[4]);
        assertEquals(100, h.property[6]);

        // With payment forced to succeed, the first entry adds one life; the flag is set back
        // right after, so the rest of the test runs unpaid.
        CGame.mPayManager.setPaidForTest(true);
        d.tap(240, 90);
        d.tap(110, 250);
        CGame.mPayManager.setPaidForTest(false);
        assertEquals(lives + 1, XHero.myHeroLives);
        // 370,250 leaves the shop and returns to play.
        d.tap(370, 250);
        assertEquals(CGame.GS_PLAY, CGame.gameState);
    }
}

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

    @Test
    public void menuIconPausesPlayAndItsEntriesWork() {
        Driver d = new Driver().start().toMainMenu().toPlay();
        d.tap(455, 20);
        assertEquals(CGame.GS_GAME_MENU, CGame.gameState);
        int x = CGame.curHero.baseInfo[8];
        d.keyDown("right");
        d.frames(10);
        d.keyUp("right");
        assertEquals(x, CGame.curHero.baseInfo[8]);

        d.tap(240, 120);
        assertFalse(CGame.soundInstance.mIsMusicOn);
        d.tap(240, 170);
        assertTrue(GameUI.bShowHelp);
        d.tap(370, 250);
        assertFalse(GameUI.bShowHelp);
        d.tap(240, 70);
        assertEquals(CGame.GS_PLAY, CGame.gameState);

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
        int lives = XHero.myHeroLives;
        d.key("back");
        assertEquals(CGame.GS_SHOP, CGame.gameState);
        d.tap(240, 90);
        d.tap(110, 250);
        assertEquals(10, CGame.mPayManager.lastRequest);
        assertFalse(CGame.mPayManager.isPaid());
        assertEquals(lives, XHero.myHeroLives);

        CGame.mPayManager.setPaidForTest(true);
        d.tap(110, 250);
        CGame.mPayManager.setPaidForTest(false);
        assertEquals(lives + 1, XHero.myHeroLives);
        d.tap(370, 250);
        assertEquals(CGame.GS_PLAY, CGame.gameState);
    }
}

/*
 * Plays levels to their end through the main menu's Continue entry and checks the save, the next
 * level, the end after the last level, lives earned from points, revival and an unpaid game over.
 * clearLevel writes a save, taps Continue, moves the hero to field 41's x and kills enemies 10 and
 * 11 on every tick until play ends. won is a static field because the lambda given to until cannot
 * assign a local variable.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 10 and 13: clearing levels with saved progress, bonus lives, revival and game over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class LevelTest {

    /** Continues at a saved level, walks the hero into its last field and beats its actors. */
    private static boolean won;

    private static void clearLevel(Driver d, int level) {
        // Reset on each call, so a win from an earlier call cannot pass this one.
        won = false;
        CGame.saveLevel(level);
        // 400,95 is the Continue entry, which MenuTest taps as well.
        d.tap(400, 95);
        assertTrue(d.until(() -> CGame.gameState == CGame.GS_PLAY, 50));
        XObject field = CGame.getObject(41);
        // Only x is copied; the hero keeps his y.
        CGame.curHero.baseInfo[8] = field.baseInfo[8];
        assertTrue(d.until(() -> {
            // Leaving play, whether to load the next level or to return to the main menu, ends the
            // wait, and won then decides the result.
            if (CGame.gameState != CGame.GS_PLAY) {
                return true;
            }
            for (int id = 10; id <= 11; id++) {
                XObject e = CGame.getObject(id);
                // Hits only objects with flag 8 and HP left, with one 10000 hurt each.
                if (e.checkFlag(8) && e.property[4] > 0) {
                    e.hurtBy(CGame.curHero, 10000);
                }
            }
            // OR-ed in, so a win seen on any tick stays recorded after the state moves on.
            won |= CGame.curHero.baseInfo[3] == XHero.ST_OBJ_WIN;
            return false;
        }, 600));
        assertTrue(won);
    }

    @Test
    public void clearedLevelIsSavedAndTheNextLoads() {
        Driver d = new Driver().start().toMainMenu();
        clearLevel(d, 1);
        // After level 1 the game loads level 2, and readLevel reads the same 2 back from the save.
        assertTrue(d.until(() -> CGame.gameState == CGame.GS_PLAY, 50));
        assertEquals(2, CGame.curLevelID);
        CGame.readLevel();
        assertEquals(2, CGame.nowLevel);
    }

    @Test
    public void finishingTheLastLevelEndsAtTheMainMenu() {
        Driver d = new Driver().start().toMainMenu();
        // Level 3 is the last: clearing it returns to the main menu with no save, so Continue
        // shows the no-save prompt.
        clearLevel(d, 3);
        assertEquals(CGame.GS_MAIN_MENU, CGame.gameState);
        d.tap(400, 95);
        assertTrue(GameUI.is_Continue_Game);
        assertFalse(CGame.isHaveLevel());
    }

    @Test
    public void livesBonusReviveAndGameOverUnpaid() {
        Driver d = new Driver().start().toMainMenu().toPlay();
        XHero hero = CGame.curHero;
        // 60000 points must raise lives to 4 within 100 ticks; a new game starts with 3, as the
        // end of this test checks.
        XHero.point = 60000;
        assertTrue(d.until(() -> XHero.myHeroLives == 4, 100));

        XObject enemy = CGame.getObject(10);
        hero.hurtBy(enemy, 10000);
        // The hero reaches state 38 and spends a life, 4 down to 3, and property[4] is filled up
        // to property[5].
        assertTrue(d.until(() -> hero.baseInfo[3] == 38, 200));
        assertEquals(3, XHero.myHeroLives);
        assertEquals(hero.property[5], hero.property[4]);

        // With one life left, the next death ends the game.
        XHero.myHeroLives = 1;
        // The result is not asserted; the wait only keeps the second hurt from landing during
        // state 38.
        d.until(() -> hero.baseInfo[3] != 38, 200);
        hero.hurtBy(enemy, 10000);
        assertTrue(d.until(() -> CGame.gameState == CGame.GS_GAME_OVER, 200));
        // Game over asks the pay manager with request 3.
        assertEquals(3, CGame.mPayManager.lastRequest);
        // unpaid: no life is given back, the hero stays dead and the game-over message shows
        assertEquals(0, XHero.myHeroLives);
        assertTrue(hero.checkFlag(8192));
        assertTrue(GoodsTest.message(0x800000));
        assertTrue(d.until(() -> CGame.gameState == CGame.GS_MAIN_MENU, 100));
        // Continue after a game over starts the saved level as a new game does: 3 lives, 0 points
        CGame.saveLevel(1);
        d.tap(400, 95);
        assertTrue(d.until(() -> CGame.gameState == CGame.GS_PLAY, 50));
        assertEquals(3, XHero.myHeroLives);
        assertEquals(0, XHero.point);
    }
}

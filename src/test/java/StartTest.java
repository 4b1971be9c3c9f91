/*
 * Starts the game with the Driver and follows the title CG to the main menu, then checks the cover
 * drawing and a rule of the custom font. After 60 ticks the centre of the screen must no longer be
 * black, and the menu must come within 2000 ticks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: the launcher starts the game, the title CG plays to its end and the main menu shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StartTest {

    @Test
    public void titleCgPlaysToTheMainMenu() {
        Driver d = new Driver().start();
        assertEquals(CGame.GS_TITLE_CG, CGame.gameState);
        d.frames(60);
        // The first scene has faded in: the screen is no longer black.
        assertNotEquals(0xff000000, CGame.getScreen().getPixel(240, 160));
        assertTrue(d.until(() -> CGame.gameState == CGame.GS_MAIN_MENU, 2000));
        // Two ticks let the menu draw once before pixels are read.
        d.frames(2);
        // The cover is drawn under the menu entries.
        assertEquals(CGame.fengMianTemp.getBitmap().getPixel(10, 10), CGame.getScreen().getPixel(10, 10));
        // text drawn in given colours leaves the colour set for the next text as it was
        CGame.setColor(0xff0000);
        // Draws "A" in white into a throwaway 40x20 image; afterwards the font colour must still
        // be the red set just before.
        CGame.custonFont.drawCustomString(jme2droid.lcdui.Image.createImage(40, 20).getGraphics(), 0, "A", 0, 0, 0xffffff, 0, 20);
        assertEquals(0xff0000, CGame.custonFont.getFontColor());
    }
}

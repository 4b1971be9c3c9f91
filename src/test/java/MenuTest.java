/*
 * Taps the main menu's entries at fixed points (400,50 new game, 400,95 Continue, 400,140 sound,
 * 420,180 help, 400,225 about, 420,270 exit) and checks the save record through saveLevel and
 * isHaveLevel. The music player is tracked through Robolectric's ShadowMediaPlayer, where END is
 * the state a MediaPlayer reaches after release. Pausing and resuming the activity controller must
 * release the player and create a new one in the same way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 2: the main menu's entries by touch, and the records and sound they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class MenuTest {

    @Test
    public void newGameDeletesTheSaveAndGoesToRoleSelect() {
        Driver d = new Driver().start().toMainMenu();
        // A save exists before New Game, so its deletion can be seen.
        CGame.saveLevel(2);
        d.tap(400, 50);
        assertEquals(CGame.GS_ROLE_SELECT, CGame.gameState);
        assertFalse(CGame.isHaveLevel());
    }

    @Test
    public void continueLoadsTheSavedLevelAfterARestart() {
        Driver d = new Driver().start().toMainMenu();
        CGame.saveLevel(1);
        // The save has to survive a restart of the game.
        d.restart();
        d.toMainMenu();
        // Kept before Continue, so its state can be read after the level starts.
        MediaPlayer menuMusic = CGame.soundInstance.mPlayerMusic;
        d.tap(400, 95);
        assertTrue(d.until(() -> CGame.gameState == CGame.GS_PLAY, 50));
        assertEquals(1, CGame.curLevelID);
        // the fight music has taken over and the menu's player is released
        assertEquals(SoundID.MUSIC_FIGHT, CGame.soundInstance.mCurMusicId);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(menuMusic).getState());
    }

    @Test
    public void continueWithoutSaveOrAfterTheLastLevelShowsNoSave() {
        Driver d = new Driver().start().toMainMenu();
        d.tap(400, 95);
        assertTrue(GameUI.is_Continue_Game);
        // 370,250 dismisses the no-save prompt.
        d.tap(370, 250);
        assertFalse(GameUI.is_Continue_Game);
        // Level 4 lies past level 3, the last one, so Continue treats it as no save.
        CGame.saveLevel(4);
        d.tap(400, 95);
        assertTrue(GameUI.is_Continue_Game);
        assertFalse(CGame.isHaveLevel());
        assertEquals(CGame.GS_MAIN_MENU, CGame.gameState);
    }

    @Test
    public void soundHelpAboutAndExit() {
        Driver d = new Driver().start().toMainMenu();
        MediaPlayer music = CGame.soundInstance.mPlayerMusic;
        assertNotNull(music);
        // Sound off clears the music flag and releases and drops the player; a second tap turns
        // music and sound back on with a new player.
        d.tap(400, 140);
        assertFalse(CGame.soundInstance.mIsMusicOn);
        assertNull(CGame.soundInstance.mPlayerMusic);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        d.tap(400, 140);
        assertTrue(CGame.soundInstance.mIsMusicOn && CGame.soundInstance.mIsSoundOn);
        music = CGame.soundInstance.mPlayerMusic;
        // Pause releases the current player and resume creates a new one.
        d.controller.pause();
        assertNull(CGame.soundInstance.mPlayerMusic);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        d.controller.resume();
        assertNotNull(CGame.soundInstance.mPlayerMusic);

        d.tap(420, 180);
        assertTrue(GameUI.bShowHelp);
        d.tap(370, 250);
        assertFalse(GameUI.bShowHelp);
        d.tap(400, 225);
        assertTrue(GameUI.bShowAbout);
        d.tap(370, 250);
        assertFalse(GameUI.bShowAbout);

        // Exit: 370,250 declines, and 110,250 confirms and finishes the activity.
        d.tap(420, 270);
        assertTrue(GameUI.bShowExitPrompt);
        d.tap(370, 250);
        assertFalse(GameUI.bShowExitPrompt);
        d.tap(420, 270);
        d.tap(110, 250);
        assertTrue(d.controller.get().isFinishing());
    }
}

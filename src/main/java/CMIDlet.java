/*
 * Connects the MIDlet lifecycle to the game. The first startApp builds a CGame, makes it the
 * content view and starts it; later starts only resume the music if it is on. pauseApp pauses the
 * music, and destroyApp stops the game before it signals that the app is destroyed.
 */
import jme2droid.MIDlet;

/**
 * The game's MIDlet: creates the game and sets it going; hosted by jme2droid's MIDletActivity.
 */
public class CMIDlet extends MIDlet {

    /**
     * The constructor sets this to the most recently constructed instance.
     */
    public static CMIDlet midlet;
    public CGame game;

    public CMIDlet() {
        midlet = this;
    }

    @Override
    protected void startApp() {
        if (game == null) {
            game = new CGame(activity);
            activity.setContentView(game);
            game.requestFocus();
            game.start();
        } else if (CGame.soundInstance != null && CGame.soundInstance.mIsMusicOn) {
            CGame.soundInstance.ResumnMusic();
        }
    }

    @Override
    protected void pauseApp() {
        if (CGame.soundInstance != null) {
            CGame.soundInstance.PauseMusic();
        }
    }

    /** Ends the app. */
    @Override
    public void destroyApp(boolean unconditional) {
        game.stop();
        pauseApp();
        notifyDestroyed();
    }
}

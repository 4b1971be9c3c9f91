import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import jme2droid.lcdui.DisplayImpl;

/**
 * The launcher activity: creates the game and sets it going.
 */
public class CMIDlet extends Activity {

    public static CMIDlet midlet;
    public CGame game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        midlet = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayImpl.init(this);
        game = new CGame(this);
        setContentView(game);
        game.requestFocus();
        game.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (CGame.soundInstance != null) {
            CGame.soundInstance.PauseMusic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CGame.soundInstance != null && CGame.soundInstance.mIsMusicOn) {
            CGame.soundInstance.ResumnMusic();
        }
    }

    @Override
    protected void onDestroy() {
        game.stop();
        super.onDestroy();
    }

    /** Ends the app. */
    public void destroyApp(boolean unconditional) {
        if (game != null) {
            game.stop();
        }
        if (CGame.soundInstance != null) {
            CGame.soundInstance.PauseMusic();
        }
        finish();
    }
}

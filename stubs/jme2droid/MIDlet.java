// Replacement of the outside jme2droid layer: the base of a game's MIDlet, hosted by MIDletActivity,
// which passes the activity's lifecycle on to it.
package jme2droid;

import android.app.Activity;

public abstract class MIDlet {

    /** The hosting activity: what the game needs of an Android Context goes through it. */
    public Activity activity;

    /** The activity is resumed (the first time: started). */
    protected abstract void startApp();

    /** The activity is paused. */
    protected abstract void pauseApp();

    /** The activity is destroyed, or the game ends itself. */
    public abstract void destroyApp(boolean unconditional);

    /** The MIDlet has ended: its activity finishes. */
    public void notifyDestroyed() {
        // Unlike J2ME, finishing here makes MIDletActivity.onDestroy call destroyApp(true).
        activity.finish();
    }
}

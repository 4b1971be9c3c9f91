// Replacement of the outside jme2droid layer: holds the Android Resources the game reads assets from.
// In package jme2droid.lcdui because SoundManager imports it from there.
package jme2droid.lcdui;

import android.content.Context;
import android.content.res.Resources;

public class DisplayImpl {
    private static DisplayImpl instance;

    public Resources res;

    /** Called once by the activity before anything loads assets. */
    public static void init(Context ctx) {
        DisplayImpl d = new DisplayImpl();
        d.res = ctx.getResources();
        instance = d;
    }

    public static DisplayImpl getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DisplayImpl.init was not called");
        }
        return instance;
    }
}

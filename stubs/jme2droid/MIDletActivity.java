// Replacement of the outside jme2droid layer: the launcher activity that hosts the game's MIDlet.
// The MIDlet is the class that the activity's "MIDlet" meta-data in the manifest names; it is
// created by that name, since the game's classes are in the default package.
package jme2droid;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import jme2droid.lcdui.DisplayImpl;

public class MIDletActivity extends Activity {

    public MIDlet midlet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayImpl.init(this);
        try {
            String name = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA).metaData.getString("MIDlet");
            midlet = (MIDlet) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        midlet.activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        midlet.startApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        midlet.pauseApp();
    }

    @Override
    protected void onDestroy() {
        midlet.destroyApp(true);
        super.onDestroy();
    }
}

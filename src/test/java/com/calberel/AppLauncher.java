/*
 * Resolves the app's launcher activity from its manifest, starts it through Robolectric and prints
 * the level bar, the filter slot and the shake box. It asserts nothing: the printed line is its
 * only output.
 */
package com.calberel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, with Robolectric as its Android host, and prints what its
 * screen shows: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws ClassNotFoundException {
        // Setting the package limits resolution to this app's own launcher entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // asSubclass fails with ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> start = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views hold the
        // loaded state.
        Activity screen = Robolectric.buildActivity(start, main).setup().get();

        // Slot 21 holds 1 when the filter is on.
        int[] values = bluelight1.companion.getSettings().getValues();
        System.out.println(launcher.activityInfo.name + ": level "
                + ((SeekBar) screen.findViewById(R.id.brightness)).getProgress()
                + ", filter " + (values[21] == 1 ? "on" : "off")
                + ", shake " + (((CheckBox) screen.findViewById(R.id.shake)).isChecked() ? "on" : "off"));
    }
}

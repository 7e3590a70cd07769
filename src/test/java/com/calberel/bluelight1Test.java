/*
 * Builds the bluelight1 screen with Robolectric and checks two directions: saved settings appear
 * on its seek bar, row icon and shake box, and row taps, seek bar moves and shake clicks are saved
 * and start the service. Each test can seed settings with the base class save helper before
 * opening the screen.
 */
package com.calberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

public class bluelight1Test extends AppTestBase {

    /**
     * setup() runs the activity through create, start and resume, so the saved settings are
     * already applied when the views are read.
     */
    private bluelight1 open() {
        return Robolectric.buildActivity(bluelight1.class).setup().get();
    }

    private void tapRow(bluelight1 activity) {
        // Only an ACTION_UP at the origin is sent, with no ACTION_DOWN before it, and that alone
        // toggles the row.
        activity.findViewById(R.id.onoff).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private int rowIcon(bluelight1 activity) {
        // The row's first child is its status icon; the resource the drawable came from tells on
        // (ic_launcher2) from off (ic_launcher1).
        ImageView icon = (ImageView) ((bluelight1.CYsLinearLayout) activity.findViewById(R.id.onoff)).getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private int savedValue(int slot) {
        // Reloading first shows the value reached storage. The tests expect slot 21 to hold the on
        // flag and slot 20 the level.
        state.loadAllData(app);
        return state.getSettings().getValues()[slot];
    }

    @Test
    public void screenShowsTheSavedLevelStateAndShakeOption() {
        save(1, 140, 0, 0, 0, true);
        bluelight1 activity = open();
        assertEquals(140, ((SeekBar) activity.findViewById(R.id.brightness)).getProgress());
        assertEquals(R.drawable.ic_launcher2, rowIcon(activity));
        assertTrue(((CheckBox) activity.findViewById(R.id.shake)).isChecked());
    }

    @Test
    public void rowTapSwitchesTheFilterOnAndOff() {
        save(0, 0, 0, 0, 0, false);
        bluelight1 activity = open();

        // Switching on from a saved level of 0 moves the seek bar to 100 and saves 100.
        tapRow(activity);
        assertEquals(R.drawable.ic_launcher2, rowIcon(activity));
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.brightness)).getProgress());
        assertTrue(nextServiceStarts());
        assertEquals(1, savedValue(21));
        assertEquals(100, savedValue(20));

        tapRow(activity);
        assertEquals(R.drawable.ic_launcher1, rowIcon(activity));
        assertFalse(nextServiceStarts());
        assertEquals(0, savedValue(21));
    }

    @Test
    public void withoutOverlayPermissionTheTapAsksForIt() {
        // With overlay drawing refused, the tap opens the permission screen for this package,
        // starts the service with bPermission true and leaves the on flag at 0.
        ShadowSettings.setCanDrawOverlays(false);
        bluelight1 activity = open();
        tapRow(activity);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:com.calberel", asked.getDataString());
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("bPermission", false));
        assertEquals(0, savedValue(21));
    }

    @Test
    public void seekBarLevelIsSaved() {
        bluelight1 activity = open();
        SeekBar bar = activity.findViewById(R.id.brightness);
        // Calls the listener directly with fromUser true, as a drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 77, true);
        assertEquals(77, state.getFilterLevel());
        assertEquals(77, savedValue(20));
    }

    @Test
    public void shakeOptionIsSavedAndStartsTheService() {
        bluelight1 activity = open();
        ((CheckBox) activity.findViewById(R.id.shake)).performClick();
        assertTrue(nextServiceStarts());
        state.loadAllData(app);
        assertTrue(state.getSettings().isSensorEnabled());
    }
}

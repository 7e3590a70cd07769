package com.calberel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The app's state is static: each test starts from empty files, overlays allowed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    /**
     * One companion serves the whole run, so it is reloaded before every test.
     */
    protected final Companion state = bluelight1.companion;

    @Before
    public void resetState() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        ClockWidgetProvider.setEnabled(true);
        state.loadAllData(app);
    }

    @After
    public void dropContext() {
        // Clears the kept context, so the next test starts without this test's.
        AlwaysOnTopService.controller.setAppContext(null);
    }

    /** Keeps the state as the activity does: in memory and in the settings file. */
    protected void save(int on, int level, int red, int green, int blue, boolean shake) {
        int[] values = state.getSettings().getValues();
        values[21] = on;
        values[20] = level;
        values[17] = red;
        values[18] = green;
        values[19] = blue;
        state.getSettings().setSensorEnabled(shake);
        // Reloads after saving, since the filter level and colour are derived from the slots only
        // on load.
        state.saveSettings(app.getFilesDir().toString());
        state.loadAllData(app);
    }

    /** True when the next service request starts AlwaysOnTopService, false when it stops it. */
    protected boolean nextServiceStarts() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AlwaysOnTopService.class.getName(), intent.getComponent().getClassName());
        // A missing isend counts as a start.
        return !intent.getBooleanExtra("isend", false);
    }
}

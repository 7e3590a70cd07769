/*
 * Drives ClockWidgetProvider through Robolectric's AppWidgetManager shadow. Creating a widget asks
 * the provider to draw it, and tests then read which drawable each bg1 background was made from.
 * Taps click a view and pass the resulting broadcast to the provider by hand. Results are checked
 * through the shared Companion state and the service or activity start requests the app records.
 */
package com.calberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;

public class ClockWidgetProviderTest extends AppTestBase {
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUpWidgets() {
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Returns the resource id the bg1 background drawable was created from: ic_launcher2 for
     * filter on and ic_launcher1 for off, as the tests below expect.
     */
    private int background(int widgetId) {
        View view = widgets.getViewFor(widgetId).findViewById(R.id.bg1);
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private void tap(int widgetId, int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        // Android hands an explicit broadcast to its receiver whatever the receiver's filter says;
        // Robolectric matches manifest receivers by filter only, so the test hands it on.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is taken to be the one the click just sent.
        new ClockWidgetProvider().onReceive(app, sent.get(sent.size() - 1));
    }

    @Test
    public void updateDrawsEachWidgetForTheSavedState() {
        save(1, 120, 0, 0, 0, false);
        // Creating two widgets at once is expected to draw each one for the saved state.
        int[] ids = widgets.createWidgets(ClockWidgetProvider.class, R.layout.hellowidget_layout, 2);
        assertEquals(R.drawable.ic_launcher2, background(ids[0]));
        assertEquals(R.drawable.ic_launcher2, background(ids[1]));
    }

    @Test
    public void backgroundTapFlipsTheFilterAndTheService() {
        // The filter is off with level 5, so the first tap below must switch it on.
        save(0, 5, 0, 0, 0, false);
        int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.hellowidget_layout);
        assertEquals(R.drawable.ic_launcher1, background(id));

        tap(id, R.id.bg1);
        assertEquals(1, state.getSettings().getValues()[21]);
        // The level is expected to be 100 after the tap, not the saved 5.
        assertEquals(100, state.getFilterLevel());
        assertTrue(nextServiceStarts());
        assertEquals(R.drawable.ic_launcher2, background(id));

        tap(id, R.id.bg1);
        assertEquals(0, state.getSettings().getValues()[21]);
        // The second tap is expected to send a stop request ("isend" true) rather than nothing.
        assertFalse(nextServiceStarts());
        assertEquals(R.drawable.ic_launcher1, background(id));
    }

    @Test
    public void backgroundTapWithoutOverlayPermissionOpensTheApp() {
        // Without overlay permission the tap must open the app instead of touching the service.
        ShadowSettings.setCanDrawOverlays(false);
        int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.hellowidget_layout);
        tap(id, R.id.bg1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(bluelight1.class.getName(), opened.getComponent().getClassName());
        assertEquals("Permission", opened.getStringExtra("Uniqid"));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void buttonTapOpensTheApp() {
        int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.hellowidget_layout);
        tap(id, R.id.mybutton);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(bluelight1.class.getName(), opened.getComponent().getClassName());
        assertEquals("ClickWidget", opened.getStringExtra("Uniqid"));
        // -1 is the default, so the test fails if the widget id extra is missing.
        assertEquals(id, opened.getIntExtra("appWidgetId", -1));
    }
}

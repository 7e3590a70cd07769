/*
 * Sends real broadcasts to the app's receivers and idles the main looper so they run, then checks
 * the Companion state, the settings file as reloaded from disk, service requests and the widget.
 * It covers alarms matched by requestCode against alarms.txt, inputs that must change nothing, and
 * the boot actions.
 */
package com.calberel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

public class ReceiversTest extends AppTestBase {

    /**
     * sendBroadcast only queues the broadcast; idling the main looper delivers it.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private void fireAlarm(int requestCode) {
        send(new Intent("com.calberel.gogogo").putExtra("requestCode", requestCode));
    }

    private void writeAlarms(String lines) throws IOException {
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "alarms.txt"))) {
            writer.write(lines);
        }
    }

    /**
     * Reloads from disk so assertions see what was saved. The clone keeps later loads from
     * changing the returned array.
     */
    private int[] savedValues() {
        state.loadAllData(app);
        return state.getSettings().getValues().clone();
    }

    @Test
    public void alarmAppliesItsModeLevelAndColourAndRedrawsTheWidget() throws IOException {
        // Alarm 3 switches the filter on at 150 with colour 10, 20, 30. Alarm 7 switches it off,
        // with level 90 and colour 1, 2, 3.
        writeAlarms("3 1 150 10 20 30\n7 0 90 1 2 3\n");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.hellowidget_layout);

        // The requestCode selects the alarm whose id matches, here id 3.
        fireAlarm(3);
        assertEquals(150, state.getFilterLevel());
        assertArrayEquals(new int[] {10, 20, 30}, state.getFilterRGB());
        assertTrue(nextServiceStarts());
        int[] values = savedValues();
        assertEquals(1, values[21]);
        assertEquals(150, values[20]);
        assertArrayEquals(new int[] {10, 20, 30}, new int[] {values[17], values[18], values[19]});
        View background = widgets.getViewFor(id).findViewById(R.id.bg1);
        assertEquals(R.drawable.ic_launcher2, shadowOf(background.getBackground()).getCreatedFromResId());

        // An alarm that switches the filter off keeps the level it had.
        fireAlarm(7);
        assertFalse(nextServiceStarts());
        values = savedValues();
        assertEquals(0, values[21]);
        assertEquals(150, values[20]);
        // The colour is still taken from alarm 7, although its level of 90 is not.
        assertArrayEquals(new int[] {1, 2, 3}, new int[] {values[17], values[18], values[19]});
    }

    @Test
    public void unknownAlarmOrActionChangesNothing() throws IOException {
        // Saves a known state so that any change made by the broadcasts below would show in the
        // comparison.
        save(0, 40, 5, 6, 7, false);
        writeAlarms("3 1 150 10 20 30\n40 1 150 10 20 30\n");
        int[] before = state.getSettings().getValues().clone();

        // The test expects id 40 to change nothing, though alarms.txt lists it. Id 12 is not
        // listed, and the next broadcast carries no requestCode.
        fireAlarm(40);
        fireAlarm(12);
        send(new Intent("com.calberel.gogogo"));
        // Calls onReceive directly, because a broadcast with another action would not match the
        // receiver's filter.
        new AlarmReceiver().onReceive(app, new Intent("other").putExtra("requestCode", 3));

        assertArrayEquals(before, savedValues());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bootStartsTheServiceWhenTheFilterOrShakeIsOn() {
        // Each case is {filter slot, shake on, start expected}. Either option alone should start
        // the service; with both off, a stop request is expected.
        int[][] cases = {{1, 0, 1}, {0, 1, 1}, {0, 0, 0}};
        for (int[] c : cases) {
            save(c[0], 100, 0, 0, 0, c[1] == 1);
            send(new Intent(Intent.ACTION_BOOT_COMPLETED));
            assertEquals(c[2] == 1, nextServiceStarts());
        }
        // The last saved case has both options off, so this boot action is also expected to send a
        // stop request.
        send(new Intent("android.intent.action.QUICKBOOT_POWERON"));
        assertFalse(nextServiceStarts());
    }
}

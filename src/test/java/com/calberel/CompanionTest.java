/*
 * Checks Companion's file round trip and defaults. Settings saved to settings.txt must come back
 * after the in-memory copy is overwritten. A missing file must give zeroed slots, and alarms.txt
 * must load one alarm per non-blank line.
 */
package com.calberel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.Test;

public class CompanionTest extends AppTestBase {

    @Test
    public void settingsSurviveASaveAndAFreshLoad() {
        save(1, 200, 11, 22, 33, true);
        // Slot 2 gets 300, beyond a colour byte, to show the file keeps any int.
        state.getSettings().getValues()[2] = 300;
        state.saveSettings(app.getFilesDir().toString());

        // The in-memory values are overwritten so that only a real read from the file can restore
        // them.
        state.getSettings().getValues()[20] = 0;
        state.getSettings().setSensorEnabled(false);
        state.loadAllData(app);

        int[] values = state.getSettings().getValues();
        assertEquals(1, values[21]);
        assertEquals(200, values[20]);
        assertEquals(300, values[2]);
        assertTrue(state.getSettings().isSensorEnabled());
        // loadSettings derives the level from slot 20 and the RGB from slots 17 to 19.
        assertEquals(200, state.getFilterLevel());
        assertArrayEquals(new int[] {11, 22, 33}, state.getFilterRGB());
        assertTrue(state.isSettingsLoaded());
    }

    @Test
    public void noFilesGiveEmptySettingsAndNoAlarms() {
        save(1, 200, 11, 22, 33, true);
        // loadSettings zeroes the slots before reading, so with the file gone the earlier 200 and
        // 11, 22, 33 must not survive.
        new File(app.getFilesDir(), "settings.txt").delete();
        state.loadAllData(app);
        assertArrayEquals(new int[22], state.getSettings().getValues());
        assertFalse(state.getSettings().isSensorEnabled());
        assertEquals(0, state.getFilterLevel());
        assertTrue(state.getAlarmDataList().isEmpty());
    }

    @Test
    public void alarmsLoadOneALine() throws IOException {
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "alarms.txt"))) {
            // The blank middle line is skipped. The fields are id, mode, level, red, green and
            // blue.
            writer.write("0 1 120 255 128 0\n\n39 0 0 0 0 255\n");
        }
        state.loadAlarms(app);
        List<AlarmData> alarms = state.getAlarmDataList();
        assertEquals(2, alarms.size());
        assertEquals(0, alarms.get(0).getAlarmId());
        assertEquals(1, alarms.get(0).getMode());
        assertEquals(120, alarms.get(0).getLevel());
        assertArrayEquals(new int[] {255, 128, 0}, alarms.get(0).getColor());
        assertEquals(39, alarms.get(1).getAlarmId());
    }
}

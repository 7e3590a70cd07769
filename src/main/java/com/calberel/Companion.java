package com.calberel;

import android.content.Context;
import android.widget.SeekBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's shared state, held by bluelight1's companion object, and the files it is kept in:
 * settings.txt (the option slots on one line, then the shake option, then the filter name) and
 * alarms.txt (one alarm a line: id, mode, level, red, green, blue), both in the app's files dir.
 */
public class Companion {
    static final String SETTINGS_FILE = "settings.txt";
    static final String ALARMS_FILE = "alarms.txt";

    private final SettingsData settings = new SettingsData();
    private final ArrayList<AlarmData> alarmDataList = new ArrayList<>();
    /**
     * Filled from slots 17 to 19 only by loadSettings; callers get this same array.
     */
    private final int[] filterRGB = new int[3];
    /**
     * A working copy of slot 20, refreshed only by loadSettings. setFilterLevel leaves the slot
     * alone.
     */
    private int filterLevel;
    private boolean secondaryFlag;
    private boolean settingsLoaded;
    private bluelight1.CYsLinearLayout settingsControl;
    private SeekBar brightnessBar;

    public SettingsData getSettings() {
        return settings;
    }

    public ArrayList<AlarmData> getAlarmDataList() {
        return alarmDataList;
    }

    /** The filter level, 0 to 255: the overlay's alpha. */
    public int getFilterLevel() {
        return filterLevel;
    }

    public void setFilterLevel(int level) {
        filterLevel = level;
    }

    public int[] getFilterRGB() {
        return filterRGB;
    }

    public void setSecondaryFlag(boolean flag) {
        secondaryFlag = flag;
    }

    /** True once the settings are in memory, so they need not be read from disk again. */
    public boolean isSettingsLoaded() {
        return settingsLoaded;
    }

    public bluelight1.CYsLinearLayout getSettingsControl() {
        return settingsControl;
    }

    public void setSettingsControl(bluelight1.CYsLinearLayout control) {
        settingsControl = control;
    }

    public SeekBar getBrightnessBar() {
        return brightnessBar;
    }

    public void setBrightnessBar(SeekBar bar) {
        brightnessBar = bar;
    }

    public void loadAllData(Context context) {
        loadSettings(context);
        loadAlarms(context);
    }

    /** Reads settings.txt; with no file yet every slot is 0, shake is off and the filter empty. */
    public void loadSettings(Context context) {
        int[] values = settings.values;
        // Reset first, so a missing file, or a line with fewer than 22 numbers, leaves zeros
        // behind.
        Arrays.fill(values, 0);
        settings.sensorEnabled = false;
        settings.filter = "";
        File file = new File(context.getFilesDir(), SETTINGS_FILE);
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                // Slots must be separated by single spaces, as saveSettings writes them.
                String[] slots = reader.readLine().trim().split(" ");
                for (int i = 0; i < slots.length; i++) {
                    values[i] = Integer.parseInt(slots[i]);
                }
                // Anything but true, in any case, reads as false, and so does a missing line.
                settings.sensorEnabled = Boolean.parseBoolean(reader.readLine());
                String filter = reader.readLine();
                settings.filter = filter == null ? "" : filter;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Derived even when there is no file. Example: slots 17 to 21 of 11 22 33 200 1 give level
        // 200 and colour {11, 22, 33}.
        filterLevel = values[20];
        System.arraycopy(values, 17, filterRGB, 0, 3);
        settingsLoaded = true;
    }

    public void loadAlarms(Context context) {
        // Cleared first, so a reload replaces the list and a missing file leaves it empty.
        alarmDataList.clear();
        File file = new File(context.getFilesDir(), ALARMS_FILE);
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                // Any run of whitespace separates fields; numbers past the sixth are ignored.
                int[] fields = Arrays.stream(line.trim().split("\\s+")).mapToInt(Integer::parseInt).toArray();
                // Example: 0 1 120 255 128 0 gives id 0, mode 1, level 120 and colour {255, 128,
                // 0}.
                alarmDataList.add(new AlarmData(fields[0], fields[1], fields[2],
                        Arrays.copyOfRange(fields, 3, 6)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveSettings(String folder) {
        StringBuilder text = new StringBuilder();
        for (int value : settings.values) {
            text.append(value).append(' ');
        }
        // Drops the trailing space. values always holds 22 slots, so there is always one to drop.
        text.setLength(text.length() - 1);
        text.append('\n').append(settings.sensorEnabled).append('\n').append(settings.filter).append('\n');
        try (FileWriter writer = new FileWriter(new File(folder, SETTINGS_FILE))) {
            writer.write(text.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Shows the state just set: starts or stops the service and refreshes the overlay. */
    public void applyFilter(Context context) {
        ClockWidgetProvider.applyServiceState(context);
    }
}

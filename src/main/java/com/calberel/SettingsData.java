package com.calberel;

/**
 * The app's settings: the option slots, the shake option and the image filter's name.
 */
public final class SettingsData {
    /** Slots 1 to 3: button colour; 17 to 19: filter colour; 20: level; 21: filter on (1) or off (0). */
    final int[] values = new int[22];
    boolean sensorEnabled;
    /**
     * Starts empty, so saveSettings writes an empty third line before any load.
     */
    String filter = "";

    public int[] getValues() {
        return values;
    }

    public void setActive(int state) {
        // Stored as given, with no range check; 1 means on and 0 off.
        values[21] = state;
    }

    public boolean isSensorEnabled() {
        return sensorEnabled;
    }

    public void setSensorEnabled(boolean enabled) {
        sensorEnabled = enabled;
    }

    /** The image filter's name; empty in colour mode. */
    public String getFilter() {
        return filter;
    }
}

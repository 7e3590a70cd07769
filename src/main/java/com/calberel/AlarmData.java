package com.calberel;

/**
 * One scheduled alarm: the filter state, level and colour that AlarmReceiver applies.
 */
public final class AlarmData {
    private final int alarmId;
    private final int mode;
    private final int level;
    private final int[] color;

    AlarmData(int alarmId, int mode, int level, int[] color) {
        this.alarmId = alarmId;
        this.mode = mode;
        this.level = level;
        // The array is kept as passed and getColor hands out the same one, so writes to it change
        // this alarm.
        this.color = color;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public int getMode() {
        return mode;
    }

    public int getLevel() {
        return level;
    }

    /** The filter colour as red, green and blue. */
    public int[] getColor() {
        return color;
    }
}

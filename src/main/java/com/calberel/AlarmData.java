package com.calberel;

/**
 * One scheduled alarm: the filter state, level and colour that AlarmReceiver applies.
 */
public final class AlarmData {
    private final int alarmId;
    private final int mode;
    private final int volume;
    private final int[] weekdays;

    AlarmData(int alarmId, int mode, int volume, int[] weekdays) {
        this.alarmId = alarmId;
        this.mode = mode;
        this.volume = volume;
        this.weekdays = weekdays;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public int getMode() {
        return mode;
    }

    public int getVolume() {
        return volume;
    }

    /** The filter colour as red, green and blue. */
    public int[] getWeekdays() {
        return weekdays;
    }
}

package com.calberel;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Applies the settings of a scheduled alarm in bluelight1 when it fires.
 */
public final class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int alarmId;
		com.calberel.Companion companion = bluelight1.companion;
		// Stored data is loaded before the action is checked, so it is loaded even for other
		// actions.
		companion.loadAllData(context);

		if ("com.calberel.gogogo".equals(action)) {
			// A missing extra gives -1, which the range check of 0 to 39 rejects.
			alarmId = intent.getIntExtra("requestCode", -1);
			if ((alarmId >= 0) && (alarmId < 40)) {
				int size = companion.getAlarmDataList().size();
				// Only the first alarm with a matching id is applied, because the loop breaks at
				// the end of the match.
				for (int i = 0; i < size; i++) {
					if (companion.getAlarmDataList().get(i).getAlarmId() == alarmId) {
						// Copy the matching AlarmData settings into the main settings object
						// (21: alarm mode, 20: level, 17-19: red, green, blue)
						companion.getSettings().getValues()[21] =
								companion.getAlarmDataList().get(i).getMode();
						if (companion.getAlarmDataList().get(i).getMode() > 0) {
							// The level is only taken over when the alarm mode is not off
							companion.getSettings().getValues()[20] =
									companion.getAlarmDataList().get(i).getLevel();
						}
						companion.getSettings().getValues()[17] =
								companion.getAlarmDataList().get(i).getColor()[0];
						companion.getSettings().getValues()[18] =
								companion.getAlarmDataList().get(i).getColor()[1];
						companion.getSettings().getValues()[19] =
								companion.getAlarmDataList().get(i).getColor()[2];
						// Slot 20 keeps its previous value when the mode is 0, so the level may
						// come from earlier settings.
						companion.setFilterLevel(companion.getSettings().getValues()[20]);
						// Slots 17 to 19 are read after they have been overwritten above.
						companion.getFilterRGB()[0] = companion.getSettings().getValues()[17];
						companion.getFilterRGB()[1] = companion.getSettings().getValues()[18];
						companion.getFilterRGB()[2] = companion.getSettings().getValues()[19];
						companion.setSecondaryFlag(true);

						// The filter is only drawn when overlays are permitted
						if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.canDrawOverlays(context)) {
							companion.applyFilter(context);
						}
						// Settings are saved even when the filter was not applied.
						companion.saveSettings(context.getFilesDir().toString());

						// Update the widget
						Intent updateIntent = new Intent(context, ClockWidgetProvider.class);
						updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						// The update is sent to every ClockWidgetProvider instance. If there are
						// none, the array is empty.
						int[] widgetIds = AppWidgetManager.getInstance(context)
								.getAppWidgetIds(new ComponentName(context, ClockWidgetProvider.class));
						updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
						ClockWidgetProvider.launcher.setNeedsRefresh(true);
						context.sendBroadcast(updateIntent);
						break;
					}
				}
			}
		}
	}
}

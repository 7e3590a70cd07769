/*
 * Decides at boot whether the filter service should run, using the same rule as
 * ClockWidgetProvider.applyServiceState. It loads all stored data, stops the service when
 * values[21] is 0 and the sensor option is off, and starts it otherwise.
 */
package com.calberel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DeviceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {
            com.calberel.Companion app = bluelight1.companion;
            app.loadAllData(context);
            if (app.getSettings().getValues()[21] == 0) {
                if (!app.getSettings().isSensorEnabled()) {
                    ClockWidgetProvider.launcher.stopService(context);
                    return;
                }
            }

            ClockWidgetProvider.launcher.startService(context);
        }

    }
}

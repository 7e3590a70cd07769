/*
 * Follows screen-off and screen-on broadcasts. Screen off clears the provider's enabled flag,
 * notifies the overlay controller and unregisters its sensor listener. Screen on sets the flag,
 * notifies the controller and, when the sensor option is on, registers the accelerometer listener
 * again.
 */
package com.calberel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public final class OnLock_BroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            int hash = action.hashCode();
            // The hash comparison only narrows the branch; each action must still match through
            // equals before anything runs.
            if (hash != -2128145023) {
                if (hash == -1454123155 && action.equals(Intent.ACTION_SCREEN_ON)) {
                    ClockWidgetProvider.launcher.setEnabled(true);
                    AlwaysOnTopService.AlwaysOnTopController controller = AlwaysOnTopService.controller;
                    controller.onScreenOn();
                    if (bluelight1.companion.getSettings().isSensorEnabled()) {
                        // Unregistering first keeps the listener from being registered twice if it
                        // was still attached.
                        controller.getSensorManager().unregisterListener(controller.getSensorListener());
                        controller.getSensorManager().registerListener(controller.getSensorListener(), controller.getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
                    }
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                ClockWidgetProvider.launcher.setEnabled(false);
                AlwaysOnTopService.AlwaysOnTopController controller = AlwaysOnTopService.controller;
                controller.onScreenOff();
                controller.getSensorManager().unregisterListener(controller.getSensorListener());
            }
        }

    }
}

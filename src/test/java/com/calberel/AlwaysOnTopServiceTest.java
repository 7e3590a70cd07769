/*
 * Starts AlwaysOnTopService under Robolectric with state written through AppTestBase. It checks
 * the window-manager overlay, the foreground notification, shake toggling through a shadow
 * accelerometer, the screen-off and screen-on receivers, and the permission ticker. Each test
 * keeps its ServiceController in a field so @After can destroy the service, and it reaches the
 * sensor manager and listener through the static AlwaysOnTopService.controller.
 */
package com.calberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

public class AlwaysOnTopServiceTest extends AppTestBase {
    private ServiceController<AlwaysOnTopService> service;

    /**
     * "isend" false asks the service to run. The controller is kept so that stop() can destroy it
     * after the test.
     */
    private AlwaysOnTopService start() {
        service = Robolectric.buildService(AlwaysOnTopService.class, new Intent().putExtra("isend", false))
                .create().startCommand(0, 1);
        return service.get();
    }

    /**
     * Destroying the service between tests takes down the overlay and sensor registrations it left
     * behind.
     */
    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Views the service has added through the window manager; an empty list means no overlay is
     * shown.
     */
    private List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    @Test
    public void startDrawsTheOverlayAndPostsTheHourNotification() {
        save(1, 128, 255, 100, 0, false);
        AlwaysOnTopService running = start();

        Notification notification = shadowOf(running).getLastForegroundNotification();
        // Calendar.HOUR runs from 0 to 11, and 0 maps to icon h12. At 13:05, for example, HOUR is
        // 1 and the expected drawable is "h1".
        int hour = Calendar.getInstance().get(Calendar.HOUR);
        int icon = app.getResources().getIdentifier("h" + (hour == 0 ? 12 : hour), "drawable", app.getPackageName());
        assertEquals(icon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        ImageView overlay = (ImageView) overlays().get(0);
        // The expected colour is the level 128 used as alpha over the saved red, green and blue.
        assertEquals(Color.argb(128, 255, 100, 0), ((ColorDrawable) overlay.getBackground()).getColor());

        // A second start command with "isend" true is expected to make the service stop itself.
        service.withIntent(new Intent().putExtra("isend", true)).startCommand(0, 2);
        assertTrue(shadowOf(running).isStoppedBySelf());
    }

    @Test
    public void aNamedFilterShowsOkfilterAtTheLevel() throws IOException {
        // Puts a 4x4 PNG named okfilter.png in the files dir for the service to load.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "okfilter.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileWriter settings = new FileWriter(new File(app.getFilesDir(), "settings.txt"))) {
            // The file is written by hand because save() would write the filter name held in
            // memory, which is empty after the reset. Here slot 20 is 90, slot 21 is 1, shake is
            // off and the filter is "warm".
            settings.write("0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 90 1\nfalse\nwarm\n");
        }
        // Reload so the in-memory state matches the hand-written file before the service reads it.
        state.loadAllData(app);
        start();

        ImageView overlay = (ImageView) overlays().get(0);
        // In named-filter mode the level is expected as the image alpha, not as a background
        // colour.
        assertEquals(90, overlay.getImageAlpha());
        assertTrue(overlay.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void shakeFlipsTheFilterOncePerThirdOfASecond() throws InterruptedException {
        save(1, 50, 255, 0, 0, true);
        // Registers an accelerometer with the shadow sensor manager so the service finds one when
        // it starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        start();
        ShadowSensorManager sensors = shadowOf(AlwaysOnTopService.controller.getSensorManager());
        // A reading of 25 on the x axis, which the test treats as a shake.
        SensorEvent shake = SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {25f, 0f, 0f}).build();

        sensors.sendSensorEventToListeners(shake);
        // The first shake switches the filter off, so slot 21 becomes 0 and the overlay is
        // removed.
        assertEquals(0, state.getSettings().getValues()[21]);
        assertTrue(overlays().isEmpty());
        sensors.sendSensorEventToListeners(shake);
        // A second shake straight after is expected to be ignored; if it counted, slot 21 would be
        // back at 1.
        assertEquals(0, state.getSettings().getValues()[21]);

        // 400 ms is longer than a third of a second (about 333 ms), so the next shake is expected
        // to count.
        Thread.sleep(400);
        sensors.sendSensorEventToListeners(shake);
        assertEquals(1, state.getSettings().getValues()[21]);
        assertEquals(1, overlays().size());
    }

    @Test
    public void screenOffOrDestroyTakesOverlayAndSensorDownAndScreenOnPutsThemBack() {
        save(1, 80, 0, 0, 255, true);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        start();
        ShadowSensorManager sensors = shadowOf(AlwaysOnTopService.controller.getSensorManager());
        SensorEventListener listener = AlwaysOnTopService.controller.getSensorListener();

        // The broadcast is only delivered once the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(overlays().isEmpty());
        assertFalse(sensors.hasListener(listener));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(1, overlays().size());
        assertTrue(sensors.hasListener(listener));

        // The field is cleared so @After does not destroy the service a second time.
        service.destroy();
        service = null;
        assertFalse(sensors.hasListener(listener));
    }

    @Test
    public void grantedPermissionReopensTheActivityAndStopsTheTicker() {
        // Starts without overlay permission, then sends "bPermission" so the service waits for it
        // to be granted.
        ShadowSettings.setCanDrawOverlays(false);
        start();
        service.withIntent(new Intent().putExtra("bPermission", true)).startCommand(0, 2);

        ShadowSettings.setCanDrawOverlays(true);
        // Runs 200 ms of main-looper time so the ticker can see the granted permission.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(bluelight1.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Duration.ZERO means the main looper has no task left, so the ticker is expected to have
        // stopped rescheduling itself.
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
    }
}

/*
 * Drives a home-screen widget with two tap targets: the bg1 area switches the filter service on or
 * off, and mybutton opens the bluelight1 activity. onUpdate keeps a static list of widget ids in
 * step with the ids the AppWidgetManager reports, reloads alarms and settings when that list
 * changed or a minute has passed, then redraws each widget through updateWidget. Taps come back to
 * onReceive as broadcasts whose action carries the widget id. State is kept in static fields
 * because each broadcast can be handled by a new provider instance.
 */
package com.calberel;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public final class ClockWidgetProvider extends AppWidgetProvider {
    /**
     * Cleared on screen off and set on screen on by OnLock_BroadcastReceiver through
     * ServiceLauncher.setEnabled.
     */
    private static boolean enabled = true;
    public static final ClockWidgetProvider.ServiceLauncher launcher = new ClockWidgetProvider.ServiceLauncher();
    private Intent lastIntent;
    private Context lastContext;
    /**
     * Wall-clock milliseconds of the last forced reload, compared against 60000 ms in onUpdate.
     */
    private static long lastUpdateTime;
    /**
     * When true, the next onUpdate rebuilds knownWidgetIds and reloads alarms and settings before
     * redrawing. It starts true, so the first update after the process starts loads data.
     */
    private static boolean needsRefresh = true;
    /**
     * Re-entry guard for onUpdate; it is released on both the normal path and the load-failure
     * path.
     */
    private static boolean updating;
    /**
     * Null until the first onUpdate creates it; the id helpers below are only called from onUpdate
     * after that point.
     */
    private static ArrayList<Integer> knownWidgetIds;

    /**
     * Returns true only when the id was not tracked yet, so an id repeated in the same array marks
     * no extra change.
     */
    private final boolean trackWidget(int widgetId) {
        if (this.containsWidgetId(widgetId)) {
            return false;
        } else {
            knownWidgetIds.add(widgetId);
            return true;
        }
    }

    /**
     * Handles a tap on bg1. A values[21] of 1 is read as on and switched off; any other value
     * switches on. restoreFilter runs on the controller before the settings are read.
     */
    private final void handleToggle(Context context, Intent intent) {
        AlwaysOnTopService.AlwaysOnTopController controller = AlwaysOnTopService.controller;
        controller.restoreFilter();
        com.calberel.Companion app = bluelight1.companion;
        int state = app.getSettings().getValues()[21];
        if (state == 1) {
            app.getSettings().setActive(0);
            this.applyServiceState(context);
        } else {
            app.getSettings().setActive(1);
            // When the filter level is 10 or less, it is raised to 100 and stored in values[20].
            if (app.getFilterLevel() <= 10) {
                app.setFilterLevel(100);
                app.getSettings().getValues()[20] = app.getFilterLevel();
            }

            // From Android 6.0 on, overlay drawing needs a runtime grant. Without it the activity
            // opens with Uniqid "Permission" and the controller is not unpaused, although the
            // active setting is already 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                Intent activityIntent = new Intent();
                activityIntent.setClass(context, bluelight1.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityIntent.putExtra("Uniqid", "Permission");
                Bundle extras = intent.getExtras();
                activityIntent.putExtra("appWidgetIds", extras.getIntArray("appWidgetIds"));
                context.startActivity(activityIntent);
            } else {
                controller.setPaused(false);
                this.applyServiceState(context);
            }
        }

        // Every widget is redrawn whichever branch ran, so the bg1 image follows the new state.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, ClockWidgetProvider.class));
        int i = 0;

        for (int count = ids.length; i < count; ++i) {
            int widgetId = ids[i];
            this.updateWidget(context, manager, widgetId, ids);
        }

    }

    /**
     * Linear scan; null entries are skipped rather than unboxed.
     */
    private final boolean containsWidgetId(int widgetId) {
        int i = 0;
        boolean found = false;

        for (int size = knownWidgetIds.size(); i < size; ++i) {
            Integer knownId = knownWidgetIds.get(i);
            if (knownId != null && knownId == widgetId) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Stops the service only when values[21] is 0 and the sensor option is off; every other
     * combination starts it. The overlay is refreshed on both paths.
     */
    static void applyServiceState(Context context) {
        com.calberel.Companion app = bluelight1.companion;
        if (app.getSettings().getValues()[21] == 0) {
            if (!app.getSettings().isSensorEnabled()) {
                launcher.stopService(context);
                AlwaysOnTopService.controller.refreshOverlay();
                return;
            }
        }

        launcher.startService(context);
        AlwaysOnTopService.controller.refreshOverlay();
    }

    private final boolean removeWidgetId(int widgetId) {
        int i = 0;
        boolean removed = false;

        for (int size = knownWidgetIds.size(); i < size; ++i) {
            Integer knownId = knownWidgetIds.get(i);
            if (knownId != null && knownId == widgetId) {
                removed = true;
                // get(i) returns an Integer, so this calls remove(Object) and drops the first
                // equal element rather than treating the id as an index.
                knownWidgetIds.remove(knownWidgetIds.get(i));
                break;
            }
        }

        return removed;
    }

    /**
     * Collects stale ids first and removes them afterwards, so the index loop over knownWidgetIds
     * never sees the list shrink. Example: known [3, 5, 7] and current [3, 7] give stale [5],
     * which is removed, and the method returns true.
     */
    private final boolean removeMissingWidgets(int[] currentIds) {
        boolean removed = false;
        ArrayList<Integer> staleIds = new ArrayList<>();
        int i = 0;

        for (int size = knownWidgetIds.size(); i < size; ++i) {
            boolean found = false;
            int count = currentIds.length;

            for (int j = 0; j < count; ++j) {
                int currentId = currentIds[j];
                Integer knownId = knownWidgetIds.get(i);
                if (knownId != null && knownId == currentId) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                staleIds.add(knownWidgetIds.get(i));
            }
        }

        int j = 0;

        for (int size = staleIds.size(); j < size; ++j) {
            int id = staleIds.get(j);
            if (this.removeWidgetId(id)) {
                removed = true;
            }
        }

        return removed;
    }

    public static final boolean isEnabled() {
        return enabled;
    }

    public static final void setNeedsRefresh(boolean value) {
        needsRefresh = value;
    }

    public static final void setEnabled(boolean value) {
        enabled = value;
    }

    private final PendingIntent createButtonIntent(Context context, int viewId, int widgetId, int[] widgetIds, boolean isButton) {
        Intent intent = new Intent(context, ClockWidgetProvider.class);
        // The widget id is carried in the action so each widget gets its own PendingIntent
        intent.setAction("okopenthedoor" + widgetId);
        intent.putExtra("viewId", viewId);
        intent.putExtra("appWidgetIds", widgetIds);
        intent.putExtra("bButton", isButton);
        // The request code is the view id, which keeps the two targets of one widget apart.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent with the current id
        // array.
        return PendingIntent.getBroadcast(context, viewId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private final void updateWidget(Context context, AppWidgetManager manager, int widgetId, int[] widgetIds) {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.hellowidget_layout);
            AlwaysOnTopService.controller.restoreFilter();
            com.calberel.Companion app = bluelight1.companion;
            // Example: 200 + 200 + 200 = 600, which is above 576, so imgbtn_states is used. 192
            // each gives exactly 576, which is not above it, so imgbtn_states1 is used.
            if (app.getSettings().getValues()[1] + app.getSettings().getValues()[2] + app.getSettings().getValues()[3] > 576) {
                views.setInt(R.id.mybutton, "setBackgroundResource", R.drawable.imgbtn_states);
            } else {
                views.setInt(R.id.mybutton, "setBackgroundResource", R.drawable.imgbtn_states1);
            }

            // bg1 shows ic_launcher1 while values[21] is 0 and ic_launcher2 otherwise.
            if (app.getSettings().getValues()[21] == 0) {
                views.setInt(R.id.bg1, "setBackgroundResource", R.drawable.ic_launcher1);
            } else {
                views.setInt(R.id.bg1, "setBackgroundResource", R.drawable.ic_launcher2);
            }

            views.setOnClickPendingIntent(R.id.bg1, this.createButtonIntent(context, R.id.bg1, widgetId, widgetIds, false));
            views.setOnClickPendingIntent(R.id.mybutton, this.createButtonIntent(context, R.id.mybutton, widgetId, widgetIds, true));
            manager.updateAppWidget(widgetId, views);
        } catch (Exception e) {
            e.printStackTrace();
            needsRefresh = true;
        }

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate and the other callbacks, so
        // those two actions need no more handling here.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            return;
        }

        if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            return;
        }

        // Tap broadcasts built by createButtonIntent. bButton true came from mybutton and opens
        // the activity; false came from bg1 and toggles the filter.
        if (action.startsWith("okopenthedoor")) {
            Bundle extras = intent.getExtras();
            if (extras.getBoolean("bButton")) {
                // Strip the "okopenthedoor" prefix to get the widget id
                String idText = action.substring(13);
                // Example: the action "okopenthedoor42" gives 42. A suffix that is not a number
                // makes parseInt throw.
                int widgetId = Integer.parseInt(idText);
                Intent activityIntent = new Intent();
                activityIntent.setClass(context, bluelight1.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityIntent.putExtra("Uniqid", "ClickWidget");
                activityIntent.putExtra("appWidgetId", widgetId);
                activityIntent.putExtra("appWidgetIds", extras.getIntArray("appWidgetIds"));
                activityIntent.putExtra("bButton", extras.getBoolean("bButton"));
                context.startActivity(activityIntent);
            } else {
                this.lastIntent = intent;
                this.lastContext = context;
                this.handleToggle(context, intent);
            }
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (!updating) {
            updating = true;
            long now = System.currentTimeMillis();
            // Force a full reload at most once a minute
            if (now - lastUpdateTime > 60000L) {
                lastUpdateTime = now;
                needsRefresh = true;
            }

            // A freshly created list makes every current id count as new below, which sets
            // needsRefresh and leads to a reload.
            if (knownWidgetIds == null || needsRefresh) {
                knownWidgetIds = new ArrayList<>();
            }

            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, ClockWidgetProvider.class));
            // Widgets that are no longer reported drop out of the list and force a reload.
            boolean removed = this.removeMissingWidgets(ids);
            if (removed) {
                needsRefresh = true;
            }

            int i = 0;

            for (int count = ids.length; i < count; ++i) {
                int widgetId = ids[i];
                if (this.trackWidget(widgetId)) {
                    needsRefresh = true;
                }
            }

            if (needsRefresh) {
                try {
                    com.calberel.Companion app = bluelight1.companion;
                    app.loadAlarms(context);
                    app.loadSettings(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    needsRefresh = true;
                    updating = false;
                    return;
                }
            }

            // Cleared before the redraw, so a redraw that fails can set it again for the next update.
            needsRefresh = false;
            i = 0;

            for (int count = ids.length; i < count; ++i) {
                int widgetId = ids[i];
                this.updateWidget(context, appWidgetManager, widgetId, ids);
            }

            updating = false;
        }

    }

    /**
     * Sends commands to AlwaysOnTopService. Start and stop both use a foreground-service start and
     * differ only in the "isend" extra. The static methods below forward to the provider's flags.
     */
    public static final class ServiceLauncher {
        private ServiceLauncher() {
        }

        public final void stopService(Context context) {
            Intent intent = new Intent(context, AlwaysOnTopService.class);
            intent.putExtra("isend", true);
            if (context != null) {
                ContextCompat.startForegroundService(context, intent);
            }

        }

        public final void startService(Context context) {
            Intent intent = new Intent(context, AlwaysOnTopService.class);
            intent.putExtra("isend", false);
            if (context != null) {
                ContextCompat.startForegroundService(context, intent);
            }

        }

        /**
         * Sends the extra "bPermission" set to true to the service.
         */
        public final void requestPermission(Context context, boolean granted) {
            Intent intent = new Intent(context, AlwaysOnTopService.class);
            intent.putExtra("bPermission", true);
            ContextCompat.startForegroundService(context, intent);
        }

        public final boolean isEnabled() {
            return ClockWidgetProvider.isEnabled();
        }

        public final void setNeedsRefresh(boolean value) {
            ClockWidgetProvider.setNeedsRefresh(value);
        }

        public final void setEnabled(boolean value) {
            ClockWidgetProvider.setEnabled(value);
        }
    }
}

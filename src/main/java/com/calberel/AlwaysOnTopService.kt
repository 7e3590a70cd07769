/*
 * Keeps a full-screen, non-touchable ImageView drawn over other apps and tints it with either a
 * colour or an image, using bluelight1.filterLevel as the alpha. All state sits in the companion
 * object, so the activity, the screen receiver, the shake listener and the ticker all call the
 * same refreshOverlay, removeOverlay, registerSensor and notification functions. onCreate stores
 * appContext, registers the screen receiver, creates the Handler, draws the overlay and registers
 * the accelerometer. onStartCommand then posts the foreground notification and starts a 200 ms
 * ticker. Most companion functions do nothing until appContext is set, and the ticker only repeats
 * once handler exists.
 */
package com.calberel

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.view.WindowManager
import android.widget.ImageView

import androidx.core.app.NotificationCompat

import java.io.File
import java.util.Calendar

import kotlin.math.sqrt

/**
 * A started, foreground-only service; onBind returns null, so it cannot be bound.
 */
class AlwaysOnTopService : Service() {

    /**
     * Kept so the receiver can be unregistered later; null means none is registered. Both onCreate
     * and onStartCommand replace it, unregistering any previous one first.
     */
    private var screenReceiver: BroadcastReceiver? = null

    companion object AlwaysOnTopController {
        /**
         * Exposes the companion to Java callers as a static field named controller.
         */
        @JvmField
        val controller: AlwaysOnTopController = this

        @SuppressLint("StaticFieldLeak")
        private var overlayView: ImageView? = null
        /**
         * refreshOverlay reads this flag; when it is false and settings entry 21 is 0, the overlay
         * is removed instead of drawn.
         */
        var running = false
        private var active = false
        /**
         * Set to the wall-clock time on every tick that runs with a non-null appContext.
         */
        var lastUpdateTime: Long = 0
        @SuppressLint("StaticFieldLeak")
        var appContext: Context? = null
        private var handler: Handler? = null
        /**
         * A single shared instance that the ticker overwrites with the current time on each tick,
         * rather than allocating a new Calendar.
         */
        val calendar: Calendar = Calendar.getInstance()
        /**
         * The ticker compares this with deniedCount. A difference means a denied overlay
         * permission has not yet been followed up, and the ticker copies deniedCount here once it
         * has acted.
         */
        var syncedCount = 0
        var deniedCount = 0
        var notificationManager: NotificationManager? = null
        private var notification: android.app.Notification? = null
        /**
         * Starts at -1, which no Calendar.HOUR value (0–11) can equal, so the first tick always
         * posts the hour notification.
         */
        private var lastHour = -1

        // shake strength needed to toggle the filter
        private const val SHAKE_THRESHOLD_GRAVITY = 12
        /**
         * Minimum gap in milliseconds between two accepted shakes.
         */
        private const val SHAKE_THRESHOLD_TIME = 333
        /**
         * A decaying sum of magnitude rises. Each event multiplies it by 0.9 and adds the newest
         * delta, so small jolts fade while a quick run of large ones builds up.
         */
        private var shakeLevel: Float = 0f

        private var previousMagnitude = 0.0f
        private var magnitude = 0.0f
        private var lastShakeTime = 0L

        lateinit var sensorManager: SensorManager


        /**
         * Registered by registerSensor for the accelerometer. Each reading feeds the shake
         * accumulator, and a shake past the threshold flips the filter between its two settings
         * states.
         */
        val sensorListener = object : SensorEventListener {
            override fun onSensorChanged(se: SensorEvent) {
                if (!ClockWidgetProvider.isEnabled()) {
                    return
                }

                // shake detection
                val x = se.values[0]
                val y = se.values[1]
                val z = se.values[2]


                previousMagnitude = magnitude
                // Length of the acceleration vector in m/s². A phone lying still reads close to
                // 9.81, whichever way it is turned.
                magnitude = sqrt((x * x + y * y + z * z).toDouble()).toFloat()

                val delta = magnitude - previousMagnitude
                // Example: at rest shakeLevel is 0. A jolt to 25 gives a delta of about 15.2, so
                // shakeLevel becomes 15.2, which is above 12 and triggers. Steady deltas of 5 give
                // 5, 9.5 and then 13.55, so they trigger on the third reading.
                shakeLevel = shakeLevel * 0.9f + delta
                if (shakeLevel > SHAKE_THRESHOLD_GRAVITY) {
                    if (System.currentTimeMillis() - lastShakeTime < SHAKE_THRESHOLD_TIME) {
                        // Within 333 ms of the last accepted shake this returns without resetting
                        // shakeLevel, so a level that is still high can trigger on the first event
                        // after the gap.
                        return
                    }
                    lastShakeTime = System.currentTimeMillis()
                    shakeLevel = 0f
                    // Resets both magnitudes to resting gravity. Without this, the next delta
                    // would be measured from the shake's peak and would be strongly negative.
                    magnitude = SensorManager.GRAVITY_EARTH
                    previousMagnitude = SensorManager.GRAVITY_EARTH
                    // Makes sure bluelight1's settings are loaded before they are read and changed
                    // below.
                    restoreFilter()
                    with(bluelight1) {

                        // Entry 21 picks the branch. When it is 1, the filter is set to 0 with
                        // progress 0. Otherwise it is set to 1, and a level of 10 or lower is
                        // first raised to 100 so the overlay becomes visible.
                        if (settings.getValues()[21] == 1) {
                            settingsControl?.setIcon(5, 0)
                            brightnessBar?.progress = 0
                            settings.setActive(0)
                        } else {
                            // options[20] is written after setFilterLevel(100) has run, so it
                            // stores filterLevel as it is at that point.
                            if (filterLevel <= 10) {
                                setFilterLevel(100)
                                settings.getValues()[20] = filterLevel
                            }
                            settingsControl?.setIcon(6, 0)
                            brightnessBar?.progress = filterLevel
                            settings.setActive(1)
                        }
                    }
                    // After the settings change, the overlay is redrawn so the new state shows at
                    // once.
                    bluelight1.setSecondaryFlag(true)
                    refreshOverlay()
                }
            }

            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
        }

        /**
         * Polls every 200 ms on the handler's thread. It watches for a newly granted overlay
         * permission and updates the notification icon when the 12-hour clock value changes.
         */
        private val tickRunnable: Runnable = object : Runnable {
            @SuppressLint("NewApi")
            override fun run() {
                var stopped = false
                try {
                    if (appContext != null) {
                        // reopen the activity once the overlay permission has been granted
                        if (syncedCount != deniedCount) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Below M the permission is not checked, so the counts are simply
                                // synced. From M onwards, the activity is reopened only once
                                // drawing over other apps is allowed, and the ticker then stops
                                // for good. That stopTicker call also cancels all of this app's
                                // notifications.
                                if (Settings.canDrawOverlays(appContext!!)) {
                                    val i: Intent = Intent()
                                    i.setClass(appContext!!, bluelight1::class.java)
                                    i.addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    )
                                    appContext!!.startActivity(i)
                                    syncedCount = deniedCount
                                    stopTicker()
                                    stopped = true
                                }
                            } else {
                                syncedCount = deniedCount

                            }
                        }
                        lastUpdateTime = System.currentTimeMillis()
                        calendar.timeInMillis = lastUpdateTime

                        // Calendar.HOUR is the 12-hour field, from 0 to 11. At 14:05 it is 2, and
                        // at 12:30 or 00:30 it is 0.
                        val hours = calendar[Calendar.HOUR]

                        if (hours != lastHour) {
                            lastHour = hours
                            // Uses id -2, the same id startForegroundNotification gives to
                            // startForeground, so the running notification is replaced with one
                            // showing the new hour icon.
                            appContext?.let { showNotification(it, -2) }
                        }
                    }
                } finally {
                    // This is in finally so the 200 ms tick is scheduled again even when the body
                    // throws, unless the body stopped the ticker. If handler is null, nothing is
                    // scheduled.
                    if (!stopped) handler?.postDelayed(this, 200)
                }
            }
        }

        fun setPaused(paused: Boolean) {
            active = !paused
        }

        fun onScreenOn() {
            refreshOverlay()
        }

        fun onScreenOff() {
            removeOverlay()
        }

        /**
         * Loads bluelight1's settings once, through loadSettings with the stored context, and
         * marks the filter active. If the settings are already loaded or no context exists, it
         * returns without doing anything.
         */
        fun restoreFilter() {
            with(bluelight1) {
                // When the settings are already loaded, they are not read again.
                if (isSettingsLoaded) {
                    return
                }

                if (appContext == null) {
                    return
                }

                appContext?.let { loadSettings(it) }
                active = true
            }
        }

        /**
         * The view is removed through the same context's WindowManager that added it. Setting the
         * field to null lets refreshOverlay create and add a fresh view next time.
         */
        private fun removeOverlay() {
            if (overlayView != null) {
                val wm = appContext!!.getSystemService(WINDOW_SERVICE) as WindowManager
                wm.removeView(overlayView)
                overlayView = null
            }
        }

        /**
         * Draws the filter into the existing overlay view and does nothing if the view has not
         * been created. Any exception is printed and the view is left as it is.
         */
        private fun applyFilter(context: Context) {
            if (overlayView == null) {
                return
            }

            try {
                with(bluelight1) {
                    // Clears both the background and the image first, so switching between image
                    // mode and colour mode leaves nothing of the previous mode behind.
                    overlayView!!.setBackgroundColor(Color.argb(0, 0, 0, 0))
                    overlayView!!.setImageResource(android.R.color.transparent)

                    if (settings.getFilter().isNotEmpty()) {
                        val path = File(context.filesDir.toString(), "okfilter.png")
                        // If okfilter.png is missing from filesDir, the view stays fully
                        // transparent even though an image filter is set.
                        if (path.exists()) {
                            val myBitmap = BitmapFactory.decodeFile(path.absolutePath)
                            overlayView!!.setImageBitmap(myBitmap)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // filterLevel is used as the alpha, from 0 to 255. For example,
                                // 128 gives about half opacity.
                                overlayView!!.imageAlpha = filterLevel
                            }
                        }
                    } else {
                        // Colour mode: the alpha is filterLevel and the channels come from
                        // filterRGB. For example, a level of 100 with the colour (255, 120, 0)
                        // gives an orange tint at roughly 40 % opacity.
                        overlayView!!.setBackgroundColor(
                            Color.argb(
                                filterLevel,
                                bluelight1.filterRGB[0],
                                bluelight1.filterRGB[1],
                                bluelight1.filterRGB[2]
                            )
                        )

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Entry point for redrawing, used on screen-on, after a shake and from onCreate. It loads
         * settings, decides whether the overlay should exist, creates and adds it once, and then
         * re-tints it on every call.
         */
        fun refreshOverlay() {
            if (appContext == null) return

            active = true
            restoreFilter()

            if (!active) return

            if (!AlwaysOnTopService.running && bluelight1.settings.getValues()[21] == 0) {
                removeOverlay()
                return
            }

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without the overlay permission on M and later, nothing is added, because adding
                // the window would fail.
                if (!Settings.canDrawOverlays(appContext!!)) {
                    return
                }
            }

            if (AlwaysOnTopService.overlayView == null) {
                AlwaysOnTopService.overlayView = ImageView(appContext!!)

                // On O and later, TYPE_APPLICATION_OVERLAY is the overlay window type apps can
                // use. FLAG_NOT_TOUCHABLE lets every touch pass through to the apps underneath.
                // Older versions use TYPE_SYSTEM_OVERLAY instead.
                val params = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT
                    )
                } else {
                    WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT
                    )
                }
                val wm = appContext!!.getSystemService(WINDOW_SERVICE) as WindowManager
                wm.addView(AlwaysOnTopService.overlayView, params)
            }

            // Runs on every call, not only after creation, so changes to the level or colour reach
            // a view that is already showing.
            applyFilter(appContext!!)


        }

        /**
         * Sends an ACTION_APPWIDGET_UPDATE broadcast to ClockWidgetProvider, carrying the ids of
         * all its placed widgets.
         */
        fun updateClockWidget() {

            if (AlwaysOnTopService.appContext == null) {
                return
            }

            val intent = Intent(appContext, ClockWidgetProvider::class.java)

            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            intent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(AlwaysOnTopService.appContext).getAppWidgetIds(
                    ComponentName(appContext!!, ClockWidgetProvider::class.java)
                )
            )

            // The flag is set before the broadcast is sent, so it is already true when the
            // provider handles the update.
            ClockWidgetProvider.setNeedsRefresh(true)
            appContext!!.sendBroadcast(intent)
        }

        /**
         * Assigns the lateinit sensorManager, which onDestroy relies on. If appContext is null it
         * returns before that assignment.
         */
        fun registerSensor() {
            if (appContext == null) {
                return
            }

            sensorManager = appContext!!.getSystemService(SENSOR_SERVICE) as SensorManager

            // Resets the shake state to resting gravity, so the first reading after registering
            // produces a delta near zero.
            shakeLevel = 0f
            magnitude = SensorManager.GRAVITY_EARTH
            previousMagnitude = SensorManager.GRAVITY_EARTH

            with(bluelight1) {
                if (settings.isSensorEnabled()) {
                    // Unregistering first keeps the listener from being registered twice, because
                    // this runs from both onCreate and onStartCommand.
                    sensorManager.unregisterListener(sensorListener)
                    sensorManager.registerListener(
                        sensorListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL
                    )
                } else {
                    sensorManager.unregisterListener(sensorListener)
                }
            }
        }

        @SuppressLint("ObsoleteSdkInt")
        fun startForegroundNotification(context: Service) {
            with(AlwaysOnTopController) {

                notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    return
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel((-2).toString(), "Channel Name", NotificationManager.IMPORTANCE_LOW)
                    channel.setSound(null, null)
                    notificationManager!!.createNotificationChannel(channel)
                }
                val intent = Intent(context, bluelight1::class.java)
                intent.putExtra("addNotification", true)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val pending = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)

                // build notification
                val builder = NotificationCompat.Builder(context, (-2).toString())
                builder
                    .setContentIntent(pending)

                // The icon follows the 12-hour field. Hour 0 uses h12, so both noon and midnight
                // show 12, and hours 1 to 11 use h1 to h11.
                when (Calendar.getInstance()[Calendar.HOUR]) {
                    0 -> builder.setSmallIcon(R.drawable.h12)
                    1 -> builder.setSmallIcon(R.drawable.h1)
                    2 -> builder.setSmallIcon(R.drawable.h2)
                    3 -> builder.setSmallIcon(R.drawable.h3)
                    4 -> builder.setSmallIcon(R.drawable.h4)
                    5 -> builder.setSmallIcon(R.drawable.h5)
                    6 -> builder.setSmallIcon(R.drawable.h6)
                    7 -> builder.setSmallIcon(R.drawable.h7)
                    8 -> builder.setSmallIcon(R.drawable.h8)
                    9 -> builder.setSmallIcon(R.drawable.h9)
                    10 -> builder.setSmallIcon(R.drawable.h10)
                    11 -> builder.setSmallIcon(R.drawable.h11)
                }

                builder.setAutoCancel(true)
                builder.setOngoing(true)
                builder.setAutoCancel(false)
                builder.setPriority(NotificationCompat.PRIORITY_MIN)
                val notification = builder.build()
                // FLAG_ONGOING_EVENT and FLAG_NO_CLEAR keep the user from swiping away or clearing
                // the notification.
                notification.flags = (notification.flags or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR)
                context.startForeground((-2), notification)
            }
        }

        fun cancelNotification(context: Context) {
            if (notificationManager == null) {
                return
            }

            // cancelAll removes every notification this app has posted, including id -2.
            notificationManager!!.cancelAll()
        }

        /**
         * Removing pending callbacks first keeps a single chain of ticks. The first tick then runs
         * right away on the calling thread, and each tick schedules the next one.
         */
        fun startTicker() {
            stopTicker()
            tickRunnable.run()
        }

        /**
         * Any exception from removeCallbacks is swallowed, which covers the case where handler is
         * null. Because notifications are cancelled afterwards, appContext must be set.
         */
        fun stopTicker() {
            try {
                handler!!.removeCallbacks(tickRunnable)
            } catch (e: Exception) {
            }
            cancelNotification(appContext!!)
        }

        @SuppressLint("ObsoleteSdkInt")
        fun showNotification(context: Context, notificationId: Int) {
            try {
                if (notificationManager == null) {
                    return
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    return
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(notificationId.toString(), "Channel Name", NotificationManager.IMPORTANCE_LOW)
                    channel.setSound(null, null)
                    notificationManager!!.createNotificationChannel(channel)
                }
                val builder = NotificationCompat.Builder(context, notificationId.toString())
                val intent = Intent(context, bluelight1::class.java)
                intent.putExtra("addNotification", true)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val pending = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                builder.setContentIntent(pending)


                when (Calendar.getInstance()[Calendar.HOUR]) {
                    0 -> builder.setSmallIcon(R.drawable.h12)
                    1 -> builder.setSmallIcon(R.drawable.h1)
                    2 -> builder.setSmallIcon(R.drawable.h2)
                    3 -> builder.setSmallIcon(R.drawable.h3)
                    4 -> builder.setSmallIcon(R.drawable.h4)
                    5 -> builder.setSmallIcon(R.drawable.h5)
                    6 -> builder.setSmallIcon(R.drawable.h6)
                    7 -> builder.setSmallIcon(R.drawable.h7)
                    8 -> builder.setSmallIcon(R.drawable.h8)
                    9 -> builder.setSmallIcon(R.drawable.h9)
                    10 -> builder.setSmallIcon(R.drawable.h10)
                    11 -> builder.setSmallIcon(R.drawable.h11)
                }

                builder.setAutoCancel(true)
                builder.setOngoing(true)
                builder.setAutoCancel(false)
                builder.setPriority(NotificationCompat.PRIORITY_MIN)
                notification = builder.build()

                notification!!.flags = (notification!!.flags or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR)
                notificationManager!!.notify(notificationId, notification)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        with(AlwaysOnTopController) {
            // Stored first, because refreshOverlay, registerSensor and the ticker all do nothing
            // while appContext is null.
            appContext = this@AlwaysOnTopService


            // register receiver that handles screen on and screen off logic
            unregisterScreenReceiver()

            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            // OnLock_BroadcastReceiver receives screen on, screen off and time tick broadcasts.
            // The screen actions can only be received by a receiver registered at runtime, like
            // this one.
            filter.addAction(Intent.ACTION_TIME_TICK)

            screenReceiver = OnLock_BroadcastReceiver()
            registerReceiver(screenReceiver, filter)




            // Created in onCreate, on the main thread, so the handler posts ticks to the main
            // looper. Overlay view calls need that thread.
            handler = Handler()
            refreshOverlay()
            registerSensor()

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        with(AlwaysOnTopController) {

            // The receiver is unregistered before anything else, so no broadcast reaches it while
            // the ticker, overlay and shake listener are being torn down. onCreate set
            // sensorManager through registerSensor.
            unregisterScreenReceiver()
            stopTicker()
            removeOverlay()
            // With the listener removed, no shake can toggle the filter after the service is gone.
            sensorManager.unregisterListener(sensorListener)


        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun unregisterScreenReceiver() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver)
            screenReceiver = null
        }
    }

    @SuppressLint("NewApi")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        with(AlwaysOnTopController) {
            // Set before the cancel call, because cancelNotification returns early while
            // notificationManager is null.
            notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            cancelNotification(this@AlwaysOnTopService)
            startForegroundNotification(this@AlwaysOnTopService)
            startTicker()


            // START_STICKY restarts deliver a null intent. In that case the receiver is registered
            // again, this time for screen on, screen off and battery changed.
            if (intent == null) {
                // restarted by the system without an intent
                unregisterScreenReceiver()
                // register receiver that handles screen on and screen off logic
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_SCREEN_ON)
                filter.addAction(Intent.ACTION_SCREEN_OFF)
                filter.addAction(Intent.ACTION_BATTERY_CHANGED)

                screenReceiver = OnLock_BroadcastReceiver()
                registerReceiver(screenReceiver, filter)
            } else if (intent.extras != null) {
                if (intent.extras!!.getBoolean("isend", false)) {
                    // An "isend" extra of true removes the notification and stops the service, and
                    // onDestroy then tears everything down. Any other extras re-register the shake
                    // sensor.
                    stopForeground(true)
                    this@AlwaysOnTopService.stopSelf()
                } else {
                    registerSensor()
                }


                if (intent.extras!!.getBoolean("bPermission")) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(appContext!!)) {
                            // Each denied check raises deniedCount above syncedCount, and the
                            // ticker then waits for the permission to be granted.
                            deniedCount++
                        }
                    }
                }


            }



            // Asks the system to recreate the service after it is killed, which leads to the
            // null-intent branch above.
            return START_STICKY
        }
    }
}

/*
 * Runs the filter's control screen: a row tap turns the filter on or off, the seek bar sets its
 * level and the check box switches the sensor option. Each change is written into the shared
 * settings, saved under the app's files directory and then passed on to the overlay or the clock
 * widget. The companion object is itself a Companion, so bare names such as settings, filterLevel
 * and saveSettings resolve against it. onCreate stores the bar and the row in brightnessBar and
 * settingsControl, and onDestroy clears them. A row tap becomes a click through CYsLinearLayout's
 * touch listener.
 */
package com.calberel

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

class bluelight1 : Activity() {

    companion object : com.calberel.Companion() {
        @JvmField
        val companion: com.calberel.Companion = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        // Data is loaded before the views are read from filterLevel and settings, so the bar and
        // the icon start from the stored state.
        companion.loadAllData(this)
        val bar = findViewById<SeekBar>(R.id.brightness)!!
        val row = findViewById<CYsLinearLayout>(R.id.onoff)!!
        val shake = findViewById<CheckBox>(R.id.shake)!!
        brightnessBar = bar
        settingsControl = row
        bar.progress = filterLevel
        // A value of 1 at index 21 is read as "filter on" and shows icon 6; any other value shows
        // icon 5.
        row.setIcon(if (settings.getValues()[21] == 1) 6 else 5, 0)
        shake.isChecked = settings.isSensorEnabled()

        row.setOnClickListener { toggleFilter(row, bar) }
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                setFilterLevel(progress)
                // Index 20 holds the stored level. For example, dragging to 40 sets the level to
                // 40, stores 40, saves and refreshes the overlay.
                settings.getValues()[20] = progress
                saveSettings(filesDir.toString())
                AlwaysOnTopService.refreshOverlay()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
        shake.setOnCheckedChangeListener { _, checked ->
            settings.setSensorEnabled(checked)
            saveSettings(filesDir.toString())
            applyFilter(this)
        }

        // Launching the screen with the extra Uniqid set to "Permission" opens the overlay
        // permission page at once.
        if (intent.getStringExtra("Uniqid") == "Permission") {
            requestOverlayPermission()
        }
    }

    override fun onDestroy() {
        // Clearing these stops the shared fields from holding this activity's views once it is
        // destroyed.
        brightnessBar = null
        settingsControl = null
        super.onDestroy()
    }

    /** Flips the filter as the widget's background tap does. */
    private fun toggleFilter(row: CYsLinearLayout, bar: SeekBar) {
        // On API 23 or later without overlay permission, a tap only opens the permission page and
        // leaves the state unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            requestOverlayPermission()
            return
        }
        if (settings.getValues()[21] == 1) {
            settings.setActive(0)
            row.setIcon(5, 0)
        } else {
            settings.setActive(1)
            // Turning the filter on with a level of 10 or less raises it to 100 and moves the bar,
            // so a stored 5 becomes 100.
            if (filterLevel <= 10) {
                setFilterLevel(100)
                settings.getValues()[20] = filterLevel
                bar.progress = filterLevel
            }
            row.setIcon(6, 0)
        }
        // Saving comes after both branches, so applyFilter and the widget update see the new
        // state.
        saveSettings(filesDir.toString())
        applyFilter(this)
        AlwaysOnTopService.updateClockWidget()
    }

    private fun requestOverlayPermission() {
        startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        ClockWidgetProvider.launcher.requestPermission(this, false)
    }


    class DialogHost{
        object NoOpDialogClickListener2 : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {

            }
        }
    }
    object NoOpViewClickListener2: View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    class CYsLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
        init {
            // ChildTouchListener finds the row by casting v.tag, so the row must be its own tag
            // for that cast to succeed.
            tag = this
            setOnTouchListener(ChildTouchListener)
        }

        /** The rows linked to this one, which a touch here reaches too: none are linked. */
        fun getChildren(): List<CYsLinearLayout> = emptyList()

        /**
         * Every event is consumed so that the rest of the gesture keeps arriving, and a click
         * fires only on ACTION_UP.
         */
        fun onTouch(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                performClick()
            }
            return true
        }

        /** Shows the on image (6) or the off image (5) on the image child number child. */
        fun setIcon(icon: Int, child: Int) {
            (getChildAt(child) as ImageView).setImageResource(
                if (icon == 6) R.drawable.ic_launcher2 else R.drawable.ic_launcher1
            )
        }

        // Passes the touch on to every linked row first, then lets the tagged row handle it.
        object ChildTouchListener : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val tag: CYsLinearLayout = v.tag as CYsLinearLayout
                // A row that is not clickable returns false and leaves the touch unconsumed.
                if (!tag.isClickable()) {
                    return false
                }
                for (i in 0 until tag.getChildren().size) {
                    val view = tag.getChildren().get(i)
                    view.onTouch(event)
                }
                return tag.onTouch(event)
            }
        }

        object NoOpViewClickListener: View.OnClickListener {
            override fun onClick(v: View?) {
            }
        }
    }

    object NoOpCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
        }
    }

    object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }
}

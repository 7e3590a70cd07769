package com.calberel

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View

class bluelight1 {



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

    class CYsLinearLayout {
        // Passes the touch on to every linked row first, then lets the tagged row handle it.
        object ChildTouchListener : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // The view's tag must be a CYsLinearLayout; any other tag, or none, makes this
                // cast throw.
                val tag: CYsLinearLayout = v.tag as CYsLinearLayout
                if (!tag.isClickable()) {
                    // Returning false leaves the event unconsumed, so later handlers still see it.
                    return false
                }
                for (i in 0 until tag.getChildren().size) {
                    val view = tag.getChildren().get(i) as CYsLinearLayout
                    view.onTouch(event)
                }
                // Only the tagged row's result decides whether the event is consumed; the results
                // from linked rows are dropped.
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

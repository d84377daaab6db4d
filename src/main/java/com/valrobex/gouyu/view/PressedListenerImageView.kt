package com.valrobex.gouyu.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView that reports press (true, on ACTION_DOWN) and release (false, on ACTION_UP and
 * ACTION_CANCEL) to the listener set with setOnPressedListener.
 */
class PressedListenerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private var onPressedListener: ((view: View, isPress: Boolean) -> Unit)? = null

    fun setOnPressedListener(listener: (view: View, isPress: Boolean) -> Unit) {
        onPressedListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onPressedListener?.invoke(this, true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onPressedListener?.invoke(this, false)
        }
        super.onTouchEvent(event)
        // Always consume, so the view keeps receiving the gesture up to its UP or CANCEL.
        return true
    }
}

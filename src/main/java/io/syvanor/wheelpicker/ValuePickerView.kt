/*
 * A vertical RecyclerView wheel: padding lets the end rows reach the middle, a LinearSnapHelper
 * rests each scroll with one whole row there, and that row's index is reported.
 */
package io.syvanor.wheelpicker

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.syvanor.wheelpicker.compose.ComposeValuePickerAdapter

class ValuePickerView(context: Context) : RecyclerView(context) {

    interface OnValueSelectedListener {
        fun onValueSelected(view: ValuePickerView, index: Int)
    }

    open class OnScrollListener : RecyclerView.OnScrollListener() {
        open fun onScrollStateChanged(pickerView: ValuePickerView, newState: Int) {}

        final override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) =
            onScrollStateChanged(recyclerView as ValuePickerView, newState)
    }

    private val snapHelper = LinearSnapHelper()
    private var valueSelectedListener: OnValueSelectedListener? = null
    private val pickerAdapter get() = adapter as ComposeValuePickerAdapter<*>

    init {
        layoutManager = LinearLayoutManager(context)
        clipToPadding = false
        snapHelper.attachToRecyclerView(this)
    }

    fun setItemHeight(px: Int) {
        pickerAdapter.itemHeight = px
    }

    fun setCyclic(cyclic: Boolean) {
        pickerAdapter.isCyclic = cyclic
    }

    fun setOnValueSelectedListener(listener: OnValueSelectedListener) {
        valueSelectedListener = listener
    }

    // The offset counts from the top padding, which puts the row in the middle.
    fun scrollToIndex(index: Int) {
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(pickerAdapter.positionOf(index), 0)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val padding = (h - pickerAdapter.itemHeight) / 2
        setPadding(0, padding, 0, padding)
    }

    override fun onScrollStateChanged(state: Int) {
        val middle = snapHelper.findSnapView(layoutManager) ?: return
        // Not yet at rest while the snap helper still has to move the row to the middle.
        if (state == SCROLL_STATE_IDLE && snapHelper.calculateDistanceToFinalSnap(layoutManager!!, middle)!![1] == 0) {
            valueSelectedListener?.onValueSelected(this, pickerAdapter.indexOf(getChildLayoutPosition(middle)))
        }
    }
}

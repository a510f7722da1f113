/*
 * Robolectric tests drive a real ValuePicker through its view tree. show() composes the picker
 * into PickerActivity, and idle() runs the main looper until scrolling and snapping settle. drag()
 * sends slow touch gestures. middle() checks that one whole row is centred and returns its value
 * together with state.currentIndex.
 */
package io.syvanor.wheelpicker.compose

import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.children
import io.syvanor.wheelpicker.ValuePickerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class PickerActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ComposeView(this).apply { setContent { Box { content() } } })
    }

    companion object {
        /**
         * Static, so show() can set it before setup() and a recreated activity composes the same
         * picker again.
         */
        var content: @Composable () -> Unit = {}
    }
}

@RunWith(RobolectricTestRunner::class)
class ValuePickerTest {
    /**
     * State, so assigning a new list recomposes the picker with it.
     */
    private val values = mutableStateOf((0..9).toList())
    private lateinit var state: ValuePickerState<Int>
    /**
     * Gathers each value handed to the default state's selection callback.
     */
    private val selected = mutableListOf<Int>()
    private val activity = Robolectric.buildActivity(PickerActivity::class.java)
    private lateinit var picker: ValuePickerView
    private var decorated = false

    private fun show(
        isCyclic: Boolean = false,
        newState: @Composable () -> ValuePickerState<Int> = { rememberValuePickerState { selected += it } },
    ) {
        PickerActivity.content = {
            state = newState()
            ValuePicker(values.value, Modifier.height(240.dp), state, PaddingValues(10.dp), 48.dp, isCyclic, { decorated = true; it() }) {
                val row = LocalView.current
                SideEffect { row.tag = it }
            }
        }
        activity.setup()
        idle()
    }

    private fun idle() {
        // Five seconds of looper time lets any scroll and snap run to rest before the picker is
        // searched for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        fun View.find(): ValuePickerView? =
            this as? ValuePickerView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find() }
        // Searched anew on every call, because recreation replaces the view tree.
        picker = activity.get().window.decorView.find()!!
    }

    // The value drawn in the row across the middle, which stands there whole, and currentIndex.
    private fun middle(): List<Any?> {
        val row = picker.findChildViewUnder(0f, picker.height / 2f) as ViewGroup
        // With a 220 px wheel and 48 px rows, the middle row must start at (220 - 48) / 2 = 86.
        assertEquals((picker.height - row.height) / 2, row.top)
        return listOf(row.getChildAt(0).tag, state.currentIndex)
    }

    // A slow drag by rows of 48 px: down, two moves, up.
    private fun drag(rows: Float, events: IntRange = 0..3) {
        for (i in events) {
            // The finger goes down at y = 100, then moves to 100 + 24 × rows and 100 + 48 × rows,
            // where it is lifted. For -3.2 rows the wheel travels about 154 px upward. The 500 ms
            // gaps keep the gesture from flinging.
            val y = 100 + rows * 24 * minOf(i, 2)
            // The array holds the MotionEvent actions DOWN, MOVE, MOVE, UP.
            picker.dispatchTouchEvent(MotionEvent.obtain(0, i * 500L, intArrayOf(0, 2, 2, 1)[i], 0f, y, 0))
        }
        idle()
    }

    @Test
    fun showsValuesInRowsOfItemHeightInsideDecorationAndPadding() {
        show()
        // 240 dp less 10 dp of padding top and bottom leaves 220; the test's density maps dp to px
        // one for one.
        assertEquals(listOf(true, 220, 48, 48), listOf(decorated, picker.height, picker.getChildAt(0).height, picker.getChildAt(1).height))
        assertEquals(listOf(0, 0), middle())
    }

    @Test
    fun dragComesToRestOnOneRowAndSelectsIt() {
        show()
        values.value = (10..19).toList()
        drag(-3.2f)
        // The callback receives the value 13, not the index 3.
        assertEquals(listOf(13, 3, 13), middle() + selected)
    }

    @Test
    fun scrollIsInProgressOnlyWhileTheWheelMoves() {
        show()
        // Events 0..2 leave the finger down, so the wheel is still being dragged.
        drag(-1f, 0..2)
        assertEquals(true, state.isScrollInProgress)
        drag(-1f, 3..3)
        assertEquals(false, state.isScrollInProgress)
    }

    @Test
    fun cyclicWheelWrapsBothWays() {
        show(isCyclic = true)
        drag(1f)
        // Pulling down one row from index 0 wraps to 9. Pushing up two rows from 9 gives (9 + 2) %
        // 10 = 1.
        assertEquals(listOf(9, 9), middle())
        drag(-2f)
        assertEquals(listOf(1, 1), middle())
    }

    @Test
    fun opensAtInitialIndex() {
        show(newState = { rememberValuePickerState(initialIndex = 6) })
        assertEquals(listOf(6, 6), middle())
    }

    @Test
    fun keepsPickAcrossRecreation() {
        show()
        drag(-4f)
        activity.recreate()
        idle()
        assertEquals(listOf(4, 4), middle())
    }

    @Suppress("DEPRECATION")
    @Test
    fun deprecatedInitialValueOpensAtFirstIndex() {
        show(newState = { rememberValuePickerState(initialValue = 5) })
        // initialValue is not taken as an index, so the wheel opens at 0.
        assertEquals(listOf(0, 0), middle())
    }

    @Test
    fun emptyValuesShowAnEmptyCyclicWheel() {
        values.value = emptyList()
        show(isCyclic = true)
        // With no values, repeats is false, so getItemCount is 0 and indexOf never divides by a
        // zero size.
        assertEquals(0, picker.childCount)
    }
}

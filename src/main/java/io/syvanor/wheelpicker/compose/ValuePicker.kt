/*
 * Embeds a View-based wheel picker in Compose and mirrors its selection and scrolling into a
 * ValuePickerState. The item height is converted to pixels and two listeners are built and
 * remembered. The view is then created with an adapter that renders each value through
 * itemContent. Values flow into the view, the selected index and scroll activity flow back into
 * state through the listeners, and the view starts at state.initialIndex.
 */
package io.syvanor.wheelpicker.compose

import android.view.ViewGroup
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE
import io.syvanor.wheelpicker.ValuePickerView

/**
 * A basic wheel-picker Composable that displays a set of [values].
 *
 * @param values The set of values to display.
 * @param modifier The modifier to be applied to the picker.
 * @param state The state object to create and be bound to the picker.
 * See also [rememberValuePickerState][io.syvanor.wheelpicker.compose.rememberValuePickerState].
 * @param contentPadding Paddings for content around this picker.
 * All paddings can be specified via [PaddingValues]
 * @param itemHeight Height of a single item. This property can be specified with [Dp].
 * @param isCyclic Whether the elements are displayed in loop manner or not.
 * @param decorationBox A composable that includes the picker and additional content decorating it.
 * @param itemContent A composable for a single item.
 */
@Composable
fun <T : Any> ValuePicker(
    values: List<T>,
    modifier: Modifier = Modifier,
    state: ValuePickerState<T> = rememberValuePickerState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    itemHeight: Dp = 48.dp,
    isCyclic: Boolean = false,
    decorationBox: @Composable BoxScope.(picker: @Composable () -> Unit) -> Unit = { it() },
    itemContent: @Composable BoxScope.(T) -> Unit,
) {
    // BoxWithConstraints supplies the BoxScope that decorationBox receives and that
    // matchParentSize below requires.
    BoxWithConstraints(modifier) {
        val density = LocalDensity.current
        // The view takes its item height in whole pixels, so 48.dp at density 2.625 rounds to 126
        // px.
        val itemHeightPx = with(density) { itemHeight.roundToPx() }
        // remember keeps one listener object across recompositions, so the instance registered in
        // factory is the same one that writes to state.
        val valueSelectedListener: ValuePickerView.OnValueSelectedListener = remember {
            object : ValuePickerView.OnValueSelectedListener {
                override fun onValueSelected(view: ValuePickerView, index: Int) {
                    state.currentIndex = index
                    state.onValueSelect((view.adapter as ComposeValuePickerAdapter<T>).values[index])
                }
            }
        }
        val scrollStateListener = remember {
            object : ValuePickerView.OnScrollListener() {
                override fun onScrollStateChanged(pickerView: ValuePickerView, newState: Int) {
                    state.isScrollInProgress = newState != SCROLL_STATE_IDLE
                }
            }
        }
        // The lambda passed to decorationBox is the AndroidView itself, and the default decoration
        // simply invokes it, so a custom decorationBox that never calls it shows no picker.
        decorationBox {
            // factory runs when Compose creates the view, and it sets every option there in one
            // pass. The selection listener is set before scrollToIndex, but the scroll listener is
            // added after it, so the initial jump never reaches isScrollInProgress.
            AndroidView(
                factory = { context ->
                    val androidValuePickerView = ValuePickerView(context)
                    val pickerAdapter = ComposeValuePickerAdapter(itemContent)
                    pickerAdapter.setValues(values)

                    androidValuePickerView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    androidValuePickerView.adapter = pickerAdapter
                    androidValuePickerView.setItemHeight(itemHeightPx)
                    androidValuePickerView.setCyclic(isCyclic)
                    androidValuePickerView.setOnValueSelectedListener(valueSelectedListener)
                    androidValuePickerView.scrollToIndex(state.initialIndex)
                    androidValuePickerView.addOnScrollListener(scrollStateListener)

                    androidValuePickerView
                },
                update = { (it.adapter as ComposeValuePickerAdapter<T>).setValues(values) },
                modifier = Modifier.padding(contentPadding)
                    .matchParentSize()
            )
        }
    }
}

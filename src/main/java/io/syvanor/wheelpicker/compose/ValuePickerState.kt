/*
 * Holds a value picker's selected index and scroll flag in Compose snapshot state, so reads
 * trigger recomposition while writes stay inside the module. The companion Saver keeps just the
 * index across saved-state restoration.
 */
package io.syvanor.wheelpicker.compose

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue

@Stable
public class ValuePickerState<T> internal constructor(
    internal val initialIndex: Int,
    internal val onValueSelect: (T) -> Unit,
) {
    /**
     * Starts at initialIndex, with no range check made here.
     */
    public var currentIndex: Int by mutableStateOf(initialIndex)
        internal set

    public var isScrollInProgress: Boolean by mutableStateOf(false)
        internal set

    public companion object {
        // Only the current index is saved; the callback is supplied again on restore.
        public fun <T> Saver(onValueSelect: (T) -> Unit): Saver<ValuePickerState<T>, Int> = Saver(
            save = {
                it.currentIndex
            },
            restore = {
                ValuePickerState(it, onValueSelect)
            },
        )
    }
}

/*
 * Creates and remembers a ValuePickerState through the state's Saver, so a picker rebuilt from
 * saved state resumes at its saved index.
 */
@file:JvmName("ValuePickerStateKt")

package io.syvanor.wheelpicker.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.saveable.rememberSaveable

@Stable
@Composable
public fun <T : Any> rememberValuePickerState(
    initialIndex: Int = 0,
    onValueSelect: (T) -> Unit = {},
): ValuePickerState<T> = rememberSaveable(saver = ValuePickerState.Saver(onValueSelect)) {
    // This runs only on first composition, so later changes to initialIndex or onValueSelect are
    // not applied to the remembered state.
    ValuePickerState(initialIndex, onValueSelect)
}

// initialValue is not used; the picker always starts at index 0.
@Deprecated("Use rememberValuePickerState with initialIndex instead.")
@Stable
@Composable
public fun <T : Any> rememberValuePickerState(
    initialValue: T,
    onValueSelect: (T) -> Unit = {},
): ValuePickerState<T> = rememberSaveable(saver = ValuePickerState.Saver(onValueSelect)) {
    ValuePickerState(0, onValueSelect)
}

/*
 * A ValuePickerView's rows: ComposeViews of the item height, each drawing a value through
 * itemContent in the centre of a Box; in cyclic mode the values repeat past any scroll's reach.
 */
package io.syvanor.wheelpicker.compose

import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView

class ComposeValuePickerAdapter<T>(
    private val itemContent: @Composable BoxScope.(T) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    internal var values: List<T> = emptyList()
    internal var itemHeight = 0
    internal var isCyclic = false
    private val repeats get() = isCyclic && values.isNotEmpty()

    fun setValues(values: List<T>) {
        this.values = values
        notifyDataSetChanged()
    }

    override fun getItemCount() = if (repeats) Int.MAX_VALUE else values.size

    internal fun indexOf(position: Int) = position % values.size

    // In cyclic mode, index's row in the middlemost repeat.
    internal fun positionOf(index: Int) = if (repeats) Int.MAX_VALUE / 2 / values.size * values.size + index else index

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(ComposeView(parent.context)) {}.apply {
            itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val value = values[indexOf(position)]
        (holder.itemView as ComposeView).setContent {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { itemContent(value) }
        }
    }
}

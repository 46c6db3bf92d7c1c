/*
 * Renders categories as "name (count)" rows, tinting the selected one with constantColor1 and the
 * rest white. A tap reports the category through onClick, records it as selected and redraws all
 * rows so only the match stays coloured. setList replaces the data on the main thread in a new
 * coroutine, then fires the listener set with setOnListChanged, so callers act only once the new
 * rows are in place.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.VhCatEmbedded
import com.galvalio.x9xtream.database.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CatsEmbeddedAdapter(val fixed: Boolean = false) : RecyclerView.Adapter<VhCatEmbedded>() {
    private var list = ArrayList<Category>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VhCatEmbedded.getNewInstance(parent)

    var onClick: (Category) -> Unit = {}
    /**
     * Rows are matched with ==, so which rows count as selected depends on Category's equals.
     */
    var selected: Category? = null
    private var onListChanged: (() -> Unit)? = null
    override fun onBindViewHolder(holder: VhCatEmbedded, position: Int) {
        val obj = list[position]
        holder.binding.tvName.text = "${obj.categoryName} (${obj.count})"
        holder.binding.root.setOnClickListener {
            // runCatching swallows any exception, such as an index of -1 once the holder is
            // detached or a failure inside onClick; selected and the redraw are then skipped.
            runCatching {
                onClick(list[holder.adapterPosition])
                selected = obj
                notifyDataSetChanged()
            }
        }
        // Both colours are resolved from resources on every bind.
        val normColor = holder.binding.root.context.resources.getColor(R.color.white)
        val coloredColor = holder.binding.root.context.resources.getColor(R.color.constantColor1)
        holder.binding.tvName.setTextColor(if (obj == selected) coloredColor else normColor)
    }

    override fun getItemCount() = list.size

    fun setList(newList: List<Category>) {
        CoroutineScope(Dispatchers.Main).launch {
            this@CatsEmbeddedAdapter.list.clear()
            this@CatsEmbeddedAdapter.list.addAll(newList)
            notifyDataSetChanged()
            // Runs after notifyDataSetChanged in the same coroutine, so the listener already sees
            // the new item count.
            onListChanged?.invoke()
        }
    }

    fun setOnListChanged(listener: () -> Unit) {
        onListChanged = listener
    }
}

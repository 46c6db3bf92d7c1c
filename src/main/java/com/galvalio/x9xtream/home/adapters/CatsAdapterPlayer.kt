/*
 * Lists category names with at most one row marked as selected, and reports taps through onClick.
 * selectedPosition drives each row's activated state, and a tap moves it and rebinds the old and
 * new rows. When the selected row is bound without focus, it takes focus and calls onClick again
 * after a post. setList updates at once, so it must run on the main thread like any RecyclerView
 * notify.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.VhCatPlayer
import com.galvalio.x9xtream.database.Category

class CatsAdapterPlayer : RecyclerView.Adapter<VhCatPlayer>() {
    /**
     * -1 means no row is selected, so no row starts activated.
     */
    var selectedPosition = -1
    private var list = ArrayList<Category>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VhCatPlayer.getNewInstance(parent)

    var onClick: (Category) -> Unit = {}
    override fun onBindViewHolder(holder: VhCatPlayer, position: Int) {
        val obj = list[position]
        holder.binding.tvName.text = obj.categoryName
        holder.binding.root.isActivated = selectedPosition == position
        if (selectedPosition == position && !holder.binding.root.isFocused) {
            // Restore focus on the selected row and re-deliver its click once laid out
            holder.binding.root.post {
                holder.binding.root.requestFocus()
                val adapterPos = holder.absoluteAdapterPosition
                // The holder may be detached or the list may shrink before the posted action runs;
                // absoluteAdapterPosition is then -1 or out of range, and the call is skipped.
                if (adapterPos > -1 && adapterPos < list.size)
                    onClick(list[holder.absoluteAdapterPosition])
            }
        }
        holder.binding.root.setOnClickListener {
            onClick(list[holder.adapterPosition])
            val pre = selectedPosition
            // The new selection is the position captured at bind time, while onClick got the item
            // at the holder's current position.
            selectedPosition = position
            // Rebinding both rows clears the old highlight and sets the new one; if the new row is
            // not focused, its bind requests focus and calls onClick again.
            notifyItemChanged(pre)
            notifyItemChanged(selectedPosition)
        }
    }

    override fun getItemCount() = list.size

    fun setList(newList: List<Category>) {
        this@CatsAdapterPlayer.list.clear()
        this@CatsAdapterPlayer.list.addAll(newList)
        notifyDataSetChanged()
    }
}

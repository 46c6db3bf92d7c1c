/*
 * Lists categories with their names and item counts and reports the tapped category through
 * onSelected. Assigning list redraws every row at once.
 */
package com.galvalio.x9xtream.multiscreen

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.VhCat
import com.galvalio.x9xtream.database.Category

class PickerCatsAdapter : RecyclerView.Adapter<VhCat>() {

    /**
     * Does nothing until the owner assigns a handler.
     */
    var onSelected = { cat: Category -> }

    var list: List<Category> = listOf()
        set(otherItems) {
            field = otherItems
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = try {
        list.size
    } catch (e: Throwable) {
        0
    }

    /**
     * Any failure while binding is caught and ignored, so that row keeps whatever the reused
     * holder showed before.
     */
    override fun onBindViewHolder(holder: VhCat, position: Int) = try {
        val item = list[position]
        holder.binding.tvName.text = item.categoryName
        holder.binding.tvCount.text = try {
            // A count of -1 or lower shows as empty text: -1 gives "", while 0 gives "0".
            if (item.count <= -1) throw Exception("count was null")
            item.count.toString()
        } catch (e: Throwable) {
            ""
        }
        holder.binding.root.setOnClickListener { onSelected(item) }
    }catch (e:Throwable){}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhCat =
        VhCat.getNewInstance(parent)
}

/*
 * Shows categories as rows with name and count, and opens a detail screen for the tapped one.
 * setList swaps the backing list on the main thread and redraws every row. onBindViewHolder fills
 * each row and wires a click whose target activity is chosen from the category's type.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.VhCat
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.infos.MovieCategoryInfoActivity
import com.galvalio.x9xtream.infos.SeriesCategoryInfoActivity
import com.galvalio.x9xtream.infos.TvsCategoryInfoActivity
import com.galvalio.x9xtream.startAct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CatsAdapter : RecyclerView.Adapter<VhCat>() {
    private var list = ArrayList<Category>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VhCat.getNewInstance(parent)

    override fun onBindViewHolder(holder: VhCat, position: Int) {
        val obj = list[position]
        holder.binding.tvName.text = obj.categoryName
        holder.binding.tvCount.text = obj.count.toString()
        holder.binding.root.setOnClickListener {
            // The category passed on is looked up by the holder's current position when tapped,
            // while the activity choice below uses the type of the object bound earlier.
            val position = holder.adapterPosition
            val cat = this@CatsAdapter.list[position]
            // Type 1 opens MovieCategoryInfoActivity, 2 SeriesCategoryInfoActivity and 3
            // TvsCategoryInfoActivity; any other value makes the tap do nothing.
            when (obj.type) {
                1 -> it.context.startAct(MovieCategoryInfoActivity::class.java, "" to cat.toBundle())
                2 -> it.context.startAct(SeriesCategoryInfoActivity::class.java, "" to cat.toBundle())
                3 -> it.context.startAct(TvsCategoryInfoActivity::class.java, "" to cat.toBundle())
            }
        }
    }

    override fun getItemCount() = list.size

    fun setList(newList: List<Category>) {
        // The swap runs later in a new coroutine, so right after setList returns getItemCount
        // still reports the old size.
        CoroutineScope(Dispatchers.Main).launch {
            this@CatsAdapter.list.clear()
            this@CatsAdapter.list.addAll(newList)
            notifyDataSetChanged()
        }
    }
}

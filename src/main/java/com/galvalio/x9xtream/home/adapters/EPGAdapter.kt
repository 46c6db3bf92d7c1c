/*
 * Lists programme-guide entries with title, description and formatted start and stop times.
 * setList replaces the entries on the main thread in a new coroutine. Binding turns each seconds
 * timestamp into milliseconds before formatting it through getTime.
 */
package com.galvalio.x9xtream.home.adapters

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.VhEPG
import com.galvalio.x9xtream.database.EPGProgram
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EPGAdapter : RecyclerView.Adapter<VhEPG>() {
    private var list = ArrayList<EPGProgram>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VhEPG.getNewInstance(parent)

    /**
     * Expects milliseconds and uses a 12-hour clock with an AM/PM marker; toString turns whatever
     * MyUtils.getDate returns into text.
     */
    fun getTime(context: Context, time: Long): String {
        return MyUtils.getDate(context, time, "MMM dd, yyyy hh:mm a").toString()
    }

    override fun onBindViewHolder(holder: VhEPG, position: Int) {
        val obj = list[position]
        holder.binding.tvName.text = obj.title
        // The trailing newline leaves an empty line under the description.
        holder.binding.tvDes.text = "${obj.description}\n"
        // start/stop are in seconds
        holder.binding.tvTimeStart.text = getTime(holder.binding.root.context, obj.start * 1000L)
        // For example, stop 3600 becomes 3,600,000 ms; the Long literal keeps the product in Long.
        holder.binding.tvTimeStop.text = getTime(holder.binding.root.context, obj.stop * 1000L)
    }

    override fun getItemCount() = list.size

    fun setList(newList: List<EPGProgram>) {
        // Same deferred swap as the other adapters: the old entries stay visible until the
        // coroutine runs.
        CoroutineScope(Dispatchers.Main).launch {
            this@EPGAdapter.list.clear()
            this@EPGAdapter.list.addAll(newList)
            notifyDataSetChanged()
        }
    }
}

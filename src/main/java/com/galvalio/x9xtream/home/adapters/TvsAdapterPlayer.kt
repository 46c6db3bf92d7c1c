/*
 * Shows live TV channels in a RecyclerView, with one highlighted selected row, the channel poster
 * and, if the setting is on, the current program's title and progress. `selectedPosition` is
 * shared by binding and clicks: a click reports the list and the row's current position to
 * `onClick`, moves the selection, and rebinds the old and new rows. `setList` either swaps the
 * data and redraws everything at once, or computes a diff on a background thread and applies it on
 * the main thread.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.VhTvPosterListPlayer
import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.MyModificationsHelper
import com.galvalio.x9xtream.home.DiffCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TvsAdapterPlayer : RecyclerView.Adapter<VhTvPosterListPlayer>() {

    /**
     * Backing data for every bind and click; it is only changed on the main thread, in `setList`
     * or its Main block.
     */
    internal val list = arrayListOf<LiveTvStream>()
    /** The pending diff update; a newer setList cancels it, so updates apply in order. */
    private var diffJob: Job? = null
    /**
     * -1 means no row is selected, so no bound row matches it.
     */
    var selectedPosition = -1
    var onClick: (list: List<LiveTvStream>, position: Int) -> Unit = { _, _ -> }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VhTvPosterListPlayer, position: Int) {
        val tv = list[position]
        with(holder.binding) {
            // Highlight the selected channel
            root.isSelected = selectedPosition == position
            // Focus is requested in a posted runnable so that it runs after the current layout
            // pass, and only when the row is not already focused.
            if (selectedPosition == position && !root.isFocused) {
                root.post {
                    root.requestFocus()
                }
            }
            root.setOnClickListener {
                // The row's place now, not at bind, after a diff moved it; -1 is a row on its way
                // out.
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onClick(list, position)
                val previousPosition = selectedPosition
                selectedPosition = position
                notifyItemChanged(previousPosition)
                notifyItemChanged(selectedPosition)
            }

            tvName.text = "${tv.num ?: ""} - ${tv.name}"
            ivFavorite.visibility = if (tv.favorite) View.VISIBLE else View.GONE

            // Holders are recycled, so the EPG views are hidden first; the program callback shows
            // them again only for a program that has not yet ended.
            pbProgress.visibility = View.GONE
            tvProgramName.visibility = View.GONE

            App.prefsX?.let { prefsX ->
                if (prefsX.showEPGWithChannelPoster) {
                    MyModificationsHelper.getProgram(root.context, tv) { program ->
                        val startTs = program.start * 1000L
                        val endTs = program.stop * 1000L
                        val timeshiftMillis = MyUtils.getEPGTimeShiftMillis(prefsX)
                        // The current time is moved by the user's EPG time shift, so progress is
                        // measured against the shifted guide times.
                        val nowTs = System.currentTimeMillis() + timeshiftMillis

                        // Program ended more than 30 seconds ago
                        if (nowTs > endTs + 30 * 1000) {
                            pbProgress.progress = 0
                        } else {
                            // Elapsed share of the program: with start 1000 s, stop 4600 s and now
                            // 2800 s, this gives 1800 / 3600 = 0.5, so the bar is set to 50.
                            val progressValue = (nowTs - startTs).toDouble() / (endTs - startTs).toDouble()
                            val percent = progressValue * 100
                            pbProgress.progress = percent.toInt()
                            tvProgramName.text = program.title
                            pbProgress.visibility = View.VISIBLE
                            tvProgramName.visibility = View.VISIBLE
                        }
                    }
                }
            }
            MyUtils.loadPoster(
                ivLogo,
                tv.streamIcon ?: ""
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhTvPosterListPlayer {
        return VhTvPosterListPlayer.getNewInstance(parent)
    }

    fun setList(newList: List<LiveTvStream>, bulkRefresh: Boolean = false) {
        // A diff still running for an older list is cancelled, so it cannot later overwrite newer
        // data.
        diffJob?.cancel()
        if (bulkRefresh) {
            this.list.clear()
            this.list.addAll(newList)
            // The bulk path replaces everything at once, without per-item change notifications.
            notifyDataSetChanged()
        } else {
            // The diff runs off the main thread on a copy taken here; the list swap and dispatch
            // happen together on Main so the data matches the notifications.
            val oldList = ArrayList(list)
            diffJob = CoroutineScope(Dispatchers.IO).launch {
                val diffResult = DiffUtil.calculateDiff(
                    DiffCallback(
                        oldList,
                        newList
                    )
                )
                withContext(Dispatchers.Main){
                    this@TvsAdapterPlayer.list.clear()
                    this@TvsAdapterPlayer.list.addAll(newList)
                    diffResult.dispatchUpdatesTo(this@TvsAdapterPlayer)
                }
            }
        }
    }

}

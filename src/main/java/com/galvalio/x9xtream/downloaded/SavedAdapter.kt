/*
 * Shows saved downloads as RecyclerView rows, keeping its own copy of the DownloadInfo items.
 * changeList diffs a new list against that copy with SavedDiffCallback, replaces the copy, then
 * dispatches the row updates. onBindViewHolder fills each row from the copy, with played progress
 * read from prefsX by the item's path. Row taps and the more button pass the item to the host-set
 * onPlay and onOptionClick callbacks, and markComplete is called during binding.
 */
package com.galvalio.x9xtream.downloaded

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.business.downloader.domain.DownloadInfo
import com.galvalio.x9xtream.toStatus
import org.apache.commons.io.FilenameUtils

class SavedAdapter () : RecyclerView.Adapter<VhSaved>() {
    private val oldList = arrayListOf<DownloadInfo>()
    var vionItemType = 1
    var onOptionClick: ((download: DownloadInfo) -> Unit) = {}
    var onPlay: ((download: DownloadInfo) -> Unit) = {}
    var markComplete: ((download: DownloadInfo) -> Unit) = {}
    /**
     * Read lazily on first bind; the !! throws if App.prefsX is still null at that point.
     */
    val prefsx by lazy { App.prefsX!! }
    suspend fun changeList(newList: List<DownloadInfo>){
        val diffResults = DiffUtil.calculateDiff(
            SavedDiffCallback(
                oldList,
                newList
            )
        )
        // The copy is cleared and refilled only after the diff is computed, because
        // SavedDiffCallback reads this same list object as its old side.
        oldList.clear()
        oldList.addAll(newList)
        diffResults.dispatchUpdatesTo(this)
    }



    override fun getItemCount(): Int = oldList.size

    override fun onBindViewHolder(holder: VhSaved, position: Int) {
        val list = oldList
        val d = list[position]
        // A row whose progress exceeds its size is reported through markComplete and set to status
        // 5 in place, so its progress section is hidden further down.
        if (d.progress > d.size){
            markComplete(d)
            d.status = 5
        }
         holder.binding.tvName.text = FilenameUtils.getName(d.path)
         holder.binding.tvDes.text = "${MyUtils.convertToStringRepresentation(d.size)}  | "
        // Percentage as a float: progress 50 of size 200 gives 25.0, which is shown and set as 25.
        val prog = (d.progress.toFloat() / d.size) * 100
        val sets = prefsx.playedProgress(d.path)
        // The played marker shows only when the stored value is above 1, and the bar takes that
        // value truncated to an Int.
        holder.binding.conPlayed.visibility = if (sets > 1) View.VISIBLE else View.GONE
        holder.binding.progressBarPlayed.progress = sets.toInt()
        holder.binding.tvStatus.text = d.status.toStatus()
        holder.binding.tvProgress.text = "Progress | ${MyUtils.convertToStringRepresentation(d.progress)} | ${prog.toInt()}%"
        holder.binding.progressBar.progress = prog.toInt()
        Glide
            .with(holder.binding.ivLogo)
            .load(d.path)
            .placeholder(R.drawable.logo_white)
            .centerCrop()
            .into(holder.binding.ivLogo)

        // Completed downloads hide the progress section
        holder.binding.containerProgress.visibility = if (d.status == 5) View.GONE else View.VISIBLE
        // The holder's current index is looked up in the live list when clicked; a removed row does
        // nothing.
        holder.binding.root.setOnClickListener {
            list.getOrNull(holder.bindingAdapterPosition)?.let(onPlay)
        }
        holder.binding.btnMore.setOnClickListener {
            list.getOrNull(holder.bindingAdapterPosition)?.let(onOptionClick)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhSaved {
        return VhSaved.getNewInstance(parent)
    }
}

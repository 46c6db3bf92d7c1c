/*
 * Lists downloaded files as RecyclerView rows, keeping its own copy of the DownloadedFile items.
 * changeList replaces that copy. When either list is empty or their sizes differ, it redraws every
 * row; otherwise it diffs with SavedDiffCallbackV2 and dispatches only the changes. Both
 * notifications are switched to the main dispatcher. onBindViewHolder fills each row from the
 * copy, and row and more-button taps pass the item to the host-set onClick and onOptionClick.
 */
package com.galvalio.x9xtream.downloaded

import android.app.DownloadManager
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.toStatusV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SavedAdapterV2 : RecyclerView.Adapter<VhSavedV2>() {

    private var oldList = arrayListOf<DownloadedFile>()

    var onOptionClick: ((DownloadedFile) -> Unit) = {}
    var onClick: ((DownloadedFile) -> Unit) = {}

    suspend fun changeList(newList: List<DownloadedFile>) {
        // A change in count or an empty side skips DiffUtil and falls back to
        // notifyDataSetChanged, so going from 10 to 11 files redraws all rows.
        if (oldList.isEmpty() || newList.isEmpty() || oldList.size != newList.size) {
            oldList.clear()
            oldList.addAll(newList)

            withContext(Dispatchers.Main) {
                notifyDataSetChanged()
            }
            return
        }
        // Reached only with equal, nonzero sizes. The diff runs before the copy is replaced, since
        // the callback reads oldList as its old side.
        val diff = DiffUtil.calculateDiff(SavedDiffCallbackV2(oldList, newList))

        oldList.clear()
        oldList.addAll(newList)
        withContext(Dispatchers.Main){
            diff.dispatchUpdatesTo(this@SavedAdapterV2)
        }
    }



    override fun getItemCount(): Int = oldList.size


    override fun onBindViewHolder(holder: VhSavedV2, position: Int) {
        val d = oldList[position]
        holder.binding.apply {
            tvName.text = d.title
            tvDes.text = MyUtils.convertToStringRepresentation(d.totalSize) + "  | "
            holder.binding.apply {
                // The played marker shows only when played is above 1, and the bar takes it
                // truncated to an Int.
                conPlayed.visibility = if (d.played > 1) View.VISIBLE else View.GONE
                progressBarPlayed.progress = d.played.toInt()
                // Percentage of totalSize: 30 of 120 bytes gives 25.
                val prog = (d.downloadedSoFar.toFloat() / d.totalSize) * 100
                tvStatus.text = d.status.toStatusV2()
                tvProgress.text = "Progress | ${MyUtils.convertToStringRepresentation(d.downloadedSoFar)} | ${prog.toInt()}%"
                progressBar.progress = prog.toInt()
                // Completed downloads hide the progress section
                containerProgress.visibility = if (d.status == DownloadManager.STATUS_SUCCESSFUL) View.GONE else View.VISIBLE
                Glide
                    .with(holder.binding.ivLogo)
                    .load(d.path)
                    .placeholder(R.drawable.logo_white)
                    .centerCrop()
                    .into(holder.binding.ivLogo)
                root.setOnClickListener {
                    // The holder's current index is read against the current list when clicked.
                    // Any throw, such as a row already removed, is swallowed, so the click does
                    // nothing.
                    try {
                        onClick(oldList[holder.bindingAdapterPosition])
                    } catch (e: Throwable) {
                    }
                }
                // Uses the same position lookup and swallowed errors as the row click, but for the
                // option callback.
                btnMore.setOnClickListener {
                    try {
                        onOptionClick(oldList[holder.bindingAdapterPosition])
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VhSavedV2 {
        return VhSavedV2.getNewInstance(parent)
    }
}

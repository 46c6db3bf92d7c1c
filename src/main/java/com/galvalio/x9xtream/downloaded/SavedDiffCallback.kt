/*
 * Tells DiffUtil how two DownloadInfo lists relate for SavedAdapter.changeList. Rows match by id,
 * and a matched row counts as unchanged only when path, progress, status, id and size are all
 * equal.
 */
package com.galvalio.x9xtream.downloaded

import androidx.recyclerview.widget.DiffUtil
import com.galvalio.x9xtream.business.downloader.domain.DownloadInfo

class SavedDiffCallback(
    private val mOldList: List<DownloadInfo>,
    private val mNewList: List<DownloadInfo>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = mOldList.size

    override fun getNewListSize(): Int = mNewList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldList[oldItemPosition].id == mNewList[newItemPosition].id
    }

    /**
     * Any differing field here makes DiffUtil report the row as changed, so it is bound again with
     * its new progress or status.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldList[oldItemPosition].run {
            path == mNewList[newItemPosition].path &&
                    progress == mNewList[newItemPosition].progress &&
                    status == mNewList[newItemPosition].status &&
                    id == mNewList[newItemPosition].id &&
                    size == mNewList[newItemPosition].size
        }
    }
}

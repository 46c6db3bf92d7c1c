package com.galvalio.x9xtream.downloaded

import androidx.recyclerview.widget.DiffUtil

class SavedDiffCallbackV2(
    private val mOldList: List<DownloadedFile>,
    private val mNewList: List<DownloadedFile>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = mOldList.size

    override fun getNewListSize(): Int = mNewList.size

    /** Rows are matched by the system download id. */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        mOldList[oldItemPosition].id == mNewList[newItemPosition].id

    /** DownloadedFile is a data class: any changed field (status, bytes, played) rebinds the row. */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        mOldList[oldItemPosition] == mNewList[newItemPosition]
}

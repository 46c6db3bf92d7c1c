package com.galvalio.x9xtream.home

import androidx.recyclerview.widget.DiffUtil

import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.database.SeriesStream

/**
 * A null list counts as empty.
 */
class DiffCallback (private val mOldList: List<Any>?, private val mNewList: List<Any>?) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return mOldList?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return mNewList?.size ?: 0
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Out-of-range positions report changed contents instead of throwing.
        if (oldItemPosition < 0 || oldItemPosition >= (mOldList?.size ?: 0) ||
            newItemPosition < 0 || newItemPosition >= (mNewList?.size ?: 0)
        ) {
            return false
        }
        val ob = mOldList?.get(oldItemPosition)
        val nb = mNewList?.get(newItemPosition)

        return when {
            // Check if both objects are MovieStream
            ob is MovieStream && nb is MovieStream -> {
                // Only these four fields count, so a change elsewhere in the item does not trigger
                // a rebind.
                ob.name == nb.name && 
                ob.itemUrl == nb.itemUrl && 
                ob.categoryId == nb.categoryId &&
                ob.streamIcon == nb.streamIcon
            }
            // Check if both objects are SeriesStream
            ob is SeriesStream && nb is SeriesStream -> {
                ob.name == nb.name && 
                ob.itemUrl == nb.itemUrl && 
                ob.categoryId == nb.categoryId &&
                ob.cover == nb.cover
            }
            // Check if both objects are LiveTvStream
            ob is LiveTvStream && nb is LiveTvStream -> {
                ob.name == nb.name && 
                ob.itemUrl == nb.itemUrl && 
                ob.categoryId == nb.categoryId &&
                ob.streamIcon == nb.streamIcon
            }
            // For other types of objects or if types don't match
            else -> ob == nb
        }
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return try {
            // Identity is decided by ==. Any failure, such as an out-of-range index, counts as a
            // different item.
            mOldList?.get(oldItemPosition) == mNewList?.get(newItemPosition)
        } catch (e: Throwable) {
            false
        }
    }


    /**
     * Returns the default payload, null, so changed items get a full rebind.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}

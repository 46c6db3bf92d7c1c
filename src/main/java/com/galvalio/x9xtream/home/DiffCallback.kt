/*
 * Compares an old and a new list of stream items for RecyclerView's DiffUtil and treats a null
 * list as empty. Item identity comes from equals on the elements. Content equality for movie,
 * series and live TV streams compares a fixed set of display fields for each type, and any other
 * pair falls back to equals.
 */
package com.galvalio.x9xtream.home

import androidx.recyclerview.widget.DiffUtil

import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.database.SeriesStream

class DiffCallback (private val mOldList: List<Any>?, private val mNewList: List<Any>?) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        // A null list reports size 0, so diffing from null to a 3-item list gives three
        // insertions.
        return mOldList?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return mNewList?.size ?: 0
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Out-of-range positions count as changed content instead of throwing; for example, an old
        // size of 2 and position 2 returns false.
        if (oldItemPosition < 0 || oldItemPosition >= (mOldList?.size ?: 0) ||
            newItemPosition < 0 || newItemPosition >= (mNewList?.size ?: 0)
        ) {
            return false
        }
        val oldItem = mOldList?.get(oldItemPosition)
        val newItem = mNewList?.get(newItemPosition)

        return when {
            // Check if both objects are MovieStream
            oldItem is MovieStream && newItem is MovieStream -> {
                // Only these four fields decide whether a row is redrawn; changes to other fields
                // go undetected.
                oldItem.name == newItem.name && 
                oldItem.itemUrl == newItem.itemUrl && 
                oldItem.categoryId == newItem.categoryId &&
                oldItem.streamIcon == newItem.streamIcon
            }
            // Check if both objects are SeriesStream
            oldItem is SeriesStream && newItem is SeriesStream -> {
                // Series items compare cover where the other stream types compare streamIcon.
                oldItem.name == newItem.name && 
                oldItem.itemUrl == newItem.itemUrl && 
                oldItem.categoryId == newItem.categoryId &&
                oldItem.cover == newItem.cover
            }
            // Check if both objects are LiveTvStream
            oldItem is LiveTvStream && newItem is LiveTvStream -> {
                oldItem.name == newItem.name && 
                oldItem.itemUrl == newItem.itemUrl && 
                oldItem.categoryId == newItem.categoryId &&
                oldItem.streamIcon == newItem.streamIcon
            }
            // For other types of objects or if types don't match
            else -> oldItem == newItem
        }
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Any Throwable from get, such as an out-of-range index, is caught and reported as
        // different items.
        return try {
            mOldList?.get(oldItemPosition) == mNewList?.get(newItemPosition)
        } catch (e: Throwable) {
            false
        }
    }


    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        // Defers to the base callback, which returns null, so changed rows get a full rebind
        // without a payload.
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}

/*
 * Holds one playlist row: it inflates the item layout without attaching it, and lets the adapter
 * attach click handlers that receive the holder's adapter position at click time and the clicked
 * view.
 */
package com.galvalio.x9xtream.start

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.ItemPlaylistBinding

class VhPlaylist private constructor(val binding: ItemPlaylistBinding) :RecyclerView.ViewHolder(binding.root) {

    companion object {
        fun getNewInstance(parent: ViewGroup)  = VhPlaylist(
            ItemPlaylistBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    fun setOnClickListener(
        onClick: (Int, View) -> Unit,
        onLongClick: (Int, View) -> Unit = { _, _ -> },
    ): VhPlaylist {
        binding.root.setOnClickListener {
            onClick(adapterPosition, it)
        }

        binding.root.setOnLongClickListener {
            // Returning true marks the long press as handled, so no plain click follows it.
            onLongClick(adapterPosition, it)
            true
        }

        return this
    }
}

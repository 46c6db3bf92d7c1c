/*
 * Wraps an inflated ItemCategoryPlayerBinding as a RecyclerView row. getNewInstance inflates it
 * against the parent but leaves attaching it to RecyclerView.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.ItemCategoryPlayerBinding

class VhCatPlayer private constructor(val binding: ItemCategoryPlayerBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhCatPlayer {
            return VhCatPlayer(ItemCategoryPlayerBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }
}

/*
 * Wraps an inflated season row binding as a RecyclerView holder, which can only be created through
 * its factory.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galvalio.x9xtream.databinding.ItemSeasonBinding

class VhSeason private constructor(val binding: ItemSeasonBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhSeason {
            // attachToRoot is false because RecyclerView adds the view itself, while the parent
            // still supplies the layout params.
            val binding = ItemSeasonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VhSeason(binding)
        }
    }
}

/*
 * Wraps an inflated ItemEpgBinding as a RecyclerView row, and the private constructor means it can
 * only be built through getNewInstance.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.ItemEpgBinding

class VhEPG private constructor(val binding: ItemEpgBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhEPG {
            return VhEPG(ItemEpgBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }
}

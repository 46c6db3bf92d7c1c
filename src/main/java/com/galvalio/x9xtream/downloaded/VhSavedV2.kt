/*
 * Holds one inflated item_saved_v2 row for a RecyclerView. getNewInstance inflates it against the
 * parent without attaching it, because RecyclerView attaches rows itself.
 */
package com.galvalio.x9xtream.downloaded

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.ItemSavedV2Binding

class VhSavedV2 private constructor(val binding: ItemSavedV2Binding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhSavedV2 {
            return VhSavedV2(ItemSavedV2Binding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }
}

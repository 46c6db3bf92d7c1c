/*
 * Wraps an inflated ItemCategoryBinding as a RecyclerView row, and the private constructor means
 * it can only be built through getNewInstance.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.ItemCategoryBinding

class VhCat private constructor(val binding: ItemCategoryBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
         fun getNewInstance(parent: ViewGroup): VhCat {
            return VhCat(ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }
}

/*
 * Shows a list of items in a RecyclerView, inflating one view binding per row through the supplied
 * inflater lambda and filling each row with a caller-set bind function. Set the bind function,
 * then call submitList to replace the contents.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class GenericAdapter<T : Any, VB : ViewBinding>(
    private val itemClass: Class<T>,
    private val bindingInflater: (LayoutInflater, ViewGroup, Boolean) -> VB
) : RecyclerView.Adapter<GenericAdapter<T, VB>.ViewHolder>() {

    private val items = mutableListOf<T>()
    /**
     * The default does nothing, so rows bound before setBindItemFunction is called stay unfilled.
     */
    private var bindItem: (binding: VB, item: T, position: Int) -> Unit = {_, _, _ ->  }

    inner class ViewHolder(val binding: VB) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: GenericAdapter<T, VB>.ViewHolder, position: Int) {
        bindItem(holder.binding, items[position], position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GenericAdapter<T, VB>.ViewHolder {
        // Passes false for attaching, because RecyclerView adds the holder's view to the parent
        // itself.
        val binding = bindingInflater.invoke(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    fun setBindItemFunction(bindFunction: (binding: VB, item: T, position: Int) -> Unit) {
        bindItem = bindFunction
    }
    
    /**
     * Copies the elements into the adapter's own list and then rebinds every row.
     */
    fun submitList(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}

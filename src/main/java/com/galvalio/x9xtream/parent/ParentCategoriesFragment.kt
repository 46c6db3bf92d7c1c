package com.galvalio.x9xtream.parent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.SettingParentCategoriesFragmentBinding

/** A page listing the categories of the adapter it is given (the activity fills and binds it). */
class ParentCategoriesFragment(private val adapter: RecyclerView.Adapter<*>) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SettingParentCategoriesFragmentBinding.inflate(inflater, container, false)
        binding.rv.layoutManager = LinearLayoutManager(requireContext())
        binding.rv.adapter = adapter
        return binding.root
    }
}

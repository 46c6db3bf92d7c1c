/*
 * Shows a fixed list of EPGProgram entries in a closable dialog. The constructor list is handed to
 * an EPGAdapter on the RecyclerView when the view is created, and an empty-list message is shown
 * when there are no entries.
 */
package com.galvalio.x9xtream.vionPlayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.galvalio.x9xtream.database.EPGProgram
import com.galvalio.x9xtream.databinding.DialogEpgBinding
import com.galvalio.x9xtream.home.adapters.EPGAdapter

class EPGDialog(
    val list: List<EPGProgram> = emptyList()
) : DialogFragment() {
    lateinit var binding: DialogEpgBinding
    val adapter = EPGAdapter()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogEpgBinding.inflate(inflater, container, false)
        binding.btnClose.setOnClickListener {
            dismiss()
        }
        binding.recyclerView.adapter = adapter
        // setList runs on each onCreateView, so a recreated view gets the same constructor list
        // again.
        adapter.setList(list)

        // This container is only ever made visible here; no branch hides it.
        if (list.isEmpty()) {
            binding.emptyListMessageContainer.visibility = View.VISIBLE
        }
        return binding.root
    }
}

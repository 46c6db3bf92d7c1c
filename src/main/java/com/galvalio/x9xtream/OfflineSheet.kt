/*
 * A bottom sheet dialog fragment whose layout comes from SheetOfflineBinding, with a single button
 * that opens DownloadedActivity. onCreateDialog builds the dialog, onCreateView inflates and
 * stores the binding, and onViewCreated then wires the button. Reading the lateinit binding before
 * onCreateView has run throws UninitializedPropertyAccessException.
 */
package com.galvalio.x9xtream

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galvalio.x9xtream.databinding.SheetOfflineBinding
import com.galvalio.x9xtream.downloaded.DownloadedActivity

class OfflineSheet : BottomSheetDialogFragment() {

    /**
     * This is assigned in onCreateView and read in onViewCreated.
     */
    lateinit var binding: SheetOfflineBinding

    @SuppressLint("RestrictedApi")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            // Setting the state to expanded when the dialog is created makes the sheet open at
            // full height instead of at its collapsed peek height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The third argument is false because the fragment machinery attaches the returned root to
        // the container itself.
        binding = SheetOfflineBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnSeeDownloads.setOnClickListener {
            startAct(DownloadedActivity::class.java)
        }
    }
}

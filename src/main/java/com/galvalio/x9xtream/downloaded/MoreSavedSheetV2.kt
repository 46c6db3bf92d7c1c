/*
 * Shows the actions for one DownloadedFile as a bottom sheet. The caller sets item, onClick and
 * onDismissed before showing it. onViewCreated fills the title and status from the item, hides
 * resume and pause, and wires play and delete. A tapped button passes itself and the item to
 * onClick, then closes the sheet. Any close, by a button or otherwise, reaches onDismiss, which
 * calls onDismissed after the framework's own handling.
 */
package com.galvalio.x9xtream.downloaded

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galvalio.x9xtream.databinding.SheetSavedMoreBinding
import com.galvalio.x9xtream.toStatusV2

/**
 * Actions on one file of Android's download manager: play or delete. onDismissed runs whenever the
 * sheet closes.
 */
class MoreSavedSheetV2 : BottomSheetDialogFragment() {
    /**
     * Must be set before the view is created; a sheet rebuilt by the system finds it null and
     * closes at once.
     */
    var item: DownloadedFile? = null
    var onClick: (View, DownloadedFile) -> Unit = { _, _ -> }
    var onDismissed: () -> Unit = {}
    lateinit var binding: SheetSavedMoreBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // Opens fully expanded instead of peeking at its collapsed height.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SheetSavedMoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an item nothing can be shown. The state-loss variant lets the sheet close even
        // if this runs after state was saved.
        val item = item ?: return dismissAllowingStateLoss()
        binding.tvTitle.text = item.title
        binding.tvStatus.text = item.status.toStatusV2()
        // Android's download manager pauses and resumes by itself
        binding.btnResume.isVisible = false
        binding.btnPause.isVisible = false
        for (button in listOf(binding.btnPlay, binding.btnDelete)) {
            button.setOnClickListener {
                onClick(it, item)
                // onClick runs first, so the action's callback has finished before onDismissed is
                // called.
                dismiss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissed()
    }
}

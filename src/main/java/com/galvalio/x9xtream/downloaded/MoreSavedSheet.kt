package com.galvalio.x9xtream.downloaded

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galvalio.x9xtream.business.downloader.domain.DownloadInfo
import com.galvalio.x9xtream.databinding.SheetSavedMoreBinding
import com.galvalio.x9xtream.toStatus
import org.apache.commons.io.FilenameUtils

/**
 * Actions on one download of the app's own downloader: play, resume, pause, delete. Each button
 * hands itself and the item to onClick, then closes the sheet.
 */
class MoreSavedSheet : BottomSheetDialogFragment() {
    private var item: DownloadInfo? = null
    private var onClick: (View?, DownloadInfo) -> Unit = { _, _ -> }
    lateinit var binding: SheetSavedMoreBinding

    fun setItem(item: DownloadInfo) {
        this.item = item
    }

    fun setOnClick(onClick: (View?, DownloadInfo) -> Unit) {
        this.onClick = onClick
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SheetSavedMoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A sheet recreated by the system has lost its item
        val item = item ?: return dismissAllowingStateLoss()
        binding.tvTitle.text = FilenameUtils.getName(item.path)
        binding.tvStatus.text = item.status.toStatus()
        // Only the actions that fit the item's state are offered
        binding.btnPlay.isVisible = item.status == 5
        binding.btnResume.isVisible = item.status == 4 || item.status == 6
        binding.btnPause.isVisible = item.status in 1..3
        for (button in listOf(binding.btnPlay, binding.btnResume, binding.btnPause, binding.btnDelete)) {
            button.setOnClickListener {
                onClick(it, item)
                dismiss()
            }
        }
    }
}

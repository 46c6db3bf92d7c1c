/*
 * A bottom sheet that lets the user choose how to download url as name. It opens fully expanded
 * and dismisses itself when it has no url. Either button hands the download off and opens that
 * downloader's list before closing.
 */
package com.galvalio.x9xtream.downloaded

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galvalio.x9xtream.databinding.SheetDownloadersBinding

/**
 * Lets the user download url as name with downloader 1 (the app's own queue, DownloadedActivity)
 * or downloader 2 (Android's download manager, DownloadedV2Activity).
 */
class DownloadersSheet(private val url: String = "", private val name: String = "") : BottomSheetDialogFragment() {
    /**
     * Set in onCreateView; reading it before then throws.
     */
    lateinit var binding: SheetDownloadersBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // Opens fully expanded, so both buttons show without dragging.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SheetDownloadersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A sheet recreated by the system has lost what to download
        if (url.isBlank()) return dismissAllowingStateLoss()
        binding.btnDownloader1.setOnClickListener {
            // DownloadedActivity queues it once bound to DownloadQueueService
            startActivity(Intent(requireContext(), DownloadedActivity::class.java).putExtra("url", url).putExtra("name", name))
            dismiss()
        }
        binding.btnDownloader2.setOnClickListener {
            // enqueue shows its own toast and returns -1 on failure; the id is not used here, and
            // the list opens either way.
            DownloadManagerHelper.enqueue(requireContext(), url, name)
            // The extra tells DownloadedV2Activity that a download was just started.
            startActivity(Intent(requireContext(), DownloadedV2Activity::class.java).putExtra("startedNewDownload", true))
            dismiss()
        }
    }
}

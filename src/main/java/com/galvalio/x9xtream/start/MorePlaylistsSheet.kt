/*
 * A bottom sheet offering delete and edit for a single playlist. The caller sets item, onDelete
 * and onEdit before showing it. onViewCreated reads them once, so later changes do not reach
 * buttons that are already wired. Each button passes the playlist to its callback and then
 * dismisses the sheet.
 */
package com.galvalio.x9xtream.start

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.databinding.SheetPlaylistMoreBinding
import org.apache.commons.io.FilenameUtils

class MorePlaylistsSheet : BottomSheetDialogFragment() {

    var item : Playlist? = null
    var onDelete : (Playlist) -> Unit = {}
    var onEdit : (Playlist) -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // Opens fully expanded instead of in the peek state.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    lateinit var binding : SheetPlaylistMoreBinding
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SheetPlaylistMoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no item the sheet stays without a title or listeners. This happens, for example,
        // after the fragment is recreated, because these plain properties are not kept in saved
        // state.
        val selItem = item ?: return

        binding.run {
            // getName drops any directory part, so "lists/tv.m3u" is shown as "tv.m3u".
            tvTitle.text = FilenameUtils.getName(selItem.name)

            btnDelete.setOnClickListener {
                // The callback runs before dismiss, while the fragment is still attached.
                onDelete(selItem)
                this@MorePlaylistsSheet.dismiss()
            }

            btnEdit.setOnClickListener {
                onEdit(selItem)
                this@MorePlaylistsSheet.dismiss()
            }
        }
    }
}

/*
 * Shows a fully expanded bottom sheet for one stream item, with a title and two toggle buttons for
 * favorite and continue watching. Callers set item and onClick before the view is created.
 * onViewCreated picks a branch by the item's runtime type. That branch wires each button to flip
 * the flag on the stream object, pass the changed item to onClick and close the sheet. Button
 * labels reflect the state read when the sheet opens.
 */
package com.galvalio.x9xtream.home.adapters

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.database.SeriesStream
import com.galvalio.x9xtream.databinding.SheetItemMoreBinding
import com.galvalio.x9xtream.toSeconds

class MoreItemsSheet: BottomSheetDialogFragment() {

    /**
     * Only MovieStream, SeriesStream and LiveTvStream match a branch; any other value, or null,
     * leaves the title and both listeners unset and shows the add labels.
     */
    var item : Any? = null
    /**
     * Receives the clicked button and the stream, whose flag has already been changed in place.
     */
    var onClick : (View,Any)->Unit = {view, any ->}

    lateinit var binding : SheetItemMoreBinding
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // Setting the expanded state at creation shows the whole sheet rather than a collapsed
        // peek.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SheetItemMoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The click lambdas read these when they run, so they see the values set at the end of the
        // matching branch, not the initial false.
        var inWatching = false
        var isFavorite = false

        when(item){
            is MovieStream -> {
                val stream = item as MovieStream
                binding.tvTitle.text = stream.name ?: ""
                binding.btnFavorite.setOnClickListener {
                    stream.favorite = !stream.favorite
                    onClick(it, stream)
                    dismiss()
                }
                binding.btnRecentWatch.setOnClickListener {
                    // For an item already counted as watching, this stores 0; otherwise it stores
                    // the current time passed through toSeconds.
                    stream.watched = if(inWatching) 0 else  System.currentTimeMillis().toSeconds()
                    onClick(it, stream)
                    dismiss()
                }
                // Only a watched value above 1 counts as in progress, so 0 and 1 both read as not
                // watching.
                inWatching = stream.watched > 1
                isFavorite = stream.favorite
            }
            is SeriesStream -> {
                val stream = item as SeriesStream
                binding.tvTitle.text = stream.name ?: ""
                binding.btnFavorite.setOnClickListener {
                    stream.favorite = !stream.favorite
                    onClick(it, stream)
                    dismiss()
                }
                binding.btnRecentWatch.setOnClickListener {
                    stream.watched = if(inWatching) 0 else  System.currentTimeMillis().toSeconds()
                    onClick(it, stream)
                    dismiss()
                }
                inWatching = stream.watched > 1
                isFavorite = stream.favorite
            }
            is LiveTvStream -> {
                val stream = item as LiveTvStream
                binding.tvTitle.text = stream.name ?: ""
                binding.btnFavorite.setOnClickListener {
                    stream.favorite = !stream.favorite
                    onClick(it, stream)
                    dismiss()
                }
                binding.btnRecentWatch.setOnClickListener {
                    stream.watched = if(inWatching) 0 else  System.currentTimeMillis().toSeconds()
                    onClick(it, stream)
                    dismiss()
                }
                inWatching = stream.watched > 1
                isFavorite = stream.favorite
            }
        }

        binding.btnRecentWatch.text = if(inWatching) getString(R.string.remove_from_continue_watching) else getString(R.string.add_to_continue_watching)
        binding.btnFavorite.text = if(isFavorite) getString(R.string.remove_from_favorites) else getString(R.string.add_to_favorites)
    }

}

/*
 * Shows a dialog with two lists: categories of type 3 from the local database, and the channels of
 * whichever category the user clicks. Each load queries the DAO on an IO coroutine and then
 * switches to the main thread to fill the adapter and scroll to the remembered selection. The host
 * must set prefsX, onStreams and the selected ids before the view is created, because they are
 * read when loading starts. Channels appear only after a category click, and the first channel
 * load also places a promo banner once.
 */
package com.galvalio.x9xtream.vionPlayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.ads.AdsUtils
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.databinding.DialogChannelsBinding
import com.galvalio.x9xtream.home.adapters.CatsAdapterPlayer
import com.galvalio.x9xtream.home.adapters.TvsAdapterPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChannelsDialog : DialogFragment() {

    internal lateinit var binding: DialogChannelsBinding
    /**
     * This becomes true after the first banner is placed and is never reset, so later category
     * clicks do not reload it; it stays false while prefsX is null.
     */
    var hasLoadedBanner = false
    var prefsX: PrefsX? = null
    internal val catsAdapter = CatsAdapterPlayer()
    internal val streamsAdapter = TvsAdapterPlayer()
    /**
     * This is copied into the channel adapter in onViewCreated, so assigning it afterwards does
     * not reach the adapter.
     */
    var onStreams: (List<LiveTvStream>, Int) -> Unit = { list, pos -> }

    /**
     * No category id equals "-1" in practice, so indexOfFirst yields -1 and no category is
     * highlighted.
     */
    var selectedCategoryId = "-1"
    var selectedStreamId = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogChannelsBinding.inflate(inflater, container, false)

        binding.btnClose.setOnClickListener(){
            dismiss()
        }

        binding.rvCats.adapter = catsAdapter
        binding.rvChannels.adapter = streamsAdapter

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refresh()

        catsAdapter.onClick = { cat -> refreshStreams(cat) }
        streamsAdapter.onClick = onStreams
    }

    /**
     * The scope is not tied to the fragment's lifecycle, so the query may finish after detach; the
     * null context check stops it only if it is already detached at the start.
     */
    private fun refresh() {
            CoroutineScope(Dispatchers.IO).launch {
            val ctx = context ?: return@launch

            val dao = LocalDb.dao(ctx)
            val cats = dao.getCats(3, prefsX?.tvsCatsOrder ?: CONSTANTS.ORDER_CATEGORIES_DEFAULT)

            val selectedCatPos = cats.indexOfFirst { category -> category.categoryId == selectedCategoryId }

            try {
                // Any exception from the main-thread update, such as touching views after the
                // dialog is gone, is swallowed.
                withContext(Dispatchers.Main) {
                    catsAdapter.selectedPosition = selectedCatPos
                    catsAdapter.setList(cats)
                    // Posting runs the scroll after the new list has been handed to the adapter.
                    binding.rvCats.post { binding.rvCats.scrollToPosition(selectedCatPos) }
                }
            } catch (ignored: Throwable) { }
        }
    }


    private fun refreshStreams(cat: Category) {
        CoroutineScope(Dispatchers.IO).launch {
            val ctx = context ?: return@launch

            val dao = LocalDb.dao(ctx)
            val streams = dao.getTvs(cat.categoryId, prefsX?.tvsItemsOrder ?: CONSTANTS.ORDER_TVS_DEFAULT)
            // For example, if selectedStreamId is 42 and the third row has that id, the position
            // is 2; with no match it is -1.
            val selectedStreamPos = streams.indexOfFirst { item -> item.streamId == selectedStreamId}

            withContext(Dispatchers.Main) {
                try {
                    streamsAdapter.selectedPosition = selectedStreamPos
                    streamsAdapter.setList(streams, true)
                    binding.rvCats.post {
                        binding.rvChannels.scrollToPosition(selectedStreamPos)

                        if (!hasLoadedBanner) {
                            // The context is read again because the fragment may have detached
                            // while the query ran.
                            val ctx = context
                            if (ctx != null) {
                                prefsX?.let {
                                    AdsUtils.premiumPromoBanner(ctx, it, binding.adContainer)
                                    hasLoadedBanner = true
                                }
                            }
                        }
                    }
                } catch (ignored: Throwable) { }
            }
        }
    }
}

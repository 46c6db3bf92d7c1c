/*
 * Shows series categories in one of two layouts, chosen by prefs.seriesNested each time refresh
 * runs: a flat category list in a RecyclerView through CatsAdapter, or a column of per-category
 * rows, each with its own SeriesAdapter. Both paths query LocalDb on an IO coroutine, then switch
 * to the main thread to update views, stopping there if the fragment is no longer added. The
 * nested path keeps the query result in nestedList and adds rows in batches. lastLoadedIndex
 * records the last row added, so the scroll listener knows where to continue. Each path ends by
 * hiding the loading indicator through loaded.
 */
package com.galvalio.x9xtream.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.business.ARG_PARAM1
import com.galvalio.x9xtream.business.ARG_PARAM2
import com.galvalio.x9xtream.business.BaseFragment
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.SeriesStream
import com.galvalio.x9xtream.databinding.FragmentContentTabBinding
import com.galvalio.x9xtream.databinding.ItemNestedBinding
import com.galvalio.x9xtream.home.adapters.CatsAdapter
import com.galvalio.x9xtream.home.adapters.SeriesAdapter
import com.galvalio.x9xtream.infos.SeriesCategoryInfoActivity
import com.galvalio.x9xtream.startAct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriesFragment : BaseFragment() {
    /**
     * Set in onCreateView; every other method reads it, so none may run before that.
     */
    lateinit var binding: FragmentContentTabBinding
    val adapter = CatsAdapter()
    /**
     * Holds each category paired with its series. Stays null until refreshNested's query returns,
     * and loadItems does nothing while it is null.
     */
    var nestedList: ArrayList<Pair<Category, List<SeriesStream>>>? = null

    val initialItemCount = 4
    val itemsPerLoad = 4
    /**
     * Starts at 3, the index of the last row added by the initial loadItems(0, 4) call, so the
     * first batch loaded on scroll begins at 4.
     */
    var lastLoadedIndex = initialItemCount - 1

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = SeriesFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putString(ARG_PARAM2, param2)
            }
        }
    }

    private fun refreshCats() {
        CoroutineScope(Dispatchers.IO).launch {
            // Checked first because requireContext throws when the fragment has no context.
            if (context == null) return@launch

            val dao = LocalDb.dao(requireContext())
            val list = dao.getCats(2, prefs.seriesCatsOrder)

            withContext(Dispatchers.Main) {
                // The view may have been destroyed while the query ran; if so, binding is left
                // untouched.
                if (!isAdded) return@withContext
                adapter.setList(list)
                binding.recyclerView.adapter = adapter
                loaded()
            }
        }
    }

    private fun refreshNested() {
        CoroutineScope(Dispatchers.IO).launch {
            if (context == null) return@launch

            val dao = LocalDb.dao(requireContext())
            val list =
                dao.getSeriesCatsWithStreams(prefs.seriesCatsOrder, prefs.seriesItemsOrder)

            nestedList = list

            withContext(Dispatchers.Main) {
                if (!isAdded) return@withContext

                // Load first few items immediately
                loadItems(0, initialItemCount)

                // Scroll listener for lazy loading
                setWindowScrollListener(binding.nestedScrollview) {
                    val view =
                        binding.nestedScrollview.getChildAt(0)
                    val diff =
                        view.height - (binding.nestedScrollview.scrollY + binding.nestedScrollview.height)

                    // Fires once the bottom of the scroll view is within 300 px of the content's
                    // end. Example with 6 rows: after the first batch, lastLoadedIndex is 3. A
                    // scroll near the end raises it to 4 and loads rows 4 and 5, since the end
                    // index is min(8, 6) = 6. lastLoadedIndex then becomes 5, which equals size -
                    // 1, so no further loads happen.
                    if (diff < 300 && lastLoadedIndex < list.size - 1) {
                        lastLoadedIndex++
                        loadItems(lastLoadedIndex, itemsPerLoad)
                    }
                }
            }
        }
    }

    /**
     * Adds rows from startIndex up to, but not including, startIndex + count, clipped to the list
     * size, and appends them to nestedContainer in list order. A start at or past the end adds
     * nothing but still hides the loading indicator.
     */
    fun loadItems(startIndex: Int, count: Int) {
        nestedList ?: return

        val endIndex = minOf(startIndex + count, nestedList!!.size)
        for (i in startIndex until endIndex) {
            try {
                val item = nestedList!![i]

                val itemAdapter = SeriesAdapter(true)
                itemAdapter.mPlaylist = playlist
                itemAdapter.mPrefsX = prefs
                itemAdapter.setList(item.second)

                val itemBinding = ItemNestedBinding.inflate(
                    layoutInflater,
                    binding.nestedContainer,
                    false
                )
                itemBinding.recyclerView.itemAnimator = null
                itemBinding.recyclerView.adapter = itemAdapter
                itemBinding.tvName.text = item.first.categoryName
                itemBinding.tvCount.text = "${item.first.count} | More"
                itemBinding.btnMore.setOnClickListener {
                    startAct(
                        SeriesCategoryInfoActivity::class.java,
                        Pair("", item.first.toBundle())
                    )
                }

                binding.nestedContainer.addView(itemBinding.root)
                // Set only after a row is added. A row that throws is skipped, and the index stays
                // at the previous row.
                lastLoadedIndex = i

            } catch (e: Exception) {
            }
        }

        // Hide loading indicator
        loaded()
    }

    fun loaded() {
        binding.loading.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentContentTabBinding.inflate(inflater, container, false)
        // Shows the refresh spinner whenever App.refreshingSeries is true, for as long as the view
        // lifecycle lasts.
        App.refreshingSeries.observe(viewLifecycleOwner) { b -> binding.pbRefreshing.visibility = if (b) View.VISIBLE else View.GONE }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refresh()
    }

    fun refresh() {
        // Shown again on every refresh; the chosen path's call to loaded hides it.
        binding.loading.visibility = View.VISIBLE
        if (prefs.seriesNested) {
            binding.nestedScrollview.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            refreshNested()
        } else {
            binding.nestedScrollview.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            refreshCats()
        }
    }
}

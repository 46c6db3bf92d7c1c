/*
 * Shows live TV categories either as one flat category list or as stacked rows, one per category,
 * each holding a horizontal stream list. refresh picks the mode from prefs.tvsNested. Both paths
 * query LocalDb on an IO coroutine, then switch to the main thread and check isAdded before
 * touching views. In nested mode the query result is kept in nestedList, and loadItems appends
 * rows in batches, with lastLoadedIndex telling the scroll listener where to resume.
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
import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.databinding.FragmentContentTabBinding
import com.galvalio.x9xtream.databinding.ItemNestedBinding
import com.galvalio.x9xtream.home.adapters.CatsAdapter
import com.galvalio.x9xtream.home.adapters.TvsAdapter
import com.galvalio.x9xtream.infos.TvsCategoryInfoActivity
import com.galvalio.x9xtream.startAct
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TvFragment : BaseFragment() {
    lateinit var binding: FragmentContentTabBinding
    /**
     * Categories paired with their streams, in query order; while null, loadItems adds nothing.
     */
    var nestedList: ArrayList<Pair<Category, List<LiveTvStream>>>? = null
    val adapter = CatsAdapter()
    val initialItemCount = 4
    val itemsPerLoad = 4
    /**
     * Starts at 3, the last index the first batch of four creates; loadItems moves it forward as
     * it adds rows.
     */
    var lastLoadedIndex = initialItemCount - 1

    private fun refreshNested() {
        CoroutineScope(Dispatchers.IO).launch {
            // Stops if the fragment is detached, since requireContext would throw.
            if (context == null) return@launch

            val list = LocalDb.dao(requireContext())
                .getTvCatsWithStreams(prefs.tvsCatsOrder, prefs.tvsItemsOrder)

            nestedList = list

            withContext(Dispatchers.Main) {
                if (!isAdded) return@withContext

                loadItems(0, initialItemCount)

                // Load further categories when scrolled near the bottom
                setWindowScrollListener(binding.nestedScrollview) {
                    val sv = binding.nestedScrollview
                    // Pixels left below the viewport: content height minus scroll offset minus
                    // visible height.
                    val diff = sv.getChildAt(0).height - sv.scrollY - sv.height

                    // Within 300 px of the bottom with categories left: after the first batch
                    // lastLoadedIndex is 3, so it becomes 4, indices 4 to 7 load, and it ends at
                    // 7.
                    if (diff < 300 && lastLoadedIndex < list.size - 1) {
                        lastLoadedIndex++
                        loadItems(lastLoadedIndex, itemsPerLoad)
                    }
                }
            }
        }
    }

    fun loadItems(start: Int, count: Int) {
        val list = nestedList ?: return

        // Clamped so a batch near the end loads only the remaining categories; if start is past
        // the end, no rows are added but loaded still runs.
        val end = min(start + count, list.size)

        for (i in start until end) {
            // A failure while building one row skips just that category, and the loop goes on to
            // the next index.
            try {
                val item = list[i]

                val tvsAdapter = TvsAdapter(true).apply {
                    playlist = this@TvFragment.playlist
                    prefsX = this@TvFragment.prefs
                    setList(item.second)
                }

                val itemBinding = ItemNestedBinding.inflate(
                    layoutInflater,
                    binding.nestedContainer,
                    false
                )

                itemBinding.recyclerView.itemAnimator = null
                itemBinding.recyclerView.adapter = tvsAdapter
                itemBinding.tvName.text = item.first.categoryName
                itemBinding.tvCount.text = "${item.first.count} | More"

                itemBinding.btnMore.setOnClickListener {
                    startAct(
                        TvsCategoryInfoActivity::class.java,
                        "" to item.first.toBundle()
                    )
                }

                binding.nestedContainer.addView(itemBinding.root)

                lastLoadedIndex = i

            } catch (e: Exception) {
            }
        }

        loaded()
    }


    fun loaded() {
        binding.loading.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentContentTabBinding.inflate(inflater, container, false)
        // binding is already assigned here, so refresh can change its views before the root is
        // returned.
        refresh()
        // Observing with viewLifecycleOwner stops updates once the view is destroyed.
        App.refreshingTvs.observe(viewLifecycleOwner) {
            binding.pbRefreshing.visibility = if (it) View.VISIBLE else View.GONE
        }
        return binding.root
    }

    fun refresh() {
        binding.loading.visibility = View.VISIBLE
        if (prefs.tvsNested) {
            binding.nestedScrollview.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            refreshNested()
        } else {
            binding.nestedScrollview.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            refreshCats()
        }
    }


    fun refreshCats() {
        CoroutineScope(Dispatchers.IO).launch {
            // Returns without querying if the fragment is detached.
            val cats =
                LocalDb.dao(context ?: return@launch).getCats(3, prefs.tvsCatsOrder)

            withContext(Dispatchers.Main) {
                if (!isAdded) return@withContext
                adapter.setList(cats)
                binding.recyclerView.adapter = adapter
                loaded()
            }
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = TvFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putString(ARG_PARAM2, param2)
            }
        }
    }
}

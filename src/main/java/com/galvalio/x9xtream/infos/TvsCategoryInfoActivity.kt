package com.galvalio.x9xtream.infos

import android.os.Bundle
import androidx.core.view.isVisible
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.databinding.ActivityTvsCategoryInfoBinding
import com.galvalio.x9xtream.home.EmbedSheet
import com.galvalio.x9xtream.home.adapters.TvsAdapter
import com.galvalio.x9xtream.justShow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The channels of one category, opened with Category.toBundle(). The title switches to another
 * live TV category.
 */
class TvsCategoryInfoActivity : BaseActivity() {
    lateinit var binding: ActivityTvsCategoryInfoBinding
    val adapter = TvsAdapter(showList = true)
    var category: Category? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvsCategoryInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        drawStatus()
        adapter.playlist = playlist
        adapter.prefsX = prefsX
        binding.recyclerView.adapter = adapter
        binding.btnBack.setOnClickListener { finish() }
        binding.tvTitle.setOnClickListener {
            EmbedSheet().apply {
                setBaseActivity(this@TvsCategoryInfoActivity)
                catsType = 3
                sort = prefsX.tvsCatsOrder
                currentCategory = category
                setOnClick { load(it) }
            }.justShow(this, "cats")
        }
        load(Category.fromBundle(intent.extras) ?: return finish())
    }

    fun load(cat: Category) {
        category = cat
        binding.tvTitle.text = cat.categoryName
        binding.loading.isVisible = true
        CoroutineScope(Dispatchers.IO).launch {
            val items = dao.getTvs(cat.categoryId, prefsX.tvsItemsOrder)
            withContext(Dispatchers.Main) {
                adapter.setList(items, true)
                binding.tvEmpty.isVisible = items.isEmpty()
                binding.loading.isVisible = false
            }
        }
    }

    override fun refresh() {
        category?.let { load(it) }
    }
}

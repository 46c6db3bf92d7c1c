/*
 * Template for a category screen. A subclass supplies the layout through inflate, loads a
 * category's items through items, and displays them through show. The layout it returns must hold
 * the btn_back, tv_title, loading and tv_empty views that this class finds by id. load records the
 * category, shows the loader, runs items on an IO coroutine, then calls show and updates the empty
 * and loading views on the main thread. Picking another category in the title's sheet and calling
 * refresh both go through load.
 */
package com.galvalio.x9xtream.infos

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.home.EmbedSheet
import com.galvalio.x9xtream.justShow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The items of one category of catsType, opened with Category.toBundle(). The title switches to
 * another category of that type.
 */
abstract class CategoryInfoActivity<T>(private val catsType: Int) : BaseActivity() {
    /**
     * Null until the first load; refresh does nothing while it is null.
     */
    var category: Category? = null
    abstract val catsOrder: Int

    /** Inflates the screen with its list's adapter set up; returns its root. */
    abstract fun inflate(): View
    abstract fun items(categoryId: String): List<T>
    abstract fun show(items: List<T>)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(inflate())
        drawStatus()
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_title).setOnClickListener {
            EmbedSheet().apply {
                setBaseActivity(this@CategoryInfoActivity)
                catsType = this@CategoryInfoActivity.catsType
                sort = catsOrder
                currentCategory = category
                setOnClick { load(it) }
            }.justShow(this, "cats")
        }
        // If the extras hold no category, the screen finishes before anything loads.
        load(Category.fromBundle(intent.extras) ?: return finish())
    }

    fun load(cat: Category) {
        category = cat
        findViewById<TextView>(R.id.tv_title).text = cat.categoryName
        val loading = findViewById<View>(R.id.loading)
        loading.isVisible = true
        // items runs on the IO dispatcher, so subclasses may query the database there. show always
        // runs on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val items = items(cat.categoryId)
            withContext(Dispatchers.Main) {
                show(items)
                // The empty text reflects only the latest load.
                findViewById<View>(R.id.tv_empty).isVisible = items.isEmpty()
                loading.isVisible = false
            }
        }
    }

    override fun refresh() {
        category?.let { load(it) }
    }
}

/*
 * Builds a five-page pager of parental-control screens: live TV, series and movie category lists,
 * then a settings page and a help page. Each category page gets a GenericAdapter created here.
 * refresh fills those adapters from the local database on an IO coroutine, then hands the lists
 * over on the main thread. Tapping a category row flips its locked flag, redraws that row and
 * writes the change back in the background; for the user's own categories it also toggles a stored
 * preference. While no parent email is stored, the pager is forced to the help page.
 */
package com.galvalio.x9xtream.parent

import android.os.Bundle
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import androidx.viewpager.widget.ViewPager
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.MyModificationsHelper
import com.galvalio.x9xtream.databinding.SettingParentControlBinding
import com.galvalio.x9xtream.databinding.SettingParentItemCategoryBinding
import com.galvalio.x9xtream.home.adapters.GenericAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ParentControlActivity : BaseActivity() {
    lateinit var binding: SettingParentControlBinding
    /**
     * Reads the categories of types 1, 2 and 3 and gives them to the movie, series and TV
     * adapters, in that order.
     */
    private fun refresh(
        movieAda: GenericAdapter<Category, SettingParentItemCategoryBinding>,
        seriesAda: GenericAdapter<Category, SettingParentItemCategoryBinding>,
        tvAda: GenericAdapter<Category, SettingParentItemCategoryBinding>
    ) {
        CoroutineScope(IO).launch {
            val dao= LocalDb.dao(this@ParentControlActivity)
            val movies=dao.getCatsParental(1)
            val series=dao.getCatsParental(2)
            val tv=dao.getCatsParental(3)
            // The database reads stay on IO; only the adapter updates move to the main thread,
            // where view work must happen.
            withContext(Main){
                movieAda.submitList(movies)
                seriesAda.submitList(series)
                tvAda.submitList(tv)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The pages take their adapters in their constructors, so they are made anew, not restored
        super.onCreate(null)
        binding= SettingParentControlBinding.inflate(layoutInflater)
        setContentView(binding.root)
        drawStatus()
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.viewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            // Fires on page changes but not for the page shown at start-up, so the start-up case
            // is handled separately at the end of onCreate.
            override fun onPageSelected(position: Int) {
                // Without a parent email, only the settings page (index 3, where it is set) and
                // the help page (index 4) may be shown
                if (position<3 && prefsX.parentEmail==""){
                    binding.viewPager.currentItem=4
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        val movieAda = GenericAdapter(
            Category::class.java,
            SettingParentItemCategoryBinding::inflate
        )
        // The click handler changes the bound Category object itself. notifyItemChanged then
        // rebinds that row from the same object, which shows the new lock state. The position is
        // the one captured when the row was bound.
        movieAda.setBindItemFunction { itemBinding, category, position ->
            itemBinding.tvName.text=category.categoryName
            // The movie list uses GONE, which removes the icon's space. The series and TV lists
            // use INVISIBLE, which keeps the space.
            itemBinding.ivLocked.visibility=if (category.isLocked) VISIBLE else GONE
            itemBinding.root.setOnClickListener {
                category.isLocked = !category.isLocked
                if (category.isMyCategory){
                    val key=Category.getKeyForPrefsNamed(category.type,playlist.key,category.categoryId)
                    // Reads the flag stored under key and writes its negation back, so each tap
                    // flips it. The value comes first and the key second.
                    prefsX.showCategory(!prefsX.showCategory(key),key)
                }
                movieAda.notifyItemChanged(position)
                // The screen has already changed before this point. The database update and the
                // saved list of modified categories catch up in the background, in that order.
                CoroutineScope(IO).launch {
                    LocalDb.dao(this@ParentControlActivity).update(category)
                    MyModificationsHelper.saveModifiedCategories(this@ParentControlActivity)
                }
            }
        }

        val seriesAda = GenericAdapter(
            Category::class.java,
            SettingParentItemCategoryBinding::inflate
        )
        // Same toggle as the movie list, but it refreshes seriesAda.
        seriesAda.setBindItemFunction { itemBinding, category, position ->
            itemBinding.tvName.text=category.categoryName
            itemBinding.ivLocked.visibility=if (category.isLocked) VISIBLE else INVISIBLE

            itemBinding.root.setOnClickListener {
                category.isLocked = !category.isLocked
                if (category.isMyCategory){
                    val key=Category.getKeyForPrefsNamed(category.type,playlist.key,category.categoryId)
                    prefsX.showCategory(!prefsX.showCategory(key),key)
                }
                seriesAda.notifyItemChanged(position)
                CoroutineScope(IO).launch {
                    LocalDb.dao(this@ParentControlActivity).update(category)
                    MyModificationsHelper.saveModifiedCategories(this@ParentControlActivity)
                }
            }
        }

        val tvAda = GenericAdapter(
            Category::class.java,
            SettingParentItemCategoryBinding::inflate
        )
        // Same toggle as the movie list, but it refreshes tvAda.
        tvAda.setBindItemFunction { itemBinding, category, position ->
            itemBinding.tvName.text=category.categoryName
            itemBinding.ivLocked.visibility=if (category.isLocked) VISIBLE else INVISIBLE

            itemBinding.root.setOnClickListener {
                category.isLocked = !category.isLocked
                if (category.isMyCategory){
                    val key= Category.getKeyForPrefsNamed(category.type,playlist.key,category.categoryId)
                    prefsX.showCategory(!prefsX.showCategory(key),key)
                }
                tvAda.notifyItemChanged(position)
                CoroutineScope(IO).launch {
                    LocalDb.dao(this@ParentControlActivity).update(category)
                    MyModificationsHelper.saveModifiedCategories(this@ParentControlActivity)
                }
            }
        }

        val tvFragment=ParentCategoriesFragment(tvAda)
        val moviesFragment=ParentCategoriesFragment(movieAda)
        val seriesFragment=ParentCategoriesFragment(seriesAda)
        val settingFragment= ParentSettingFragment()
        val helpFragment= ParentHelpFragment()

        // The order of insertion sets the page indexes: 0 TV, 1 series, 2 movies, 3 settings, 4
        // help. The index checks in onPageSelected and below depend on it.
        val arrFragments=ArrayList<ModelFrag>()
        arrFragments.add(ModelFrag(getString(R.string.live_tv),R.drawable.ic_tv_1,tvFragment))
        arrFragments.add(ModelFrag(getString(R.string.series),R.drawable.ic_series,seriesFragment))

        arrFragments.add(ModelFrag(getString(R.string.movies),R.drawable.ic_movie,moviesFragment))
        arrFragments.add(ModelFrag(getString(R.string.settings),R.drawable.ic_settings1,settingFragment))
        arrFragments.add(ModelFrag(getString(R.string.help),R.drawable.ic_help,helpFragment))

        val pagerAdapter=ParentPagerAdapter(supportFragmentManager,arrFragments)
        binding.viewPager.adapter=pagerAdapter
        // The pager starts at index 0 without calling onPageSelected, so the jump to help must be
        // made here as well.
        if (prefsX.parentEmail=="") binding.viewPager.currentItem=4

        // Runs after the adapters are handed to their fragments, so the pages exist before their
        // lists fill in.
        refresh(movieAda,seriesAda,tvAda)
    }
}

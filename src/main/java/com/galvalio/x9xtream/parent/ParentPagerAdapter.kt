/*
 * Serves a fixed list of ModelFrag pages to a ViewPager, one fragment per entry, with only the
 * visible page resumed.
 */
package com.galvalio.x9xtream.parent

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Pages of the given fragments, titled for TabLayout.setupWithViewPager. */
class ParentPagerAdapter(fragmentManager: FragmentManager, private val list: List<ModelFrag>) :
    FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = list.size
    override fun getItem(position: Int) = list[position].fragment
    /**
     * Titles come from the same entries as the fragments, so tabs follow page order.
     */
    override fun getPageTitle(position: Int): CharSequence = list[position].title
}

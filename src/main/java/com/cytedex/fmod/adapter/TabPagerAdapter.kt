/*
 * Fragment pager adapter that serves a fixed fragment list and a replaceable title array by
 * position.
 */
package com.cytedex.fmod.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(
    list: List<Fragment>,
    var titleList :Array<String>,
    fm: FragmentManager?
) : FragmentPagerAdapter(fm!!) {
    var list = listOf<Fragment>()

    init {
        this.list = list
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    /**
     * Titles are read by the same index as pages, so titleList needs an entry for each page.
     * setTitle swaps the array without refreshing the pager.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return titleList[position]
    }

    fun setTitle(list: Array<String>) {
        this.titleList = list
    }


}

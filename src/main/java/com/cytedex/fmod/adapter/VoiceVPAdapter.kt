/*
 * Pages a list of RecyclerView instances, using each view itself as the page key so
 * isViewFromObject compares them directly.
 */
package com.cytedex.fmod.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import java.util.ArrayList

class VoiceVPAdapter(viewPapers: ArrayList<RecyclerView>) : PagerAdapter() {
    var list : ArrayList<RecyclerView> = arrayListOf()
    init {
        list = viewPapers
    }
    override fun getCount(): Int {
        return list.size;
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): RecyclerView {
        // A view can have only one parent, so destroyItem must remove it before the same page is
        // instantiated again.
        container.addView(list[position])
        return list[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(list[position])
    }
}

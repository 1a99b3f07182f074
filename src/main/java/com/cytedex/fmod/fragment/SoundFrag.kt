package com.cytedex.fmod.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import androidx.fragment.app.Fragment
import com.cytedex.fmod.adapter.TabPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.wj.fmod.R

/** The sound packs page: a tab for each bundled pack. */
class SoundFrag : Fragment() {
    private val types = arrayOf("原氏", "天使", "笑声", "李云龙", "55开", "pdd", "呆妹吃鸡", "小猪佩奇")
    private val typeFrags = types.map { SoundTypeFrag(it, this) }
    private var pager: ViewPager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_sound_layout, container, false)
        pager = view.findViewById(R.id.sound_vp)
        pager?.adapter = TabPagerAdapter(typeFrags, types, childFragmentManager)
        view.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(pager)
        return view
    }

    /** Redraws every pack's list; only the shown pack keeps its tapped row highlighted. */
    fun notifyAllAdapter() {
        // The attached pages: after a restore they are the re-created ones, not typeFrags.
        childFragmentManager.fragments.filterIsInstance<SoundTypeFrag>().forEach { frag ->
            if (frag.type != types[pager!!.currentItem]) frag.mAdapter?.resetClickPosition()
            frag.mAdapter?.notifyDataSetChanged()
        }
    }
}

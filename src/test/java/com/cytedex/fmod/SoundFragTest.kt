/*
 * Checks the sound-pack page: each tab's list shows the names from its asset JSON. A row tap plays
 * the sound while that row turns #E84D97 and its icon animates until playback ends. The packs must
 * still play after the activity is recreated.
 */
package com.cytedex.fmod

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.cytedex.fmod.utils.RecordUtils
import com.google.android.material.tabs.TabLayout
import com.wj.fmod.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SoundFragTest : AppTest() {
    @Test
    fun eachTabListsItsPackAndATapPlaysTheSoundWithItsRowAnimatedUntilTheEnd() {
        start()
        click(R.id.pkg_sound)
        val tabs = soundFrag.view!!.findViewById<TabLayout>(R.id.tab_layout)
        val pager = soundFrag.view!!.findViewById<ViewPager>(R.id.sound_vp)
        // Asset file stems in tab order: tab i lists sounds[].name from assets[i].json.
        val assets = listOf("yuansi", "tianshi", "xiaosheng", "liyunlong", "kai55", "ppd", "chiji", "peiqi")
        assertEquals(listOf("原氏", "天使", "笑声", "李云龙", "55开", "pdd", "呆妹吃鸡", "小猪佩奇"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        var rows = listOf<View>()
        // Tabs are visited last to first, so the loop ends on tab 0 with rows holding the first
        // pack.
        for (i in assets.indices.reversed()) {
            tabs.getTabAt(i)!!.select()
            idle()
            val frag = soundPage(tabs.getTabAt(i)!!.text!!)
            val sounds = JSONObject(activity.assets.open("${assets[i]}.json").reader().readText()).getJSONArray("sounds")
            rows = (0 until frag.mListView!!.childCount).map { frag.mListView!!.getChildAt(it) }
            assertEquals((0 until sounds.length()).map { sounds.getJSONObject(it).getString("name") },
                rows.map { it.findViewById<TextView>(R.id.name).text.toString() })
        }
        assertEquals(0, pager.currentItem)
        rows[1].performClick()
        idle()
        assertTrue(RecordUtils.get().mediaPlayer.isPlaying)
        val colors = rows.map { it.findViewById<TextView>(R.id.name).currentTextColor }
        // Two colours means the first pack shows two rows, and only the tapped row changes colour.
        assertEquals(listOf(Color.WHITE, Color.parseColor("#E84D97")), colors)
        val animation = rows[1].findViewById<ImageView>(R.id.ic_icon).background as AnimationDrawable
        assertTrue(animation.isRunning)
        idle(MEDIA_MS.toLong())
        // The icon animation stops once MEDIA_MS of playback has run.
        assertFalse(animation.isRunning)
    }

    @Test
    fun thePacksWorkAgainAfterTheActivityIsRecreated() {
        start()
        // recreate() rebuilds the activity and its fragments, which must bind the packs again.
        controller.recreate()
        click(R.id.pkg_sound)
        idle()
        val row = soundPage("原氏").mListView!!.getChildAt(1)
        row.performClick()
        idle()
        assertTrue(RecordUtils.get().mediaPlayer.isPlaying)
        assertEquals(Color.parseColor("#E84D97"), row.findViewById<TextView>(R.id.name).currentTextColor)
    }
}

/*
 * Checks that the bottom bar and the NoScrollViewPager stay in step both ways, and that the pager
 * ignores touch. It also checks that the market dialog appears only from the second launch and
 * that confirming it opens the app's market page.
 */
package com.cytedex.fmod

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.cytedex.fmod.fragment.SettingFrag
import com.cytedex.fmod.view.NoScrollViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.wj.fmod.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {
    @Test
    fun bottomTabsShowTheirPagesAndFollowThePage() {
        start()
        val pager = activity.findViewById<NoScrollViewPager>(R.id.home_vp)!!
        val bottom = activity.findViewById<BottomNavigationView>(R.id.bottomView)!!
        assertEquals(0, pager.currentItem)
        listOf(R.id.my_record, R.id.pkg_sound, R.id.setting, R.id.record).forEachIndexed { i, id ->
            bottom.findViewById<View>(id).performClick()
            // The taps start on page 0, so tap i lands on page (i + 1) % 4; the last tap, record,
            // wraps back to 0.
            assertEquals((i + 1) % 4, pager.currentItem)
        }
        pager.currentItem = 2
        assertEquals(R.id.pkg_sound, bottom.selectedItemId)
        val now = SystemClock.uptimeMillis()
        // A down event is not consumed, so a swipe cannot turn the page.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
        val setting = activity.supportFragmentManager.fragments.filterIsInstance<SettingFrag>()[0]
        assertEquals("变声器\n版本 1.0", (setting.view as TextView).text.toString())
    }

    @Test
    fun marketDialogShowsFromTheSecondLaunchOn() {
        start()
        idle(1000)
        assertNull(ShadowDialog.getLatestDialog())
        // Tearing the activity down and starting again gives the second launch, whose dialog
        // appears only after the 1000 ms idle.
        controller.pause().stop().destroy()
        start()
        assertNull(ShadowDialog.getLatestDialog())
        idle(1000)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        dialogOk()
        val intent = shadowOf(activity).nextStartedActivity
        // Confirming the dialog starts an ACTION_VIEW intent for the app's market details page.
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.wj.fmod", intent.dataString)
    }
}

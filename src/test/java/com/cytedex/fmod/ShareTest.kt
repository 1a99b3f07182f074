/*
 * Shares a saved record and a bundled sound from a row's share popup. share() taps the share icon,
 * picks an app in the latest popup, confirms the dialog and returns the service intent the
 * activity started. The tests then build AudioFocusService from that intent themselves and check
 * that it plays the shared audio.
 */
package com.cytedex.fmod

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytedex.fmod.service.AudioFocusService
import com.cytedex.fmod.utils.RecordUtils
import com.wj.fmod.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.util.DataSource
import java.io.File

class ShareTest : AppTest() {
    /**
     * Registers a MAIN/LAUNCHER activity for com.tencent.mm so the app counts as installed; it
     * uses activity, so it must be called after start().
     */
    private fun installWeChat() {
        val launcher = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        shadowOf(activity.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(activity.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** Taps the row's share icon, chooses the app and confirms; returns the service intent started. */
    private fun share(row: View, app: Int): Intent? {
        row.findViewById<View>(R.id.share).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(app).performClick()
        dialogOk()
        // nextStartedService removes the intent it returns, so this call yields the service start
        // from this share.
        return shadowOf(activity).nextStartedService
    }

    private fun firstRow(list: RecyclerView) = list.getChildAt(0)

    @Test
    fun sharesARecordToWeChatWhichThenPlaysWithAudioFocus() {
        File(recordsDir, "a.wav").writeText("a")
        start()
        installWeChat()
        click(R.id.my_record)
        val intent = share(firstRow(activity.getMyRecordFrag()!!.view!!.findViewById(R.id.listview)), R.id.share_weixin)!!
        assertEquals("com.tencent.mm", shadowOf(activity).nextStartedActivity.component!!.packageName)
        assertEquals(AudioFocusService::class.java.name, intent.component!!.className)

        // Robolectric only records startService, so the service is created and started here by
        // hand with start id 1.
        val service = Robolectric.buildService(AudioFocusService::class.java, intent).create().startCommand(0, 1).get()
        idle()
        assertTrue(RecordUtils.get().mediaPlayer.isPlaying)
        assertEquals(DataSource.toDataSource(recordsDir.path + "/a.wav"), shadowOf(RecordUtils.get().mediaPlayer).dataSource)
        assertFalse(shadowOf(service).isStoppedBySelf)
        idle(MEDIA_MS.toLong())
        // The service keeps running while audio plays and stops itself once the MEDIA_MS track
        // ends.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun sharesABundledSoundAndSaysWhenQQIsMissing() {
        start()
        click(R.id.pkg_sound)
        val intent = share(firstRow(soundPage("原氏").mListView!!), R.id.share_qq)!!
        // No QQ package is registered, so a toast replaces the launch, yet the service intent is
        // still sent.
        assertEquals("未安装QQ", toast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("assets", intent.getStringExtra("from"))
        // A bundled sound travels as from=assets plus the asset's file name, not a full path.
        assertEquals("yuanshi_kaichang.mp3", intent.getStringExtra("voice_path"))
        Robolectric.buildService(AudioFocusService::class.java, intent).create().startCommand(0, 1)
        idle()
        assertTrue(RecordUtils.get().mediaPlayer.isPlaying)
    }
}

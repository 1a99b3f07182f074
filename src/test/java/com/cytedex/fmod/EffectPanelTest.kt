/*
 * Drives the effect panel that the OK button opens once a take exists. openPanel takes the panel
 * from the application's latest popup window and returns its pager. preview switches the pager's
 * page, finds that page's list, taps a row, then waits until played holds exactly the expected
 * bytes, two per sample. played is filled by the ShadowAudioTrack listener that the save test adds
 * before start().
 */
package com.cytedex.fmod

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cytedex.fmod.fragment.RecordFrag.RecordEnum
import com.wj.fmod.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import java.io.ByteArrayOutputStream
import java.io.File

class EffectPanelTest : AppTest() {
    private val played = ByteArrayOutputStream()

    private fun openPanel(): ViewPager {
        click(R.id.btn_ok)
        val panel = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        idle()
        return panel.findViewById(R.id.voice_vp)
    }

    /** Taps the effect at index of the panel's page and waits until its preview has played. */
    private fun preview(pager: ViewPager, page: Int, index: Int, bytes: Int) {
        pager.currentItem = page
        idle()
        // Child order need not match page order, so the list is chosen by its first name: page p
        // starts at voiceNames[p * 8], so page 2 starts at index 16.
        val list = (0 until pager.childCount).map { pager.getChildAt(it) as RecyclerView }
            .first { (it.adapter as com.cytedex.fmod.fragment.RecordFrag.VoiceAdapter).list[0] == VoiceFileStore.voiceNames[page * 8] }
        list.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.voice_layout).performClick()
        // Cleared after the tap so that the count below holds only this preview's output.
        played.reset()
        idle(200)
        waitFor { played.size() == bytes }
        // select_bg marks the tapped effect as the chosen one that save_btn uses.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.select_bg).visibility)
    }

    @Test
    fun okWithoutATakeAsksToRecordFirst() {
        start()
        click(R.id.btn_ok)
        assertEquals("请先尝试录一段语音试试!", toast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
    }

    @Test
    fun previewsEffectsComputedFromTheTakeThenSavesWithOne() {
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> synchronized(played) { played.write(data) } }
        start()
        val samples = tone()
        val take = recordTake(samples)
        val pager = openPanel()
        assertEquals(3, pager.adapter!!.count)
        // Effect 0 plays the take unchanged, so the bytes decode to the recorded samples.
        preview(pager, 0, 0, samples.size * 2)
        assertArrayEquals(samples, pcm(played.toByteArray()))
        // Effect 2 stretches the take by 1 / 0.75: 16000 samples would give 21333 samples, so
        // 42666 bytes, and its opening samples differ from the take.
        preview(pager, 0, 2, (samples.size / 0.75).toInt() * 2)
        assertNotEquals(samples.toList(), pcm(played.toByteArray()).take(samples.size))
        // Page 2's first effect shortens the take to samples / 1.1, so 16000 samples give 14545;
        // this effect stays selected for the save.
        preview(pager, 2, 0, (samples.size / 1.1).toInt() * 2)

        click(R.id.save_btn)
        // The saved file sits in the take's folder, with .mp3 replaced by the chosen effect's
        // suffix plus .wav.
        val saved = File(take.path.replace(".mp3", "_外星人.wav"))
        waitFor { toast() == "保存成功!" }
        assertTrue(saved.exists())
        assertEquals(1, activity.findViewById<ViewPager>(R.id.home_vp)!!.currentItem)
        assertTrue(VoiceFileStore.fileHolder.files.contains(saved.name))

        recordTake()
        openPanel()
        click(R.id.save_btn)
        // The new panel has no effect chosen, so nothing is saved: the folder holds the first
        // take, its WAV and the second take.
        assertEquals("请先选择一个音效", toast())
        assertEquals(3, recordsDir.list()!!.size)
    }

    @Test
    fun recordAgainDeletesTheTake() {
        start()
        val take = recordTake()
        openPanel()
        click(R.id.retry_record_btn)
        idle()
        assertFalse(take.exists())
        assertEquals(RecordEnum.NOTHING, recordFrag.mCurRecordStatus)
    }
}

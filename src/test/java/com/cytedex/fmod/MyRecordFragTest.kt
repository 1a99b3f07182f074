/*
 * Exercises the My Records list. startWith writes the named files into recordsDir with rising
 * modification times, gives ShadowMediaPlayer a duration for each file, starts the activity and
 * opens the list. rows() reads the RecyclerView's current children. After a rename, a delete or
 * updateData, the test therefore calls refreshed() to lay the list out before it reads rows.
 */
package com.cytedex.fmod

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytedex.fmod.utils.RecordUtils
import com.wj.fmod.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

class MyRecordFragTest : AppTest() {
    private lateinit var list: RecyclerView

    private fun startWith(vararg names: String) {
        // File i gets modification time (i + 1) × 1,000,000 ms. That gives a.wav 1,000,000, b.wav
        // 2,000,000 and c.wav 3,000,000, so the last name is the newest.
        names.forEachIndexed { i, name -> File(recordsDir, name).apply { writeText(name) }.setLastModified(1_000_000L * (i + 1)) }
        ShadowMediaPlayer.setMediaInfoProvider {
            // Only b.wav reports 65,000 ms, which its row shows as 01:05; every other file reports
            // MEDIA_MS.
            ShadowMediaPlayer.MediaInfo(if (it == DataSource.toDataSource(recordsDir.path + "/b.wav")) 65_000 else MEDIA_MS, 0)
        }
        start()
        click(R.id.my_record)
        list = activity.getMyRecordFrag()!!.view!!.findViewById(R.id.listview)
    }

    private fun rows() = (0 until list.childCount).map { list.getChildAt(it) }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun tap(row: View, id: Int) {
        row.findViewById<View>(id).performClick()
        idle()
    }

    private fun refreshed(): List<View> {
        // measure(0, 0) passes UNSPECIFIED specs; the fixed 480 × 800 layout then rebinds the rows
        // to the current data.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        return rows()
    }

    @Test
    fun listsNewestFirstWithLengthsAndPlaysPausesAndSeeksARow() {
        startWith("a.wav", "b.wav", "c.wav")
        assertEquals(listOf("c.wav", "b.wav", "a.wav"), rows().map { text(it, R.id.file_name) })
        assertEquals(listOf("00:02", "01:05", "00:02"), rows().map { text(it, R.id.file_time) })
        val row = rows()[0]
        val bar = row.findViewById<SeekBar>(R.id.seekBar)
        val player = RecordUtils.get().mediaPlayer
        tap(row, R.id.img_play)
        assertTrue(player.isPlaying)
        assertEquals(R.drawable.img_pause, shadowOf(row.findViewById<ImageView>(R.id.img_play).drawable).createdFromResId)
        assertEquals(MEDIA_MS, bar.max)
        idle(600)
        // After 600 ms the bar has moved to at least 600, but not beyond the player's position.
        assertTrue(bar.progress in 600..player.currentPosition)
        bar.progress = 1500
        // Setting progress alone does not seek; the seek happens when tracking stops, which the
        // shadow lets the test call directly.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        idle()
        assertEquals(1500, player.currentPosition)

        // Pausing the activity pauses playback, and resuming it restarts playback.
        controller.pause()
        assertFalse(player.isPlaying)
        controller.resume()
        assertTrue(player.isPlaying)
        tap(row, R.id.img_play)
        assertFalse(player.isPlaying)
        // A second tap stops the row and resets its bar to 0.
        assertEquals(0, bar.progress)
    }

    @Test
    fun renamesAndDeletesARecord() {
        startWith("a.wav", "b.wav")
        tap(rows()[0], R.id.edit)
        val dialog = ShadowDialog.getLatestDialog()
        // The rename field starts with the current name, b.wav, which is the newer of the two
        // files.
        dialog.findViewById<EditText>(android.R.id.edit)!!.apply {
            assertEquals("b.wav", text.toString())
            setText("new.wav")
        }
        dialogOk()
        assertTrue(File(recordsDir, "new.wav").exists())
        assertFalse(File(recordsDir, "b.wav").exists())
        assertEquals("new.wav", text(refreshed()[0], R.id.file_name))

        // Row 1 is a.wav; confirming deletes both the file and its row.
        tap(rows()[1], R.id.del)
        dialogOk()
        assertFalse(File(recordsDir, "a.wav").exists())
        assertEquals(listOf("new.wav"), refreshed().map { text(it, R.id.file_name) })
    }

    @Test
    fun thePlayingRowStillPausesAndStopsOnDeleteAfterTheListRedraws() {
        startWith("a.wav", "b.wav", "c.wav")
        val player = RecordUtils.get().mediaPlayer
        tap(rows()[1], R.id.img_play)
        // Deletes c.wav, which sits above the playing b.wav; the rows shift but playback goes on.
        tap(rows()[0], R.id.del)
        dialogOk()
        assertTrue(player.isPlaying)
        // b.wav, now in row 0, still pauses on its own tap.
        tap(refreshed()[0], R.id.img_play)
        assertFalse(player.isPlaying)

        tap(rows()[0], R.id.img_play)
        // updateData rebuilds the list while b.wav plays; deleting its row after the redraw must
        // still stop playback.
        activity.getMyRecordFrag()!!.updateData()
        tap(refreshed()[0], R.id.del)
        dialogOk()
        assertFalse(player.isPlaying)
        assertEquals(listOf("a.wav"), refreshed().map { text(it, R.id.file_name) })
    }
}

/*
 * Covers the record page's button and delete icon: capturing a take while back is ignored, asking
 * for the microphone permission, and a failing recorder. It also covers playing the take and
 * deleting it after a confirmation. recordTake from AppTest runs the capture, and the block passed
 * to it runs while recording is under way.
 */
package com.cytedex.fmod

import android.Manifest
import com.cytedex.fmod.fragment.RecordFrag.RecordEnum
import com.cytedex.fmod.utils.RecordUtils
import com.wj.fmod.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.util.DataSource
import java.io.File

class RecordFragTest : AppTest() {
    @Test
    fun recordsATakeOfTheMicrophoneAndIgnoresBackMeanwhile() {
        start()
        val samples = tone()
        val take = recordTake(samples) {
            assertTrue(RecordUtils.get().isRecordIng)
            activity.onBackPressed()
            assertFalse(activity.isFinishing)
        }
        assertEquals(recordsDir, take.parentFile)
        assertTrue(take.name.endsWith(".mp3"))
        // The take in recordsDir holds exactly the captured samples, and the fragment then waits
        // in PAUSE.
        assertArrayEquals(samples, samplesOf(take))
        assertEquals(RecordEnum.PAUSE, recordFrag.mCurRecordStatus)
    }

    @Test
    fun withoutThePermissionATapOnlyAsksForIt() {
        start()
        click(R.id.btn_record)
        // RECORD_AUDIO is the third permission of the last request; without a grant the tap starts
        // nothing.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).lastRequestedPermission.requestedPermissions[2])
        assertEquals(RecordEnum.NOTHING, recordFrag.mCurRecordStatus)
        assertFalse(RecordUtils.get().isRecordIng)
    }

    @Test
    fun aRecorderErrorEndsIdleWithoutATake() {
        start()
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Every read returns a negative count, so recording fails on its first read.
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean) = -3
        })
        click(R.id.btn_record)
        // The failure is reported asynchronously, so the test waits for recording to end and for
        // the status to go back to NOTHING, with no file left behind.
        waitFor { !RecordUtils.get().isRecordIng && recordFrag.mCurRecordStatus == RecordEnum.NOTHING }
        idle()
        assertEquals(RecordEnum.NOTHING, recordFrag.mCurRecordStatus)
        assertEquals(0, recordsDir.list()!!.size)
    }

    @Test
    fun playsTheTakeUntilItsEndOrATap() {
        start()
        val take = recordTake()
        click(R.id.btn_record)
        idle()
        assertEquals(RecordEnum.PLAY, recordFrag.mCurRecordStatus)
        assertTrue(RecordUtils.get().mediaPlayer.isPlaying)
        assertEquals(DataSource.toDataSource(take.path), shadowOf(RecordUtils.get().mediaPlayer).dataSource)
        // Playback completes after MEDIA_MS, which returns the status to PAUSE.
        idle(MEDIA_MS.toLong())
        assertEquals(RecordEnum.PAUSE, recordFrag.mCurRecordStatus)
        click(R.id.btn_record)
        idle()
        // A tap while playing stops the player and leaves the status in PAUSE.
        click(R.id.btn_record)
        assertEquals(RecordEnum.PAUSE, recordFrag.mCurRecordStatus)
        assertFalse(RecordUtils.get().mediaPlayer.isPlaying)
    }

    @Test
    fun deletesTheTakeAfterConfirmingAndMyRecordsHearsOfIt() {
        start()
        click(R.id.img_del)
        // With no take, the delete icon shows no dialog.
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog())
        val take = recordTake()
        File(recordsDir, "kept.wav").writeText("x")
        click(R.id.img_del)
        dialogOk()
        // Deletion is delayed: the take survives the confirm and is gone after 1000 ms, when the
        // store lists only kept.wav.
        assertTrue(take.exists())
        idle(1000)
        assertFalse(take.exists())
        assertEquals("删除成功!", toast())
        assertEquals(RecordEnum.NOTHING, recordFrag.mCurRecordStatus)
        assertEquals(listOf("kept.wav"), VoiceFileStore.fileHolder.files)
    }
}

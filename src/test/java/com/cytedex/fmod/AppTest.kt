/*
 * Base for Robolectric tests that drive MainActivity through clicks and dialogs. Media reports a
 * fixed length, and the microphone reads from a given sample array. waitFor lets background
 * recording threads catch up by running the main looper between short sleeps. recordTake ties
 * these together: it grants the permission, feeds samples, presses record twice and returns the
 * take's file.
 */
package com.cytedex.fmod

import android.Manifest
import android.app.Dialog
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.cytedex.fmod.activity.MainActivity
import com.cytedex.fmod.fragment.RecordFrag
import com.cytedex.fmod.fragment.SoundFrag
import com.cytedex.fmod.fragment.SoundTypeFrag
import com.cytedex.fmod.utils.FileUtils
import com.wj.fmod.R
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** Starts the app as the launcher does; Robolectric plays the device (microphone, speaker, other apps). */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity get() = controller.get()
    /**
     * These getters look up again on every use, so they still find the current fragments after the
     * activity is recreated.
     */
    val recordFrag get() = activity.supportFragmentManager.fragments.filterIsInstance<RecordFrag>()[0]
    val recordsDir get() = File(FileUtils.getCacheFileDirectory())
    val soundFrag get() = activity.supportFragmentManager.fragments.filterIsInstance<SoundFrag>()[0]

    /** The sound pack page of type, as it is attached now. */
    fun soundPage(type: CharSequence) =
        soundFrag.childFragmentManager.fragments.filterIsInstance<SoundTypeFrag>().first { it.type == type }

    @Before
    fun setUp() {
        // Every data source given to a MediaPlayer reports MEDIA_MS with no preparation delay, so
        // durations and playback are predictable.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0) }
    }

    fun start() {
        // setup() runs create, start, resume and making visible, in the order a launch would.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Runs main-looper tasks due within ms of simulated time. With 0 it runs only tasks already
     * due.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun waitFor(condition: () -> Boolean) {
        // At most 1000 rounds with a 5 ms real sleep each, about five seconds, before the test
        // fails.
        repeat(1000) {
            idle()
            if (condition()) return
            Thread.sleep(5)
        }
        fail("timed out")
    }

    fun click(id: Int) = activity.findViewById<View>(id)!!.performClick()

    fun dialogOk() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Feeds samples to the microphone, then silence; returns how many were read. */
    fun feed(samples: ShortArray): AtomicInteger {
        val fed = AtomicInteger()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                // Hands out at most what is left. Once everything is read, it returns 0 after a
                // short sleep, so the reader gets silence instead of spinning.
                val length = minOf(size, samples.size - fed.get())
                if (length == 0) Thread.sleep(5)
                System.arraycopy(samples, fed.get(), data, offset, length)
                // The count grows only after the copy, so waitFor sees it only once the data is in
                // the reader's buffer.
                return length.also { fed.addAndGet(it) }
            }
        })
        return fed
    }

    /** Records a take of samples through the record button; returns its file. */
    fun recordTake(samples: ShortArray = tone(), whileRecording: () -> Unit = {}): File {
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val fed = feed(samples)
        click(R.id.btn_record)
        // The button is pressed a second time only after every sample has been read, so the take
        // holds all of them.
        waitFor { fed.get() == samples.size }
        assertEquals(RecordFrag.RecordEnum.RECORD, recordFrag.mCurRecordStatus)
        whileRecording()
        click(R.id.btn_record)
        // mCurVoicePath stays empty until stopping has finished and the take is saved.
        waitFor { recordFrag.mCurVoicePath.isNotEmpty() }
        return File(recordFrag.mCurVoicePath)
    }

    /**
     * A sine with a period of about 31.4 samples (2π·5) and amplitude 10000, 8000 samples by
     * default.
     */
    fun tone(count: Int = 8000) = ShortArray(count) { (Math.sin(it / 5.0) * 10000).toInt().toShort() }

    /**
     * Skips a fixed 44-byte header, so it reads correctly only files with the plain header and no
     * extra chunks.
     */
    fun samplesOf(file: File): ShortArray = pcm(file.readBytes().copyOfRange(44, file.length().toInt()))

    fun pcm(bytes: ByteArray): ShortArray {
        val shorts = ShortArray(bytes.size / 2)
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts)
        return shorts
    }

    companion object {
        const val MEDIA_MS = 2000
    }
}

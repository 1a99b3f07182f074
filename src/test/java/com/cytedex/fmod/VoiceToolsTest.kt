/*
 * Applies VoiceTools.changeVoice to one take in every listed mode, then checks that mode 0 copies
 * the take while all outputs differ. A second test stops a playing preview from inside the audio
 * listener.
 */
package com.cytedex.fmod

import com.cytedex.fmod.changevoice.VoiceTools
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAudioTrack
import java.io.File

class VoiceToolsTest : AppTest() {
    private val modes = listOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17)

    @Test
    fun everyEffectChangesTheTakeItsOwnWayAndTheOriginalKeepsIt() {
        start()
        val take = recordTake()
        val outputs = modes.map { mode ->
            val out = File(recordsDir, "$mode.wav")
            VoiceTools.changeVoice(take.path, mode, true, out.path)
            samplesOf(out).toList()
        }
        assertArrayEquals(samplesOf(take), outputs[0].toShortArray())
        // Seventeen modes must give seventeen distinct sample lists.
        assertEquals(modes.size, outputs.toSet().size)
    }

    @Test
    fun voiceStopEndsThePreview() {
        start()
        val take = recordTake(tone(64000))
        var written = 0
        ShadowAudioTrack.addAudioDataListener { _, data, _ ->
            written += data.size
            VoiceTools.voiceStop()
        }
        VoiceTools.changeVoice(take.path, 0, false, "")
        // Stopping at the first write leaves the count at 1 or more but below the take's 128000
        // bytes.
        assertTrue(written in 1 until 64000 * 2)
    }
}

/*
 * Plays one effect preview on a worker thread for a tapped grid item. It writes the tapped name
 * and a matching mode into the fragment, where a later save reuses them, then calls
 * VoiceTools.changeVoice with saving off, which blocks while the preview plays.
 * isVoiceChangePlaying is true for that span, so UI-thread handlers know to stop playback first.
 * Afterwards the clock is reset through stopCountTimer, which switches to the UI thread.
 */
package com.cytedex.fmod.fragment

import android.util.Log
import com.cytedex.fmod.changevoice.VoiceTools

internal class VoiceChangeRunnable(
    private val frag: RecordFrag,
    private val adapter: RecordFrag.VoiceAdapter,
    private val position: Int
) : Runnable {
    override fun run() {
        // The name is read from the adapter list at the position captured when the item was bound.
        var name = adapter.list[position];
        frag.mCurVoiceName = name;
        frag.isVoiceChangePlaying = true
        // Each listed name sets mCurVoiceMode to the same number it passes to VoiceTools, for
        // example "女生" gives 11 and "教室" gives 10; a name not listed leaves the mode unchanged and
        // calls nothing.
        when (adapter.list[position]) {
            "原声" -> {
                frag.mCurVoiceMode = 0
                VoiceTools.changeVoice(frag.mCurVoicePath, 0, false, "")
            }
            "萝莉" -> {
                frag.mCurVoiceMode = 1
                VoiceTools.changeVoice(frag.mCurVoicePath, 1, false, "")
            }
            "大叔" -> {
                frag.mCurVoiceMode = 2
                VoiceTools.changeVoice(frag.mCurVoicePath, 2, false, "")
            }
            "惊悚" -> {
                frag.mCurVoiceMode = 3
                VoiceTools.changeVoice(frag.mCurVoicePath, 3, false, "")
            }
            "搞怪" -> {
                frag.mCurVoiceMode = 4
                VoiceTools.changeVoice(frag.mCurVoicePath, 4, false, "")
            }
            "空灵" -> {
                frag.mCurVoiceMode = 5
                VoiceTools.changeVoice(frag.mCurVoicePath, 5, false, "")
            }
            "山谷" -> {
                frag.mCurVoiceMode = 6
                VoiceTools.changeVoice(frag.mCurVoicePath, 6, false, "")
            }
            "大堂" -> {
                frag.mCurVoiceMode = 7
                VoiceTools.changeVoice(frag.mCurVoicePath, 7, false, "")
            }
            "男生" -> {
                frag.mCurVoiceMode = 8
                VoiceTools.changeVoice(frag.mCurVoicePath, 8, false, "")
            }
            "女生" -> {
                frag.mCurVoiceMode = 11
                VoiceTools.changeVoice(frag.mCurVoicePath, 11, false, "")
            }
            "教室" -> {
                frag.mCurVoiceMode = 10
                VoiceTools.changeVoice(frag.mCurVoicePath, 10, false, "")
            }
            "强电流" -> {
                frag.mCurVoiceMode = 12
                VoiceTools.changeVoice(frag.mCurVoicePath, 12, false, "")
            }
            "小黄人" -> {
                frag.mCurVoiceMode = 13
                VoiceTools.changeVoice(frag.mCurVoicePath, 13, false, "")
            }
            "慢吞吞" -> {
                frag.mCurVoiceMode = 14
                VoiceTools.changeVoice(frag.mCurVoicePath, 14, false, "")
            }
            "现场" -> {
                frag.mCurVoiceMode = 15
                VoiceTools.changeVoice(frag.mCurVoicePath, 15, false, "")
            }
            "扭曲" -> {
                frag.mCurVoiceMode = 16
                VoiceTools.changeVoice(frag.mCurVoicePath, 16, false, "")
            }
            "外星人" -> {
                frag.mCurVoiceMode = 17
                VoiceTools.changeVoice(frag.mCurVoicePath, 17, false, "")
            }
        }
        // Runs once changeVoice returns; stopCountTimer posts its work to the UI thread because
        // this is a worker thread.
        frag.stopCountTimer()
        frag.isVoiceChangePlaying = false
        Log.v("fmod_demo", "效果播放完毕")
    }
}

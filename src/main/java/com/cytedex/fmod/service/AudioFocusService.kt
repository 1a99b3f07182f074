package com.cytedex.fmod.service

import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.IBinder
import com.cytedex.fmod.utils.RecordUtils

/**
 * Plays a shared voice with audio focus: extra "from" is "assets" (voice_path names an asset) or
 * "cache" (voice_path is a file path). Gives the focus back and stops itself when the voice ends.
 */
class AudioFocusService : Service() {
    private val focusListener = AudioManager.OnAudioFocusChangeListener { }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val path = intent?.getStringExtra("voice_path") ?: return START_NOT_STICKY
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        val completion = MediaPlayer.OnCompletionListener {
            audioManager.abandonAudioFocus(focusListener)
            stopSelf(startId)
        }
        if (intent.getStringExtra("from") == "assets") {
            RecordUtils.get().playFromAssets(this, path, completion)
        } else {
            RecordUtils.get().playFromFilePath(this, path, completion, null)
        }
        return START_NOT_STICKY
    }
}

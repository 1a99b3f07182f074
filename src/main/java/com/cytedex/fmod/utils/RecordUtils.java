/*
 * A process-wide singleton that owns one MediaPlayer for all playback and the current recorder.
 * Every play call resets that player, so a new sound cuts off the one playing, and its completion
 * and prepared listeners replace the earlier ones. curPlayState follows the player and is set on
 * prepare, pause, resume, stop and completion. countTimer polls that state on the main thread to
 * move a SeekBar until it reads STOP.
 */
package com.cytedex.fmod.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;
import java.io.IOException;
import tech.oom.idealrecorder.IdealRecorder;
import tech.oom.idealrecorder.StatusListener;

/** Records takes and plays voices through one shared MediaPlayer. */
public class RecordUtils {
    public enum PLAY_STATE { STOP, PLAY, PAUSE }

    /**
     * Created lazily inside the synchronized get(), so concurrent first calls still share one
     * instance.
     */
    private static RecordUtils instance;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Bound to the main looper, so the seek bar is only touched on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only this class's methods and setCurPlayState change this. Direct use of the player obtained
     * from getMediaPlayer() leaves it as it was.
     */
    private PLAY_STATE curPlayState = PLAY_STATE.STOP;
    private IdealRecorder recorder;
    private Runnable seekBarTimer;

    public static synchronized RecordUtils get() {
        if (instance == null) {
            instance = new RecordUtils();
        }
        return instance;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public PLAY_STATE getCurPlayState() {
        return curPlayState;
    }

    public void setCurPlayState(PLAY_STATE curPlayState) {
        this.curPlayState = curPlayState;
    }

    /** Records a new take into the records folder; its WAV file is named "*.mp3". */
    public void startRecord(StatusListener listener) {
        // A millisecond timestamp name keeps takes distinct and in creation order. Each call
        // replaces the reference, so stopRecord reaches only the latest recorder.
        recorder = new IdealRecorder(FileUtils.INSTANCE.getCacheFileDirectory() + System.currentTimeMillis() + ".mp3", listener);
        recorder.start();
    }

    public void stopRecord() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    public boolean isRecordIng() {
        return recorder != null && recorder.isRecording();
    }

    public void playFromFilePath(Context context, String path, MediaPlayer.OnCompletionListener completion,
                                 MediaPlayer.OnPreparedListener prepared) {
        try {
            // reset() returns the player to idle from any state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            play(completion, prepared);
        } catch (IOException e) {
            Log.e("RecordUtils", "can't play " + path, e);
        }
    }

    public void playFromAssets(Context context, String name, MediaPlayer.OnCompletionListener completion) {
        // The player duplicates the descriptor, so try-with-resources can close it once
        // setDataSource has returned.
        try (AssetFileDescriptor asset = context.getAssets().openFd(name)) {
            mediaPlayer.reset();
            // Assets are stored inside the package file, so the offset and length select this
            // asset's slice of it.
            mediaPlayer.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            play(completion, null);
        } catch (IOException e) {
            Log.e("RecordUtils", "can't play asset " + name, e);
        }
    }

    /** Prepares in the background, then starts and calls prepared; the end sets STOP and calls completion. */
    private void play(MediaPlayer.OnCompletionListener completion, MediaPlayer.OnPreparedListener prepared) {
        // The listeners are set before prepareAsync, so a quick prepare cannot miss them. Each
        // call overwrites the listeners of the previous play.
        mediaPlayer.setOnCompletionListener(mp -> {
            curPlayState = PLAY_STATE.STOP;
            completion.onCompletion(mp);
        });
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            curPlayState = PLAY_STATE.PLAY;
            if (prepared != null) {
                prepared.onPrepared(mp);
            }
        });
        // Returns at once. Playback starts in the prepared listener above, not here.
        mediaPlayer.prepareAsync();
    }

    public void playerStop() {
        mediaPlayer.reset();
        curPlayState = PLAY_STATE.STOP;
    }

    public void stopPlay() {
        playerStop();
    }

    public void playerPause() {
        // pause() is only valid while the player is playing. Otherwise the state is left
        // unchanged.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            curPlayState = PLAY_STATE.PAUSE;
        }
    }

    public void playerContinue() {
        // Resumes from where pause left off and marks the state PLAY.
        mediaPlayer.start();
        curPlayState = PLAY_STATE.PLAY;
    }

    /** Sets the bar's max to the length in ms; its progress follows the position until playback stops. */
    public void countTimer(SeekBar seekBar) {
        // Removes the previous timer, so a single polling loop drives a bar at any time.
        countTimerCannel();
        // The maximum and the progress are both in milliseconds. getDuration gives a meaningful
        // value only once the player is prepared.
        seekBar.setMax(mediaPlayer.getDuration());
        seekBarTimer = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer.isPlaying()) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
                // Keeps polling while paused, so resuming needs no new timer. The loop ends by
                // itself once the state is STOP.
                if (curPlayState != PLAY_STATE.STOP) {
                    handler.postDelayed(this, 200);
                }
            }
        };
        // The first run is called directly, so the bar updates at once. Later runs follow every
        // 200 ms.
        seekBarTimer.run();
    }

    public void countTimerCannel() {
        handler.removeCallbacks(seekBarTimer);
    }

    /** The length of the audio file in ms; 0 where it can't be read. */
    public long getAudioFileVoiceTime(String path) {
        // A separate player, so measuring a file leaves playback on the shared player alone. It is
        // released on every path.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare() blocks until the file has been parsed, so the caller's thread waits for
            // it.
            player.prepare();
            return player.getDuration();
        } catch (IOException | RuntimeException e) {
            return 0;
        } finally {
            player.release();
        }
    }
}

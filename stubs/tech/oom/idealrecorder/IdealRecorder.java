package tech.oom.idealrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Stand-in for the IdealRecorder library (no registry serves it): records the microphone through
 * AudioRecord on its own thread into a 16-bit PCM mono WAV file and reports to a StatusListener on
 * the main thread: started, data, then error (if AudioRecord fails) and stopped, then file saved.
 */
public class IdealRecorder {
    public static final int SAMPLE_RATE = 16000;
    private final String path;
    private final StatusListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean recording;

    public IdealRecorder(String path, StatusListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    public void start() {
        recording = true;
        new Thread(this::record).start();
    }

    public void stop() {
        recording = false;
    }

    private void record() {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        AudioRecord audioRecord = null;
        try {
            int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 4096);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            audioRecord.startRecording();
            main.post(listener::onStartRecording);
            short[] buffer = new short[size / 2];
            ByteBuffer bytes = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
            while (recording) {
                int length = audioRecord.read(buffer, 0, buffer.length);
                if (length < 0) {
                    throw new IllegalStateException("AudioRecord.read failed: " + length);
                }
                short[] data = Arrays.copyOf(buffer, length);
                main.post(() -> listener.onRecordData(data, length));
                bytes.clear();
                bytes.asShortBuffer().put(data);
                pcm.write(bytes.array(), 0, length * 2);
            }
        } catch (RuntimeException e) {
            recording = false;
            main.post(() -> listener.onRecordError(-1, e.getMessage()));
            main.post(listener::onStopRecording);
            return;
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
        main.post(listener::onStopRecording);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(wavHeader(pcm.size()));
            pcm.writeTo(out);
            main.post(() -> listener.onFileSaveSuccess(path));
        } catch (IOException e) {
            main.post(() -> listener.onFileSaveFailed(e.getMessage()));
        }
    }

    private static byte[] wavHeader(int dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLength);
        return header.array();
    }
}

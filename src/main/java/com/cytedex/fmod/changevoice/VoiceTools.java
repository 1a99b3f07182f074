package com.cytedex.fmod.changevoice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The voice effects. The app ran them on a native sound engine that can't be had here; they are
 * computed in plain Java instead: the 16-bit mono WAV take is read, its samples are changed as the
 * mode says (the modes that VoiceChangeRunnable names), and the result is played through AudioTrack
 * or written as a WAV file.
 */
public class VoiceTools {
    private static final AtomicInteger generation = new AtomicInteger();

    /**
     * save=false plays the changed take and returns when it ends or voiceStop() is called;
     * save=true writes it to savePath.
     */
    public static void changeVoice(String path, int mode, boolean save, String savePath) {
        int current = generation.incrementAndGet();
        try {
            ByteBuffer take = readWavData(path);
            int rate = take.getInt(0);
            take.position(4);
            float[] samples = new float[take.remaining() / 2];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = take.getShort() / 32768f;
            }
            byte[] pcm = toPcm(apply(samples, rate, mode));
            if (save) {
                writeWav(savePath, pcm, rate);
            } else {
                play(pcm, rate, current);
            }
        } catch (IOException e) {
            Log.e("VoiceTools", "changeVoice " + path, e);
        }
    }

    /** Ends the playing preview. */
    public static void voiceStop() {
        generation.incrementAndGet();
    }

    static float[] apply(float[] x, int rate, int mode) {
        switch (mode) {
            case 1: // 萝莉
                return resample(x, 1.6);
            case 2: // 大叔
                return resample(x, 0.75);
            case 3: // 惊悚
                return reverb(tremolo(resample(x, 0.6), rate, 4, 0.6f), rate, 1.5f);
            case 4: // 搞怪
                return tremolo(resample(x, 1.3), rate, 12, 0.8f);
            case 5: // 空灵
                return reverb(resample(x, 1.15), rate, 2f);
            case 6: // 山谷
                return echo(x, rate * 2 / 5, 0.5f);
            case 7: // 大堂
                return reverb(x, rate, 1f);
            case 8: // 男生
                return resample(x, 0.85);
            case 10: // 教室
                return reverb(x, rate, 0.4f);
            case 11: // 女生
                return resample(x, 1.25);
            case 12: // 强电流
                return distort(ringModulate(x, rate, 50), 4f);
            case 13: // 小黄人
                return resample(x, 2.0);
            case 14: // 慢吞吞
                return resample(x, 0.5);
            case 15: // 现场
                return echo(reverb(x, rate, 0.7f), rate / 8, 0.3f);
            case 16: // 扭曲
                return distort(x, 8f);
            case 17: // 外星人
                return ringModulate(resample(x, 1.1), rate, 300);
            default: // 原声
                return x;
        }
    }

    /** Reads x at speed: above 1 higher and shorter, below 1 lower and longer. */
    private static float[] resample(float[] x, double speed) {
        float[] y = new float[(int) (x.length / speed)];
        for (int i = 0; i < y.length; i++) {
            double position = i * speed;
            int j = (int) position;
            float next = j + 1 < x.length ? x[j + 1] : x[j];
            y[i] = (float) (x[j] + (next - x[j]) * (position - j));
        }
        return y;
    }

    /** Adds to each sample the output of delay samples before, times feedback. */
    private static float[] comb(float[] x, int delay, float feedback) {
        float[] y = x.clone();
        for (int i = delay; i < y.length; i++) {
            y[i] += feedback * y[i - delay];
        }
        return y;
    }

    /** Repeats x every delay samples, each repeat decay times the one before. */
    private static float[] echo(float[] x, int delay, float decay) {
        return comb(Arrays.copyOf(x, x.length + delay * 4), delay, decay);
    }

    /** Mixes x with four parallel combs of room delays; size scales the room and its tail. */
    private static float[] reverb(float[] x, int rate, float size) {
        float[] y = Arrays.copyOf(x, x.length + (int) (rate * size / 2));
        float[] wet = new float[y.length];
        for (float ms : new float[]{29.7f, 37.1f, 41.1f, 43.7f}) {
            float[] room = comb(y, (int) (rate * ms * size / 1000), 0.8f);
            for (int i = 0; i < wet.length; i++) {
                wet[i] += room[i] / 4;
            }
        }
        for (int i = 0; i < y.length; i++) {
            y[i] = 0.6f * y[i] + 0.4f * wet[i];
        }
        return y;
    }

    /** Swells and fades the volume frequency times a second. */
    private static float[] tremolo(float[] x, int rate, float frequency, float depth) {
        float[] y = new float[x.length];
        for (int i = 0; i < y.length; i++) {
            y[i] = x[i] * (float) (1 - depth * (1 + Math.sin(2 * Math.PI * frequency * i / rate)) / 2);
        }
        return y;
    }

    /** Multiplies x by a sine of frequency, which shifts its tones into metallic ones. */
    private static float[] ringModulate(float[] x, int rate, float frequency) {
        float[] y = new float[x.length];
        for (int i = 0; i < y.length; i++) {
            y[i] = x[i] * (float) Math.sin(2 * Math.PI * frequency * i / rate);
        }
        return y;
    }

    /** Amplifies x by gain and rounds its peaks off. */
    private static float[] distort(float[] x, float gain) {
        float[] y = new float[x.length];
        for (int i = 0; i < y.length; i++) {
            y[i] = (float) Math.tanh(x[i] * gain);
        }
        return y;
    }

    /** 16-bit little-endian samples of x, scaled down as a whole where it peaks above full scale. */
    private static byte[] toPcm(float[] x) {
        float peak = 1f;
        for (float v : x) {
            peak = Math.max(peak, Math.abs(v));
        }
        ByteBuffer pcm = ByteBuffer.allocate(x.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (float v : x) {
            pcm.putShort((short) Math.max(-32768, Math.min(32767, Math.round(v / peak * 32768))));
        }
        return pcm.array();
    }

    /** The sample rate of a 16-bit mono WAV file, followed by its samples. */
    private static ByteBuffer readWavData(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int rate = 0;
        wav.position(12);
        while (wav.remaining() >= 8) {
            String chunk = new String(bytes, wav.position(), 4, "US-ASCII");
            int size = wav.getInt(wav.position() + 4);
            wav.position(wav.position() + 8);
            if (chunk.equals("fmt ")) {
                rate = wav.getInt(wav.position() + 4);
            } else if (chunk.equals("data")) {
                size = Math.min(size, wav.remaining()) & ~1;
                ByteBuffer data = ByteBuffer.allocate(4 + size).order(ByteOrder.LITTLE_ENDIAN);
                data.putInt(rate).put(bytes, wav.position(), size).flip();
                return data;
            }
            wav.position(Math.min(wav.limit(), wav.position() + size + (size & 1)));
        }
        throw new IOException("no WAV data in " + path);
    }

    private static void writeWav(String path, byte[] pcm, int rate) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(header.array());
            out.write(pcm);
        }
    }

    /** Streams pcm to an AudioTrack until it has played or another call or voiceStop() comes. */
    private static void play(byte[] pcm, int rate, int current) {
        int size = Math.max(AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        track.play();
        for (int offset = 0; offset < pcm.length && current == generation.get(); offset += size) {
            track.write(pcm, offset, Math.min(size, pcm.length - offset));
        }
        while (current == generation.get() && track.getPlaybackHeadPosition() < pcm.length / 2) {
            SystemClock.sleep(20);
        }
        track.release();
    }
}

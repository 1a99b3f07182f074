package tech.oom.idealrecorder;

/**
 * Stand-in for the IdealRecorder library's listener (no registry serves that library): what
 * IdealRecorder reports, always on the main thread. Override the callbacks of interest.
 */
public abstract class StatusListener {
    public void onStartRecording() {
    }

    public void onRecordData(short[] data, int length) {
    }

    public void onVoiceVolume(int volume) {
    }

    public void onRecordError(int code, String errorMsg) {
    }

    public void onFileSaveFailed(String error) {
    }

    public void onFileSaveSuccess(String fileUri) {
    }

    public void onStopRecording() {
    }
}

/*
 * Handles limit events of a PcmWaveRecorder for its RecordController. On the size limit, and on
 * the duration limit when no audio UI is shown, it stops the recorder and notifies the status
 * listener. It always clears the shared recording flag for either event.
 */
package cn.org.bjca.anysign.android.api.plugin.audio.recorder;

import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;

/**
 * 
 * OnInfoListener of a PcmWaveRecorder instance.
 * 
 */
final class WaveRecorderInfoListener implements MediaRecorder.OnInfoListener {

	private final AudioObj audioObj;
	private final PcmWaveRecorder waveRecorder;
	private RecordController owner;
	WaveRecorderInfoListener(RecordController rc, AudioObj audioObj, PcmWaveRecorder recorder) {
		owner=rc;
		this.audioObj = audioObj;
		this.waveRecorder = recorder;
	}

	@Override
	public final void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
		// PcmWaveRecorder calls this from its periodic read callback after its own stop(), passing
		// null as the MediaRecorder, so only the stored waveRecorder is used.
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			try {
				boolean isShowUI = false;
				if (audioObj.isShowAudioUI()) {
					isShowUI = true;
				}
				// Without the UI, the capture is saved through the controller only if a listener
				// exists; with the UI, only the flag changes.
				if (!isShowUI) {
					waveRecorder.stop();
					if (owner.statusListener != null) {
						owner.statusListener.onStopRecording();
						owner.saveRecording();
					}
				}
				RecordController.recording = false;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				AnySignLogger.e(e, "Recorder stopped before start().");
				// Exception occured if recording wasn't started first
				RecordController.recording = false;
			}
			break;
		// Saving is never done on the size limit, whatever the UI setting.
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
			// maxFileSize reached
			try {
				waveRecorder.stop();
				if (owner.statusListener != null) {
					owner.statusListener.onStopRecording();
				}
				RecordController.recording = false;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				AnySignLogger.e(e, "Recorder stopped before start().");
				// Exception occured if recording wasn't started first
				RecordController.recording = false;
			}
			break;
		default:
			break;
		}
	}
}

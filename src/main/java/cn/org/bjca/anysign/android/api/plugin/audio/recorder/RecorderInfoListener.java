/*
 * Handles limit events of a MediaFileRecorder for its RecordController. On the size limit, and on
 * the duration limit when no audio UI is shown, it stops the recorder and notifies the
 * controller's status listener. In every handled case it clears the shared recording flag, also
 * when stop() throws IllegalStateException.
 */
package cn.org.bjca.anysign.android.api.plugin.audio.recorder;

import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;

/**
 * 
 * OnInfoListener of a MediaFileRecorder instance.
 * 
 */
final class RecorderInfoListener implements MediaRecorder.OnInfoListener {

	private final AudioObj audioObj;
	private final MediaFileRecorder recorder;
	private RecordController owner;

	RecorderInfoListener(RecordController rc,AudioObj audioObj, MediaFileRecorder recorder) {
		owner=rc;
		this.audioObj = audioObj;
		this.recorder = recorder;
	}

	@Override
	public final void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			try {
				boolean isShowUI = false;
				if (audioObj.isShowAudioUI()) {
					isShowUI = true;
				}
				// With the UI shown, only the flag is cleared and the recorder is not stopped.
				// Without the UI, the capture is saved only if a listener exists, and
				// saveRecording() then releases the recorder.
				if (!isShowUI) {
					recorder.stop();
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
		// The size limit stops the recorder and notifies the listener in either UI mode but never
		// saves, leaving that to a later saveRecording().
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
			// maxFileSize reached
			try {
				recorder.stop();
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

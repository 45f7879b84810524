/*
 * Runs one audio capture at a time. start() picks a 3gp MediaFileRecorder or a PcmWaveRecorder
 * from the AudioObj format and sets it to write "audioRecord" under the app cache directory, the
 * same name saveRecording() reads back. It then either starts recording at once or opens a
 * RecordingDialog that is given this controller. stopRecorder(), stopAndSave() and saveRecording()
 * end the capture, pass the bytes to the OnRecordStatusListener and release the recorder. The
 * static recording flag is shared with both info listeners, which clear it when a limit ends a
 * capture; start() refuses to begin while it is set.
 */
package cn.org.bjca.anysign.android.api.plugin.audio.recorder;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.exceptions.FileManager;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;
import cn.org.bjca.anysign.android.api.plugin.ui.RecordingDialog;

/**
 * 录制音频控制器
 */
public class RecordController {

	private static RecordController INSTANCE;

	/**
	 * Each call also clears the static recording flag, so getting the controller lets a following
	 * start() proceed even if an earlier capture left the flag set.
	 */
	public static RecordController getInstance() {
		synchronized (RecordController.class) {
			recording = false;
			if (INSTANCE == null)
				INSTANCE = new RecordController();
			return INSTANCE;
		}
	}

	OnRecordStatusListener statusListener = null;
	private String fileName;
	private Context context;
	private AudioObj audioObj;
	/**
	 * Static so RecorderInfoListener and WaveRecorderInfoListener can clear it when a limit stops
	 * the recorder.
	 */
	static boolean recording;
	private Recorder recorder;
	private RecordingDialog dialog;

	/**
	 * Maps the format string to the codes switched on in start(): exactly "3gp" gives 1, and any
	 * other string, for example "wav", gives 2, which records Wave.
	 */
	static final class AudioFormat {
		private static int FORMAT_3GP = 1;
		private static int FORMAT_WAV = 2;

		private AudioFormat() {
		}

		protected static final int getFormatCode(AudioObj audioObj) {
			if (audioObj.getAudioFormat().equals("3gp")) {
				return FORMAT_3GP;
			}
			return FORMAT_WAV;
		}

	}

	/**
	 * 显示录音控制面板
	 * 
	 * @param context
	 * @param audioObj
	 * @param statusListener
	 */
	private void showDialog(Context context, AudioObj audioObj,OnRecordStatusListener statusListener) {
		if(dialog!=null)
			dialog=null;
		// Each call builds a fresh dialog that cannot be cancelled and has a transparent window;
		// this method itself never starts the recorder.
		this.dialog=new RecordingDialog(context,this, audioObj,statusListener);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.show();

	}

	private boolean startMediaRecording(Context context, AudioObj audioObj) {
		this.context = context;
		this.audioObj = audioObj;

		// An existing MediaFileRecorder is reused through reset(); any other recorder is reset,
		// released and replaced, so the controller holds a single recorder.
		if (this.recorder == null) {
			this.recorder = new MediaFileRecorder(context, audioObj);
		} else {
			if (recorder instanceof MediaFileRecorder) {
				recorder.reset();
			} else {
				recorder.reset();
				recorder.release();
				recorder = new MediaFileRecorder(context, audioObj);
			}
		}
		MediaFileRecorder mfr = (MediaFileRecorder) recorder;
		mfr.setOnInfoListener(new RecorderInfoListener(this, audioObj, mfr));
		mfr.setOutputFile(FileManager.getAppCacheDir(context) + "audioRecord");
		// AudioObj gives the limit in seconds and the recorder takes milliseconds, so 30 becomes
		// 30000.
		mfr.setMaxDuration(audioObj.getMaxDuration() * 1000);
		mfr.setMaxFileSize(maxFileSize);
		boolean isShowAudioUI = false;
		if (audioObj.isShowAudioUI()) {
			isShowAudioUI = true;
		}
		// When the UI is shown, success is reported and recording is set without startRecording()
		// having been called here.
		if (isShowAudioUI) {
			showDialog(context,audioObj, statusListener);
		} else {
			if (!startRecording())
				return false;
		}
		recording = true;
		return true;
	}

	private boolean startWaveRecording(Context context, AudioObj audioObj) {
		this.context = context;
		this.audioObj = audioObj;

		Recorder raw;
		if (this.recorder == null) {
			// Passing false takes the AudioRecord branch of createRecorder(), which tries 8000,
			// 11025, 22050 and 44100 Hz in that order, 8-bit before 16-bit; it returns null if no
			// rate works or initialisation fails, and start() then reports onPermissionDenied.
			raw = PcmWaveRecorder.createRecorder(false);
			if (raw != null) {
				this.recorder = raw;
			} else {
				// Unable to record Wave audio, recording DISABLED
				AnySignLogger.w("Wave recorder could not be initialized, unsupported device.");
				return false;
			}
		} else {
			if (recorder instanceof PcmWaveRecorder) {
				recorder.reset();
			} else {
				recorder.reset();
				recorder.release();
				recorder = null;
				raw = PcmWaveRecorder.createRecorder(false);
				if (raw != null) {
					this.recorder = raw;
				} else {
					AnySignLogger.w("Wave recorder could not be initialized, unsupported device.");
					return false;
				}
			}
		}

		// Set listeners and parameters
		PcmWaveRecorder filer = (PcmWaveRecorder) recorder;
		filer.setOnInfoListener(new WaveRecorderInfoListener(this, audioObj, filer));
		// setOutputFile only takes effect in the INITIALIZING state, which both createRecorder()
		// and reset() leave the recorder in.
		filer.setOutputFile(FileManager.getAppCacheDir(context) + "audioRecord");
		filer.setMaxDuration(audioObj.getMaxDuration() * 1000);
		// Values of zero or below are ignored, so a duration of 0 keeps the earlier limit (-1,
		// none, on a fresh recorder). At 8-bit mono 8000 Hz, which is 8000 bytes/s, the
		// 2097152-byte cap is passed after about 262 s.
		filer.setMaxFileSize(maxFileSize);

		boolean showAudioUI = false;
		if (audioObj.isShowAudioUI()) {
			showAudioUI = true;
		}

		if (showAudioUI) {
			showDialog(context, audioObj, statusListener);

		} else {
			// Start recording
			if (!startRecording())
				return false;
		}

		recording = true;
		return true;
	}

	private void releaseRecorder() {
		if (this.recorder != null) {
			this.recorder.reset();
			this.recorder.release();
			// Dropping the reference makes play(), getDuration() and the other delegates take
			// their null branch afterwards.
			this.recorder = null;
		}
	}

	/**
	 * 设置回调监听方法
	 * 
	 * @param statusListener
	 */
	public final void setStatusListener(OnRecordStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * 开始录音
	 * 
	 * @param context
	 * @param audioObj
	 * @return
	 */
	public final boolean start(Context context, AudioObj audioObj) {
		// Recording in progress, cannot start a new one
		if (recording) {
			// A running capture is never interrupted, and the listener is not told.
			return false;
		}
		boolean started = false;
		switch (AudioFormat.getFormatCode(audioObj)) {
		case 1: // 3gp
			started = startMediaRecording(context, audioObj);
			break;
		case 2: // wav
			started = startWaveRecording(context, audioObj);
			break;
		default:
			return false;
		}
		// Every failed start, whether from an unsupported device or a prepare or start exception,
		// is reported as onPermissionDenied.
		if (!started && statusListener != null) {
			statusListener.onPermissionDenied();
		}
		return started;
	}

	/**
	 * 停止录音
	 * 
	 * @param audioObj
	 * @return
	 */
	public final boolean stopAndSave(AudioObj audioObj) {
		boolean stoped = stopRecorder();
		// Cleared even when stopping failed, so a later start() is not blocked.
		RecordController.recording = false;
		if (stoped) {
			// With the UI shown, the bytes are not delivered here; a separate saveRecording() call
			// does that.
			if (!audioObj.isShowAudioUI()) {
				saveRecording();
			}
			return true;
		}
		return false;
	}

	public final boolean startRecording() {
		if (this.context == null) {
			AnySignLogger.w("recorder could not be started, Context is null.");
			return false;
		}
		if (this.audioObj == null) {
			AnySignLogger.w("recorder could not be started, AudioObj is null.");
			return false;
		}
		if (recorder == null) {
			AnySignLogger.w("recorder could not be started, MediaRecorder is null.");
			return false;
		}

		// prepare() must succeed before start(); an exception from either step becomes a false
		// return.
		if (recorder instanceof MediaFileRecorder) {
			MediaFileRecorder mediaRecorder = (MediaFileRecorder) recorder;
			try { /*
				 * Checks for missing methods invocations and prevents crashing
				 * the app
				 */
				mediaRecorder.prepare();
			} catch (Exception e) {

				AnySignLogger.e(e, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
				return false;
			}

			try { /*
				 * Checks for missing methods invocations and prevents crashing
				 * the app
				 */
				mediaRecorder.start();

			} catch (Exception e) {

				AnySignLogger.e(e, "IllegalStateException starting MediaRecorder: " + e.getMessage());
				return false;
			}
		}
		if (recorder instanceof PcmWaveRecorder) {
			PcmWaveRecorder waveRecorder = (PcmWaveRecorder) recorder;
			// prepare2() has to run first: it writes the 44-byte WAV header and allocates the read
			// buffer, and start() only records from the READY state that prepare2() sets.
			try {
				/*
				 * Checks for missing methods invocations and prevents crashing
				 * the app
				 */
				waveRecorder.prepare2();
				waveRecorder.start();
			} catch (Exception e) {
				AnySignLogger.e(e, "IllegalStateException starting MediaRecorder: " + e.getMessage());
				return false;
			}
		}
		// Notify the status listener
		if (statusListener != null)
			statusListener.onStartRecording();
		recording = true;
		return true;
	}

	public final boolean stopRecorder() {
		if (recorder == null) {
			AnySignLogger.w("Wave recorder could not be stoped, MediaRecorder is null.");
			return false;
		}
		try { /*
			 * Checks for missing methods invocations and prevents crashing the
			 * app
			 */
			recorder.setOnInfoListener(null);
			recorder.stop();
		} catch (Exception e) {
			AnySignLogger.e(e, "Exception stopping MediaRecorder: " + e.getMessage());
			return false;
		}
		if (statusListener != null) {
			statusListener.onStopRecording();
		}
		return true;
	}

	public final boolean saveRecording() {
		if (this.context == null) {
			AnySignLogger.w("Wave recorder could not be saved, Context is null.");
			return false;
		}
		// Notify status listener
		if (statusListener != null) {
			// The file is read back only when a listener exists; a failed read still delivers
			// onDataSaved with null and is logged.
			byte[] bytes = FileManager.readBytesFromAppCache(context,
					"audioRecord", true);
			if (bytes != null) {
				statusListener.onDataSaved(MediaType.MEDIA_TYPE_AUDIO, bytes);
			} else {
				statusListener.onDataSaved(MediaType.MEDIA_TYPE_AUDIO, null);
				AnySignLogger.saveLog("onMediaStopPlaying():read media failed", true);
			}
		}
		// Reset state of Media Recorder
		recording = false;

		// release the media recorder object
		if (recorder != null) {
			// The recorder is reset, released and dropped, so play() returns false until the next
			// start().
			releaseRecorder();
			return true;
		}
		return false;
	}

	/**
	 * 2 * 1024 * 1024 = 2097152 bytes, handed to each recorder by the two start paths.
	 */
	private final static int maxFileSize = 1024 * 1024 * 2;

	public final boolean play() {
		if (recorder == null) {
			AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
			return false;
		}
		try { /*
			 * Checks for missing methods invocations and prevents crashing the
			 * app
			 */

			recorder.play();
		} catch (Exception e) {
			AnySignLogger.e(e, "Exception stopping MediaRecorder: " + e.getMessage());
			return false;
		}
		return true;
	}

	public final boolean stopPlayback() {
		if (recorder == null) {
			AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
			return false;
		}
		try { /*
			 * Checks for missing methods invocations and prevents crashing the
			 * app
			 */
			recorder.stopPlayback();
		} catch (Exception e) {
			AnySignLogger.e(e, "Exception stopping MediaRecorder: " + e.getMessage());
			return false;
		}
		return true;
	}

	public final int getDuration() {
		if (recorder == null) {
			AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
			return 0;
		}
		return recorder.getDuration();
	}

	/**
	 * Get the largest amplitude sampled since the last call to this method.
	 * 
	 * @return the largest amplitude sampled since the last call, or 0 when not
	 *         in recording state.
	 */
	public final int getMaxAmplitude() {
		if (recorder == null) {
			AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
			return 0;
		}
		// A PcmWaveRecorder returns the peak since the previous call and then clears it.
		return recorder.getMaxAmplitude();
	}

	/**
	 * 释放资源
	 */
	public final void reset() {
		// Unlike saveRecording(), this also drops the status listener, so setStatusListener() is
		// needed again before any callbacks arrive.
		releaseRecorder();
		statusListener = null;
		statusListener = null;
		this.audioObj = null;
		recording = false;
		this.recorder = null;
		this.context = null;
		this.audioObj = null;
		dialog = null;
		
	}
}

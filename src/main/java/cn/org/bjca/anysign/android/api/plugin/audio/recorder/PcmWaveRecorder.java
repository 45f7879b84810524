package cn.org.bjca.anysign.android.api.plugin.audio.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The PcmWaveRecorder class is used to record audio data in WAVE format from
 * the device's microphone using the AudioRecord API, or in 3gp format using the
 * MediaRecorder API. Audio data is recorded as 8/16 bit, mono.
 */
public final class PcmWaveRecorder implements Recorder {

	/**
	 * Length of one notification period. At 8000 Hz, 8000 * 120 / 1000 = 960 frames.
	 */
	private static final int CHUNK_MILLIS = 120;

	/**
	 * createRecorder scans this table from the end, so 8000 Hz is tried first.
	 */
	private static final int[] SAMPLE_RATES = { 44100, 22050, 11025, 8000 };

	AudioRecord audioRecord = null;
	MediaRecorder mediaRecorder = null;
	int peakAmplitude = 0;
	private RecorderState state;
	@SuppressWarnings("unused")
	private static boolean verbose = false;
	private static boolean enabled = true;

	// Descriptor of file currently being written to
	RandomAccessFile wavFile;

	// Recording parameters
	private boolean waveMode;
	private int audioSource;
	private int sampleRate;
	private int channelConfig;
	short bitsPerSample;
	private short channels;
	// samples
	private int periodFrames;
	private int bufferSize;
	// bytes
	byte[] buffer;

	// Output file path
	private String outputPath = null;
	
	/**
	 * -1 means no duration limit. setMaxDuration ignores non-positive values, so the limit cannot
	 * be cleared again.
	 */
	int maxDuration = -1;
	
	/**
	 * Default of 10 * 1024 = 10240 bytes, applied until setMaxFileSize is called.
	 */
	long maxFileSize = 10*1024;

	int position = 0;

	// Length in bytes of written chunks
	int dataLength;
	private long startTime = 0L;
	private MediaPlayer player;
	MediaRecorder.OnInfoListener infoListener;
	/**
	 * Runs once per periodFrames while AudioRecord is recording. Limits are checked before each
	 * chunk is read, and each callback stops the recorder before it notifies the info listener.
	 */
	private AudioRecord.OnRecordPositionUpdateListener positionListener = new AudioRecord.OnRecordPositionUpdateListener() {
		@Override
		public void onPeriodicNotification(AudioRecord recorder) {
			try {
				// Generate a peak value to be read by getMaxAmplitude()
				if (state == RecorderState.RECORDING) {
					long time = System.currentTimeMillis() - startTime;
					if (maxDuration > 0) {
						if (time >= maxDuration) {
							stop();
							if (infoListener != null) {
								infoListener
										.onInfo(null,
												MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED,
												0);
							}
							return;
						}
					}
					// The size is tested before appending, so a file can pass the limit by up to
					// one chunk.
					if (dataLength > maxFileSize) {
						stop();
						if (infoListener != null) {
							infoListener
									.onInfo(null,
											MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED,
											0);
						}
						return;
					}
					audioRecord.read(buffer, 0, buffer.length);
					for (int i = 0; i < buffer.length / (bitsPerSample * channels / 8); i++) {
						if (bitsPerSample > 8) {
							// little endian
							int temp = toShort(buffer[i * 2], buffer[i * 2 + 1]);
							peakAmplitude = Math.max(temp, peakAmplitude);
						} else {
							// 0-255
							peakAmplitude = Math.max(buffer[i] & 0xFF, peakAmplitude);
						}
					}
					wavFile.write(buffer, 0, buffer.length);
					// dataLength is the value stop() patches into both WAV size fields.
					dataLength += buffer.length;
				}
			} catch (IOException e) {
				AnySignLogger.e("I/O exception occured while writing to file");
			}
		}

		@Override
		public void onMarkerReached(AudioRecord recorder) {
		}
	};

	/**
	 * Construct Wave recorder instance.
	 * 
	 * @param wave
	 *            use Wave mode (in MediaRecorder mode output will be 3gp)
	 * @param audioSource
	 *            the audio source to use (Microphone, Camera, etc...)
	 * @param sampleRate
	 *            sample rate to be used while recording
	 * @param bitDepth
	 *            not used, the bit depth follows the audio encoding
	 * @param channelConfig
	 *            the audio encoding, `AudioFormat.ENCODING_PCM_16BIT' or
	 *            `AudioFormat.ENCODING_PCM_8BIT'; recording is always mono
	 */
	@SuppressWarnings("deprecation")
	private PcmWaveRecorder(boolean wave, int audioSource, int sampleRate, int bitDepth, int channelConfig) {
		// The "channelConfig" argument is really an AudioFormat encoding. 2 is ENCODING_PCM_16BIT;
		// any other value gives 8 bits per sample.
		try {
			this.waveMode = wave;
			if (waveMode) {
				// AudioRecord mode
				if (channelConfig == 2)
					bitsPerSample = 16;
				else
					bitsPerSample = 8;
				channels = 1;

				// Initialize internal parameters
				this.audioSource = audioSource;
				this.sampleRate = sampleRate;
				this.channelConfig = channelConfig;
				// Example at 8000 Hz, 16-bit: periodFrames = 960 and bufferSize = 960 * 2 * 16 * 1
				// / 8 = 3840 bytes, which is two periods.
				this.periodFrames = sampleRate * CHUNK_MILLIS / 1000;
				this.bufferSize = periodFrames * 2 * bitsPerSample * channels / 8;

				// Check that the minimum buffer size is not larger than this
				// buffer size
				if (bufferSize < AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, channelConfig)) {
					bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, channelConfig);
					periodFrames = bufferSize / (2 * bitsPerSample * channels / 8);
					AnySignLogger.w("Increasing buffer size to " + Integer.toString(bufferSize));
				}

				// Create audioRecord object with parameters, This call may
				// generate an exception therefore the creation of the object
				// must be enclosed in try catch
				this.audioRecord = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO, channelConfig, bufferSize);

				// Check that object has been initialized correctly
				if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
					throw new Exception("AudioRecord initialization failed");

				this.audioRecord.setRecordPositionUpdateListener(this.positionListener);
				this.audioRecord.setPositionNotificationPeriod(this.periodFrames);
			} else {
				// Create MediaRecorder object
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
			peakAmplitude = 0;
			outputPath = null;
			// Reached only on success. createRecorder relies on INITIALIZING to mean the object is
			// usable.
			state = RecorderState.INITIALIZING;
		} catch (Exception e) {

			if (e.getMessage() != null) {
				AnySignLogger.e(e.getMessage());
			} else {
				AnySignLogger.e("Unknown error occured while initializing recording");
			}
			state = RecorderState.ERROR;
		}
	}

	/**
	 * Returns PcmWaveRecorder supported by the device, or null if device does
	 * not support any of the formats/settings required by this class.
	 * 
	 * @return new PcmWaveRecorder, or null if it could not be initialized
	 */
	public static PcmWaveRecorder createRecorder(Boolean WAVE_MODE) {
		// A null argument throws when unboxed. false gives AudioRecord WAV mode, and true gives
		// MediaRecorder 3gp mode. At each rate, 8-bit is tried before 16-bit.
		if (!WAVE_MODE) {
			// AudioRecord mode: look for an encoding supported at any of the
			// sample rates, starting from the lowest one
			int rate = -1;
			int channelConfig = AudioFormat.ENCODING_PCM_8BIT;
			for (int i = SAMPLE_RATES.length - 1; i >= 0; i--) {
				if (AudioRecord.getMinBufferSize(SAMPLE_RATES[i], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_8BIT) > 0) {
					rate = SAMPLE_RATES[i];
					channelConfig = AudioFormat.ENCODING_PCM_8BIT;
					break;
				}
				// keeps the last queried buffer size when no rate is supported
				rate = AudioRecord.getMinBufferSize(SAMPLE_RATES[i], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				if (rate > 0) {
					rate = SAMPLE_RATES[i];
					channelConfig = AudioFormat.ENCODING_PCM_16BIT;
					break;
				}
			}
			if (rate < 0)
				return null;
			PcmWaveRecorder recorder = null;
			// The recorder is built with the detected rate and encoding.
			recorder = new PcmWaveRecorder(true, MediaRecorder.AudioSource.MIC, rate, 16, channelConfig);
			if (recorder.getState() != RecorderState.INITIALIZING)
				return null;
			else
				return recorder;
		} else {
			// Outside wave mode the constructor ignores audioSource and sampleRate, and
			// MediaRecorder always records from MIC.
			PcmWaveRecorder recorder = new PcmWaveRecorder(false, MediaRecorder.AudioSource.CAMCORDER,
					SAMPLE_RATES[SAMPLE_RATES.length - 1], 16, AudioFormat.ENCODING_PCM_8BIT);
			if (recorder.getState() != RecorderState.INITIALIZING)
				return null;
			else
				return recorder;
		}
	}

	private static short toShort(byte left, byte right) {
		return (short) ((left & 0xFF) | (right << 8));
	}

	/**
	 * Returns the state of the recorder in which an object was created.
	 * 
	 * @return recording state
	 */
	private RecorderState getState() {
		return state;
	}

	/**
	 * You should call prepare() method before starting recording.
	 * 
	 * @throws Exception
	 *             in case of error
	 */
	public void prepare2() throws Exception {
		try {
			if ((state == RecorderState.INITIALIZING) || (state == RecorderState.STOPPED)) {
				if (this.waveMode) {
					boolean iState = this.audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
					// Check parameters are valid
					if (iState & (outputPath != null)) {
						// Prepare wave file
						wavFile = new RandomAccessFile(outputPath, "rw");
						wavFile.setLength(0);
						wavFile.writeBytes("RIFF"); // ChunkID
						wavFile.writeInt(0); // ChunkSize, will be written on stop()
						wavFile.writeBytes("WAVE"); // Format
						wavFile.writeBytes("fmt "); // Subchunk1 ID
						// RandomAccessFile writes big-endian, while WAV fields are little-endian,
						// hence reverseBytes. ByteRate at 8000 Hz, 16-bit mono is 16000, and
						// BlockAlign is 2.
						wavFile.writeInt(Integer.reverseBytes(16)); // Subchunk1 Size, 16 for PCM
						wavFile.writeShort(Short.reverseBytes((short) 1)); // Audio format, 1 for PCM
						wavFile.writeShort(Short.reverseBytes((short) this.channels)); // Num of channels, 1 for mono
						wavFile.writeInt(Integer.reverseBytes(this.sampleRate)); // Sample rate
						wavFile.writeInt(Integer.reverseBytes(this.sampleRate * this.bitsPerSample * this.channels / 8)); // ByteRate
						wavFile.writeShort(Short.reverseBytes((short) (this.channels * this.bitsPerSample / 8))); // BlockAlign
						wavFile.writeShort(Short.reverseBytes(this.bitsPerSample)); // BitsPerSample
						wavFile.writeBytes("data"); // Subchunk2 ID
						wavFile.writeInt(0); // Subchunk2 Size, will be written on stop()
						// Initialize buffer
						buffer = new byte[this.periodFrames * this.bitsPerSample / 8 * this.channels]; // data

						state = RecorderState.READY;
					} else {
						AnySignLogger.e("prepare() method called on uninitialized recorder");
						state = RecorderState.ERROR;
					}
				} else {
					mediaRecorder.prepare();
					state = RecorderState.READY;
				}

			} else {
				AnySignLogger.e("prepare() method called on illegal state");
				release();
				state = RecorderState.ERROR;
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				AnySignLogger.e(e.getMessage());
			} else {
				AnySignLogger.e("Unknown error occured in prepare()");
			}
			state = RecorderState.ERROR;
			throw e;
		}
	}

	/**
	 * Ignored unless the state is INITIALIZING, so it must be called after creation or reset() and
	 * before prepare2().
	 */
	public void setOutputFile(String path) {
		try {
			if (state == RecorderState.INITIALIZING) {
				this.outputPath = path;
				if (!this.waveMode) {
					mediaRecorder.setOutputFile(outputPath);
				}
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				AnySignLogger.e(e.getMessage());
			} else {
				AnySignLogger.e("Unknown error occured while setting output path");
			}
			state = RecorderState.ERROR;
		}
	}

	/**
	 * Plays the file at outputPath with one reused player, reset before each play. Exceptions are
	 * printed and not rethrown.
	 */
	@Override
	public void play() {
		if (player == null) {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		try {
			player.reset();
			player.setDataSource(outputPath);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	@Override
	public int getDuration() {
		if (player == null) {
			return 0;
		}
		return player.getDuration();
	}

	@Override
	public void stopPlayback() {
		if (player != null) {
			player.stop();
		}
	}

	/**
	 * Get the largest amplitude sampled since the last call to this method.
	 * 
	 * @return the largest amplitude sampled since the last call, or 0 when not
	 *         in recording state
	 */
	@Override
	public int getMaxAmplitude() {
		if (state == RecorderState.RECORDING) {
			if (waveMode) {
				int result = peakAmplitude;
				peakAmplitude = 0;
				return result;
			} else {
				try {
					return mediaRecorder.getMaxAmplitude();
				} catch (IllegalStateException e) {
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * Reclaims resources used by the PcmWaveRecorder object.
	 */
	@Override
	public void release() {
		if (state == RecorderState.RECORDING) {
			stop();
		} else {
			if ((state == RecorderState.READY) & (waveMode)) {
				try {
					wavFile.close();
				} catch (IOException e) {
					AnySignLogger.e("I/O exception occured while closing output file");
				}
				(new File(outputPath)).delete();
			}
		}

		if (waveMode) {
			if (audioRecord != null) {
				this.audioRecord.release();
			}
		} else {
			if (mediaRecorder != null) {
				mediaRecorder.release();
			}
		}
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Resets the recorder to the INITIALIZING state, as if it was just created.
	 * In case the class was in RECORDING state, the recording is stopped. In
	 * case of exceptions the class is set to the ERROR state.
	 */
	@Override
	public void reset() {
		try {
			if (state != RecorderState.ERROR) {
				release();
				outputPath = null; // Reset file path
				peakAmplitude = 0; // Reset amplitude
				startTime = 0;
				position = 0;
				if (this.waveMode) {
					this.audioRecord = new AudioRecord(this.audioSource, this.sampleRate, this.channels + 1, this.channelConfig, this.bufferSize);
					this.audioRecord.setRecordPositionUpdateListener(this.positionListener);
					this.audioRecord.setPositionNotificationPeriod(this.periodFrames);
				} else {
					// Create MediaRecorder object
					mediaRecorder = new MediaRecorder();
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				}
				state = RecorderState.INITIALIZING;
			}
		} catch (Exception e) {
			AnySignLogger.e(e.getMessage());
			state = RecorderState.ERROR;
		}
	}

	@Override
	public void setMaxDuration(int i) {
		if (i > 0) {
			maxDuration = i;
		}
	}

	@Override
	public void setMaxFileSize(long l) {
		if (l > 0) {
			maxFileSize = l;
		}
	}

	@Override
	public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
		infoListener = listener;
	}

	/**
	 * Starts recording. In Wave mode prepare2() must have opened the output
	 * file first.
	 */
	@Override
	public void start() {
		// Requires READY, which only prepare2() sets. Any other state moves to ERROR without
		// throwing. The first buffer read here is not written to the file.
		if (state == RecorderState.READY) {
			if (waveMode) {
				dataLength = 0;
				startTime = System.currentTimeMillis();
				audioRecord.startRecording();
				audioRecord.read(buffer, 0, buffer.length);
			} else {
				mediaRecorder.start();
			}
			state = RecorderState.RECORDING;
		} else {
			AnySignLogger.e("start() called on illegal state");
			state = RecorderState.ERROR;
		}
	}

	/**
	 * Stops recording, fixes wave headers in case of Wave mode, and closes the
	 * output file. Call reset() to set class to the INITIALIZING state.
	 */
	@Override
	public void stop() {
		// Patches the RIFF size at offset 4 and the data size at offset 40. For example,
		// dataLength 1920 gives 1956 at offset 4. Calling this in any state other than RECORDING
		// sets ERROR without throwing.
		if (state == RecorderState.RECORDING) {
			if (waveMode) {
				try {
					wavFile.seek(4);
					// dataLength + 36 = file size - 8
					wavFile.writeInt(Integer.reverseBytes(36 + dataLength));
					wavFile.seek(40);
					wavFile.writeInt(Integer.reverseBytes(dataLength));
					wavFile.close();
				} catch (IOException e) {
					AnySignLogger.e("I/O exception occured while closing output file");
					try {
						wavFile.close();
					} catch (IOException ignored) {
					}
					state = RecorderState.ERROR;
				}
				audioRecord.stop();
			} else {
				mediaRecorder.stop();
			}
			if (state == RecorderState.RECORDING)
				state = RecorderState.STOPPED;
			position = 0;
		} else {
			AnySignLogger.e("stop() called on illegal state");
			state = RecorderState.ERROR;
		}
	}

	/**
	 * Normal cycle: INITIALIZING, then READY (prepare2), RECORDING (start), STOPPED (stop). From
	 * STOPPED, prepare2() may run again. ERROR is not left by reset().
	 */
	public enum RecorderState {
		INITIALIZING, // the recorder is initializing;
		READY, // the recorder has been initialized, recorder not yet started
		RECORDING, // recording
		ERROR, // reconstruction needed
		STOPPED; // reset needed
	}

}

/*
 * Wraps an Android MediaPlayer for asynchronous loading and playback, handling its callbacks
 * itself and forwarding them to one PlayerListener. The prepared and playing flags gate the calls:
 * load clears prepared, onPrepared sets it, and start runs only once it is set. While playing, an
 * RxJava interval on the computation scheduler polls the position every 20 ms and reports progress
 * until playback stops. release nulls the player under the instance lock that the polling code
 * also takes, and a later load builds a new player.
 */
package com.dallelix.insurance.widget;

import rx.schedulers.Schedulers;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {
  private static final String TAG = "a";

  private MediaPlayer mediaPlayer;
  private Context context;
  private boolean prepared = false;
  private boolean playing = false;
  private PlayerListener listener;
  private Subscription progressSubscription;

  public VideoPlayer(Context context) {
    this.context = context;
    initPlayer();
  }

  public void initPlayer() {
    this.mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnBufferingUpdateListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setOnVideoSizeChangedListener(this);
  }

  /**
   * A used player is reset first because setDataSource needs an idle player. An IOException is
   * only printed, which leaves prepared false so start does nothing.
   */
  public void load(Uri uri) {
    try {
      if (mediaPlayer == null) {
        initPlayer();
      } else {
        mediaPlayer.reset();
      }
      prepared = false;
      mediaPlayer.setDataSource(context, uri);
      mediaPlayer.prepareAsync();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Does nothing until onPrepared has fired for the current source, so a start right after load is
   * ignored.
   */
  public void start() {
    if (prepared && mediaPlayer != null) {
      mediaPlayer.start();
      playing = true;
      startProgressUpdates();
    }
  }

  public void pause() {
    if (playing && mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      playing = false;
      stopProgressUpdates();
    }
  }

  /**
   * pause runs first to end polling while playing. Clearing prepared means start needs another
   * load.
   */
  public void stop() {
    pause();
    if (prepared && mediaPlayer != null) {
      mediaPlayer.stop();
      prepared = false;
    }
  }

  public int getDuration() {
    return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
  }

  public void release() {
    stop();
    // Uses the same lock as the polling map and notifyProgress, so a poll never reads the player
    // while it is being released and nulled.
    synchronized (this) {
      if (mediaPlayer != null) {
        mediaPlayer.release();
      }
      mediaPlayer = null;
    }
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    prepared = true;
    Log.i(TAG, "onPrepared:" + mp.getDuration());
    if (listener != null) {
      listener.onPrepared();
    }
  }

  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    Log.i(TAG, "onVideoSizeChange\twidth:" + width + "\theight:" + height + "\tduration:" + mp.getDuration());
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    int total = mp.getDuration();
    if (listener != null) {
      listener.onBufferingUpdate(percent, total);
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    Log.i(TAG, "onError\twhat:" + what + "\textra:" + extra);
    playing = false;
    if (listener != null) {
      return listener.onError(what, extra);
    }
    return false;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    playing = false;
    stopProgressUpdates();
    if (listener != null) {
      // Sends a final position so the listener sees the end before onCompletion.
      int current = mediaPlayer.getCurrentPosition();
      int total = mediaPlayer.getDuration();
      listener.onProgress(current, total);
      listener.onCompletion();
    }
  }

  // Polls the playback position every 20 ms until playback stops.
  private void startProgressUpdates() {
    // Cancels any earlier poll so repeated start calls never leave two running.
    stopProgressUpdates();
    progressSubscription = Observable.interval(20, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.computation())
        .map(new Func1<Long, Boolean>() {
          @Override
          public Boolean call(Long tick) {
            synchronized (VideoPlayer.this) {
              return playing && mediaPlayer != null && mediaPlayer.isPlaying();
            }
          }
        })
        .subscribe(new Action1<Boolean>() {
          @Override
          public void call(Boolean isPlaying) {
            if (isPlaying) {
              notifyProgress();
            } else {
              stopProgressUpdates();
            }
          }
        });
  }

  /**
   * Reads both values under the lock but calls the listener outside it, so listener code never
   * holds the player lock. A released player gets no callback.
   */
  private void notifyProgress() {
    int current;
    int total;
    synchronized (this) {
      if (mediaPlayer == null) {
        return;
      }
      current = mediaPlayer.getCurrentPosition();
      total = mediaPlayer.getDuration();
    }
    if (listener != null) {
      listener.onProgress(current, total);
    }
  }

  private void stopProgressUpdates() {
    if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
      progressSubscription.unsubscribe();
    }
  }

  public void setListener(PlayerListener listener) {
    this.listener = listener;
  }

  public boolean isPlaying() {
    return playing;
  }

  public interface PlayerListener {
    void onPrepared();

    void onProgress(int current, int total);

    void onCompletion();

    void onBufferingUpdate(int percent, int total);

    boolean onError(int what, int extra);
  }

  /**
   * Empty defaults let callers override only what they need. onError returns true, marking the
   * error handled, so MediaPlayer skips onCompletion.
   */
  public static class PlayerListenerAdapter implements PlayerListener {

    @Override
    public void onPrepared() {

    }

    @Override
    public void onProgress(int current, int total) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onBufferingUpdate(int percent, int total) {

    }

    @Override
    public boolean onError(int what, int extra) {
      return true;
    }
  }
}

// Stand-in for GSYVideoPlayer's player manager (com.shuyu.gsyvideoplayer, not served by any registry).
// Plays through one android.media.MediaPlayer that the player views share: a small view and its
// full-screen copy hand it between them.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class GSYVideoManager implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "GSYVideoManager";

    /**
     * The error code reported when the source cannot be read (no connection, a read that timed
     * out, a file that cannot be opened).
     */
    public static final int ERROR_SOURCE_UNREADABLE = -10000;

    private static GSYVideoManager videoManager;

    /** Urls being copied into the cache right now. */
    private static final Set<String> caching = new HashSet<>();

    private MediaPlayer mediaPlayer;

    private boolean prepared = false;

    private Surface surface;

    private GSYMediaPlayerListener listener;

    private GSYMediaPlayerListener lastListener;

    private int bufferedPercentage = 0;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** The view the video shows in. */
    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    /** The small view while its full-screen copy shows the video. */
    public GSYMediaPlayerListener lastListener() {
        return lastListener;
    }

    public void setLastListener(GSYMediaPlayerListener lastListener) {
        this.lastListener = lastListener;
    }

    /** The player, or null when none is loaded. */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** True once the loaded source is ready to play. */
    public boolean isPrepared() {
        return mediaPlayer != null && prepared;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public int getVideoWidth() {
        return isPrepared() ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return isPrepared() ? mediaPlayer.getVideoHeight() : 0;
    }

    /**
     * Shows the video on the surface (null: on none).
     */
    public void setDisplay(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Drops the loaded player and starts loading the url. With a cache directory, a copy of an
     * http(s) source is saved there while it plays, and later plays of the url read that copy.
     */
    public void prepare(Context context, String url, File cacheDir) {
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setSurface(surface);
        try {
            mediaPlayer.setDataSource(context, resolveSource(url, cacheDir));
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.w(TAG, "cannot open " + url, e);
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        bufferedPercentage = 0;
    }

    private Uri resolveSource(String url, File cacheDir) {
        boolean remote = url.startsWith("http://") || url.startsWith("https://");
        if (!remote) {
            return url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
        }
        if (cacheDir == null) {
            return Uri.parse(url);
        }
        File cached = new File(cacheDir, cacheName(url));
        if (cached.isFile()) {
            return Uri.fromFile(cached);
        }
        startCaching(url, cacheDir, cached);
        return Uri.parse(url);
    }

    private static String cacheName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return name.append(".video").toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return Integer.toHexString(url.hashCode()) + ".video";
        }
    }

    /**
     * Copies the url into the cache on a worker thread. The copy is written under a temporary
     * name and renamed only when complete, so a broken download is never played.
     */
    private static void startCaching(final String url, final File cacheDir, final File target) {
        synchronized (caching) {
            if (!caching.add(url)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(cacheDir, target.getName() + ".part");
                HttpURLConnection connection = null;
                try {
                    if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                        return;
                    }
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[16 * 1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (!part.renameTo(target)) {
                        part.delete();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "caching " + url + " failed", e);
                    part.delete();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    synchronized (caching) {
                        caching.remove(url);
                    }
                }
            }
        }, "video-cache").start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onAutoCompletion();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferedPercentage = percent;
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    /**
     * An unreadable source (MEDIA_ERROR_IO, MEDIA_ERROR_TIMED_OUT) is reported as
     * ERROR_SOURCE_UNREADABLE; other errors as the platform player gives them.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            what = ERROR_SOURCE_UNREADABLE;
        }
        if (listener != null) {
            listener.onError(what, extra);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onInfo(what, extra);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged();
        }
    }
}

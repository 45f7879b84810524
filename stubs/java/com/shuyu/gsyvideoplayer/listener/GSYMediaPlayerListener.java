// Stand-in for GSYVideoPlayer's media-player event listener (com.shuyu.gsyvideoplayer.listener, not served by any registry).
package com.shuyu.gsyvideoplayer.listener;

/**
 * What the shared player manager reports to the player view that shows the video.
 */
public interface GSYMediaPlayerListener {

    /** The source is loaded. */
    void onPrepared();

    /** Played to the end. */
    void onAutoCompletion();

    /** Another view took the player over, or the player was released. */
    void onCompletion();

    /** Percentage of the source buffered so far. */
    void onBufferingUpdate(int percent);

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged();
}

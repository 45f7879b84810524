// Stand-in for GSYVideoPlayer's video show-type setting (com.shuyu.gsyvideoplayer.utils, not served by any registry).
package com.shuyu.gsyvideoplayer.utils;

/**
 * How every player fits the picture into its view. One static setting shared by all players.
 */
public class GSYVideoType {

    /** Whole picture inside the view, keeping its aspect ratio. */
    public static final int SCREEN_TYPE_DEFAULT = 0;
    /** Picture shown at 16:9. */
    public static final int SCREEN_TYPE_16_9 = 1;
    /** Picture shown at 4:3. */
    public static final int SCREEN_TYPE_4_3 = 2;
    /** Picture fills the view, keeping its aspect ratio (the edges are cut). */
    public static final int SCREEN_TYPE_FULL = 4;
    /** Picture stretched to the view's size. */
    public static final int SCREEN_MATCH_FULL = -4;

    private static int showType = SCREEN_TYPE_DEFAULT;

    public static int getShowType() {
        return showType;
    }

    public static void setShowType(int type) {
        showType = type;
    }
}

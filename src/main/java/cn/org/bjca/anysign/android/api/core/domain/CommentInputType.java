package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Layout of the comment (批注) input: one page, a scrollable pad, or a free white board.
 */
public enum CommentInputType {
    Normal,
    Scrollable,
    WhiteBoard
}

package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;

/**
 * 批注配置: the commitment text the signer copies by hand and the size of each written word.
 */
public class CommentObj extends Signature {
    public String commitment;
    public CommentInputType mass_dlg_type = CommentInputType.Normal;
    public int mass_word_width = 50;
    public int mass_word_height = 50;
    public int mass_words_in_single_line = 10;

    public CommentObj(int index, SignRule signRule, Signer signer) {
        this.Cid = index;
        this.SignRule = signRule;
        this.Signer = signer;
    }

    /**
     * Encodes the written comment image into the datagram fields.
     */
    public void update() {
        encodeImage();
    }
}

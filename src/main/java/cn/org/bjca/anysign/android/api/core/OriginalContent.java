/*
 * Wraps the document to be signed as a datagram data item, with the content type as Cid, a fixed
 * octet-stream Format, and the item marked necessary; sealId is kept but carries no @Serialized
 * mark.
 */
package cn.org.bjca.anysign.android.api.core;

import android.util.Base64;

import cn.org.bjca.anysign.serialize.annotation.Serialized;

/**
 * 原文信息: the document being signed, its business (seal) id and its template number.
 */
public class OriginalContent extends DataObj {
    private String sealId;
    @Serialized
    public String TemplateNo;

    public OriginalContent(int contentType, byte[] content, String sealId, String templateNo) {
        this.Cid = contentType;
        this.sealId = sealId;
        this.TemplateNo = templateNo;
        this.Format = "application/octet-stream";
        // Null content leaves Data null.
        if (content != null) {
            this.Data = Base64.encodeToString(content, Base64.NO_WRAP);
        }
        this.nessesary = true;
    }

    public String getSealId() {
        return sealId;
    }
}

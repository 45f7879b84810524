/*
 * Declares the operations of a signing session API: binding a context and a channel, loading the
 * original content, adding attachments, evidence, seal, signature and comment objects, checking
 * readiness and generating the request, opening signature, comment and OCR screens with results
 * sent to a listener, and saving, reading and deleting cached data by session id.
 */
package cn.org.bjca.anysign.android.api.Interface;

import android.content.Context;

import cn.org.bjca.anysign.android.api.core.CachetObj;
import cn.org.bjca.anysign.android.api.core.CommentObj;
import cn.org.bjca.anysign.android.api.core.OCRCapture;
import cn.org.bjca.anysign.android.api.core.OriginalContent;
import cn.org.bjca.anysign.android.api.core.SignatureObj;
import cn.org.bjca.anysign.android.api.core.domain.DataType;

public interface ISignatureAPI {
    void setContext(Context context);

    String getAPIVersion();

    void resetAPI();

    void finalizeAPI();

    int setChannel(String channel);

    int setOrigialContent(OriginalContent originalcontent);

    int addPicAttach(int index, byte[] data, DataType type);

    int addEvidence(int index, int signIndex, byte[] biodata, DataType type);

    int addEvidenceHash(int index, int signIndex, String biodata, DataType type);

    int addChachetObj(CachetObj cachetObj);

    int addSignatureObj(SignatureObj signatureObj);

    int addCommentObj(CommentObj commentObj);

    int isReadyToGen();

    /**
     * Declared as Object, so callers must know the concrete type to use the generated request.
     */
    Object genSignRequest();

    void setOnSignatureResultListener(OnSignatureResultListener listener);

    int showSignatureDialog(int cid);

    int showCommentDialog(int cid);

    int startOCR(OCRCapture ocrCapture);

    int saveCacheDataWithSessionId(String sessionID, String signRandomID);

    boolean hasBufferedRecord(String sessionID);

    int readCacheDataWithSessionId(String orAppID, String sessionID);

    int deleteCacheDataWithSessionId(String orAppID);

    int deleteCacheDataWithSubSessionId(String sessionID);
}

package cn.org.bjca.anysign.android.api.core;

import android.content.Context;

import cn.org.bjca.anysign.android.api.Interface.ISignatureAPI;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.DataType;

/**
 * Thin facade that forwards every call to one AnySignSession. Int results follow SUCCESS: 0 means
 * success, anything else is a failure code.
 */
public class SignatureAPI implements ISignatureAPI {
    /**
     * The codes are grouped by their middle digits: 01 init, 02 channel, 03 original content, 04
     * config and dialog, 05 evidence, 06 request generation, 07 cachet, 08 photo, 09 cache. For
     * example, 31000503 is the code Signature.addEvidence returns for an unknown data type.
     */
    public static final int SUCCESS = 0;//SignatureAPI 返回值 等于0表示成功 否则失败
    public static final int ERROR_API_NOT_INITED = 31000101;
    public static final int ERROR_NULL_CHANNEL = 31000202;

    public static final int ERROR_ILLEGAL_CHANNEL = 31000201;

    public static final int ERROR_OUT_OF_MEMORY = 31000404;

    public static final int ERROR_ORIGINAL_ALREADY_SET = 31000302;
    public static final int ERROR_NULL_ORIGINAL_CONTENT = 31000301;

    public static final int ERROR_SIGNATURE_CONFIG_NULL_CONFIG = 31000410;
    public static final int ERROR_DIALOG_IS_REPEAT_CALL = 31000403;
    public static final int ERROR_SIGNATURE_CONFIG_WRONG_INDEX = 31000405;
    public static final int ERROR_WRONG_SIGNINDEX = 31000406;
    public static final int ERROR_CAMERA_PERMISSIONDENIED = 31000407;
    public static final int ERROR_SIGNATURE_CONFIG_NULL_SIGNER = 31000401;
    public static final int ERROR_SIGNATURE_CONFIG_NULL_SIGNRULE = 31000402;
    public static final int ERROR_SIGNATURE_CONFIG_NULL_XYZ = 31000409;
    public static final int ERROR_SIGNATURE_HAVE_CONTENT = 31000501;
    public static final int ERROR_ADD_EVIDENCE_NULL_CONTENT = 31000502;
    public static final int ERROR_ADD_EVIDENCE_WRONG_TYPE = 31000503;
    public static final int ERROR_ADD_EVIDENCE_HASH_NULL_CONTENT = 31000504;
    public static final int ERROR_SIGNATURE_CONFIG_NULL_KWRULE = 31000408;
    public static final int ERROR_GENREQUEST_WRONG_CONFIG = 31000601;
    public static final int ERROR_GENREQUEST_NULL_SIGN = 31000602;
    public static final int ERROR_ILLEGAL_CACHET = 31000701;
    public static final int ERROR_ADDPHOTO_WRONG_INDEX = 31000801;
    public static final int ERROR_BUFFERRECORD_NULL_PARAMETER = 31000901;
    public static final int ERROR_BUFFERRECORD_FAILURE = 31000902;
    public static final int ERROR_READ_CACHEDATA_FAILURE = 31000903;
    public static final int ERROR_DELETE_CACHEDATA_FAILURE = 31000904;

    AnySignSession impl = null;

    /**
     * The session is created at once with this context; setContext can replace the context later.
     */
    public SignatureAPI(Context context) {
        impl = new AnySignSession(context);
    }


    /**
     * 设置Android context，提供android 属性获取
     *
     * @param context Android Context
     */
    @Override
    public void setContext(Context context) {
        impl.setContext(context);
    }

    /**
     * 获取API版本信息
     *
     * @return 返回当前API版本信息
     */
    @Override
    public String getAPIVersion() {
        return impl.getVersion();
    }

    /**
     * 重置所有API内部状态和数据所有数据和状态都会清空
     */
    @Override
    public void resetAPI() {
        impl.reset();
    }

    /**
     * 摧毁API实例后的清理工作，API实例一旦销毁无法重用
     */
    @Override
    public void finalizeAPI() {
        impl.release();
    }

    /**
     * 设置渠道信息
     *
     * @return 返回码 = 0 成功 否则失败
     */
    @Override
    public int setChannel(String sealName) {
        // The channel value is handed to the session as its seal name.
        return impl.setSealName(sealName);
    }

    /**
     * 设置原文信息
     *
     * @param originalcontent 原文信息
     * @return 返回码 = 0 成功 否则失败
     */
    @Override
    public int setOrigialContent(OriginalContent originalcontent) {
        return impl.setOriginalContent(originalcontent);
    }

    /**
     * 添加图片附件，图片数据以二进制格式添加到签名数据包中
     *
     * @param index 签名编号
     * @param data  图片数据
     * @param type  图片格式 jpg png...
     * @return 返回码 = 0 成功 否则失败
     */
    @Override
    public int addPicAttach(int index, byte[] data, DataType type) {
        return impl.setDataInput(index, data, type);
    }

    /**
     * 添加生物证据信息，以二进制格式添加符合特征数据
     *
     * @param index   签名编号
     * @param signIndex 生物证据序列号
     * @param biodata 生物信息具体数据
     * @param type    数据格式 jpg png...
     * @return 返回码 = 0 成功 否则失败
     */
    @Override
    public int addEvidence(int index, int signIndex, byte[] biodata, DataType type) {
        // Raw bytes go through signWithBio with null as the fourth argument. The hash form below
        // goes through signWithText instead.
        return impl.signWithBio(index, signIndex, biodata, null, type);
    }

    /**
     * 添加生物证据信息，以Hash数据格式添加符合特征数据
     *
     * @param index   签名编号
     * @param signIndex 生物证据序列号
     * @param biodata 生物信息具体数据
     * @param type    数据格式
     * @return 返回码 = 0 成功 否则失败
     */
    @Override
    public int addEvidenceHash(int index, int signIndex, String biodata, DataType type) {
        // Here biodata is already text and is passed on unchanged.
        return impl.signWithText(index, signIndex, biodata, type);
    }

    /**
     * 添加印章信息
     *
     * @param cachetObj 印章信息
     * @return 返回码 = 0 成功 否则失败
     */
    @Override
    public int addChachetObj(CachetObj cachetObj) {
        return impl.addCachet(cachetObj);
    }

    /**
     * 添加签名面板信息
     *
     * @param signatureObj 签名面板信息
     * @return 返回码 = 0 成功 否则失败
     */
    @Override
    public int addSignatureObj(SignatureObj signatureObj) {
        return impl.addSignatureObj(signatureObj);
    }

    /**
     * 添加批注面板信息
     *
     * @param commentObj 批注面板信息
     * @return 返回码 = 0 成功 否则失败
     */
    @Override
    public int addCommentObj(CommentObj commentObj) {
        return impl.addCommentObj(commentObj);
    }

    /**
     * 检查API数据和配置状态是否可以发起签名数据请求
     *
     * @return 返回码 = 0 成功 否则失败
     */
    @Override
    public int isReadyToGen() {
        return impl.validate();
    }

    /**
     * 生成签名数据包
     *
     * @return 返回生成的签名数据请求包
     */
    @Override
    public Object genSignRequest() {
        // The type of the returned object is decided by the session.
        return impl.buildUploadDatagram();
    }

    @Override
    public void setOnSignatureResultListener(OnSignatureResultListener onSignatureResultListener) {
        impl.setResultListener(onSignatureResultListener);
    }

    /**
     * 显示签名面板
     *
     * @param cid 签名配置编号
     * @return 返回码 = 0 成功 否则失败
     */
    @Override
    public int showSignatureDialog(int cid) {
        return impl.startSignatureActivity(cid);
    }

    /**
     * 显示批注面板
     *
     * @param cid 批注配置编号
     * @return 返回码 = 0 成功 否则失败
     */
    @Override
    public int showCommentDialog(int cid) {
        return impl.startCommentActivity(cid);
    }

    /**
     * 开始对摄像头拍摄的照片进行文字识别
     *
     * @param ocrCapture 识别配置
     * @return 返回码 = 0 成功 否则失败
     */
    @Override
    public int startOCR(OCRCapture ocrCapture) {
        return impl.recognizeCapture(ocrCapture);
    }

    /**
     * A cache entry is saved under the session ID together with the sign random ID.
     */
    @Override
    public int saveCacheDataWithSessionId(String sessionID, String signRandomID) {
        return impl.saveSession(sessionID, signRandomID);
    }

    @Override
    public boolean hasBufferedRecord(String sessionID) {
        return impl.hasFile(sessionID);
    }

    @Override
    public int readCacheDataWithSessionId(String orAppID, String sessionID) {
        // Restoring needs both orAppID and sessionID.
        return impl.restoreSession(orAppID, sessionID);
    }

    @Override
    public int deleteCacheDataWithSessionId(String orAppID) {
        // The argument, named orAppID, is what deleteFile receives.
        return impl.deleteFile(orAppID);
    }

    @Override
    public int deleteCacheDataWithSubSessionId(String sessionID) {
        // This call maps to verifyFile on the session.
        return impl.verifyFile(sessionID);
    }


}

package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.domain.BioType;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignInputType;

/**
 * 签名配置: one handwritten signature slot with the size and title of its pad. The index given to
 * the constructor becomes the Cid once the object is added to the API.
 */
public class SignatureObj extends Signature {
    /** Size of the signing area, in dp. */
    public int single_width = 200;
    public int single_height = 100;
    /** Size of the whole dialog, in dp. */
    public int single_dialog_width = 400;
    public int single_dialog_height = 300;
    public int titleSpanFromOffset = 0;
    public int titleSpanToOffset = 0;
    public String title = "";
    /** A custom input that replaces the built-in pad when set. */
    public ISingleInputApi customSignature;
    /** Keeps the pen track in the sign result. */
    public boolean enableSignatureRecording = false;
    /** Takes a photo of the signer while signing. */
    public boolean openCamera = false;
    /** Requires a face in that photo. */
    public boolean openFaceDetection = false;
    /** Single pad by default; SuperSign opens the two-pane pad. */
    public SignInputType sign_dlg_type = SignInputType.Normal;

    public SignatureObj(int index, SignRule signRule, Signer signer) {
        this.Cid = index;
        this.SignRule = signRule;
        this.Signer = signer;
    }

    /**
     * Stores a piece of biometric evidence (a photo, a sound or a video) on the signature.
     */
    public int addBioData(SignatureObj signatureObj, int index, String data, BioType bioType,
            DataType dataType) {
        return addEvidence(signatureObj, index, data, bioType, dataType);
    }
}

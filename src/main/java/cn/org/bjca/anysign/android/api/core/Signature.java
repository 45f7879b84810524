/*
 * A signature record. The fields marked @Serialized hold its identity, rule, signer, time tag,
 * image, image size and evidence points, and the unmarked fields hold runtime-only drawing state
 * and options. addEvidence files Base64 or hash data under Points.CertOID.BioFeature, choosing
 * photo, sound or video evidence and a MIME string from the DataType. encodeImage turns the drawn
 * bitmap into a Base64 PNG in Image and releases the bitmap, so it works once per bitmap.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import cn.org.bjca.anysign.serialize.annotation.Serialized;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.BioFeature;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.CertOID;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.PlainData;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.TimeTag;
import cn.org.bjca.anysign.android.api.core.domain.BioType;
import cn.org.bjca.anysign.android.api.core.domain.DataType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Signature {
    /**
     * Default image size is 150×120 unless ImageSize is replaced.
     */
    private static final int IMAGE_WIDTH = 150;
    private static final int IMAGE_HEIGHT = 120;
    @Serialized
    protected int Cid;
    @Serialized
    protected String ImageFMT;
    @Serialized
    public SignRule SignRule;
    @Serialized
    public Signer Signer;
    @Serialized
    public TimeTag TimeTag;
    @Serialized
    protected String Image = null;
    @Serialized
    protected ImageSize ImageSize = new ImageSize(IMAGE_WIDTH, IMAGE_HEIGHT);
    @Serialized
    public boolean IsTSS = false;
    /**
     * Stays null until addEvidence first builds it.
     */
    @Serialized
    protected PlainData Points = null;
    protected Bitmap signature = null;
    protected String pointStrackString = null;
    public boolean nessesary = true;
    public boolean antialias = false;
    public int penColor = Color.BLACK;
    public boolean isdistinguish = false;


    /**
     * 按数据类型将证据数据加入签名的生物特征信息
     */
    protected int addEvidence(Signature signatureObj, int index, String biodata, BioType type, DataType dataType) {
        // Builds Points, then CertOID, then BioFeature, creating only the missing parts, so later
        // calls reuse the same BioFeature.
        if (signatureObj.Points == null)
            signatureObj.Points = new PlainData();

        if (signatureObj.Points.CertOID == null)
            signatureObj.Points.CertOID = new CertOID();

        if (signatureObj.Points.CertOID.BioFeature == null)
            signatureObj.Points.CertOID.BioFeature = new BioFeature();

        // Calls on the same receiver are serialized by this lock, while the writes go to
        // signatureObj's BioFeature.
        synchronized (this) {
            // Images become photo evidence with a PHOTO type, au, aiff, wave and midi become sound
            // evidence, and mp4, m4v and the 3g formats become video evidence. For example,
            // MEDIA_WAVE is stored with type SOUND_SIGNER_OTHER and "media/wave".
            switch (dataType) {
                case IMAGE_PNG:
                    signatureObj.Points.CertOID.BioFeature.addPhotoEvidence(index, biodata, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, "image/png");
                    return 0;
                case IMAGE_JPEG:
                    signatureObj.Points.CertOID.BioFeature.addPhotoEvidence(index, biodata, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, "image/jpeg");
                    return 0;
                case IMAGE_GIF:
                    signatureObj.Points.CertOID.BioFeature.addPhotoEvidence(index, biodata, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, "image/gif");
                    return 0;
                case MEDIA_AU:
                    signatureObj.Points.CertOID.BioFeature.addSoundEvidence(index, biodata, BioType.SOUND_SIGNER_OTHER, "media/au");
                    return 0;
                case MEDIA_AIFF:
                    signatureObj.Points.CertOID.BioFeature.addSoundEvidence(index, biodata, BioType.SOUND_SIGNER_OTHER, "media/aiff");
                    return 0;
                case MEDIA_WAVE:
                    signatureObj.Points.CertOID.BioFeature.addSoundEvidence(index, biodata, BioType.SOUND_SIGNER_OTHER, "media/wave");
                    return 0;
                case MEDIA_MIDI:
                    signatureObj.Points.CertOID.BioFeature.addSoundEvidence(index, biodata, BioType.SOUND_SIGNER_OTHER, "media/midi");
                    return 0;
                case MEDIA_MP4:
                    signatureObj.Points.CertOID.BioFeature.addVideoEvidence(index, biodata, BioType.VIDEO_SIGNER_ACTIVE_OTHER, "media/mp4");
                    return 0;
                case MEDIA_M4V:
                    signatureObj.Points.CertOID.BioFeature.addVideoEvidence(index, biodata, BioType.VIDEO_SIGNER_ACTIVE_OTHER, "media/m4v");
                    return 0;
                case MEDIA_3G2:
                    signatureObj.Points.CertOID.BioFeature.addVideoEvidence(index, biodata, BioType.VIDEO_SIGNER_ACTIVE_OTHER, "media/3g2");
                    return 0;
                case MEDIA_3GP2:
                    signatureObj.Points.CertOID.BioFeature.addVideoEvidence(index, biodata, BioType.VIDEO_SIGNER_ACTIVE_OTHER, "media/3gp2");
                    return 0;
                case MEDIA_3GP:
                    signatureObj.Points.CertOID.BioFeature.addVideoEvidence(index, biodata, BioType.VIDEO_SIGNER_ACTIVE_OTHER, "media/3gp");
                    return 0;
                case MEDIA_3GPP:
                    signatureObj.Points.CertOID.BioFeature.addVideoEvidence(index, biodata, BioType.VIDEO_SIGNER_ACTIVE_OTHER, "media/3gpp");
                    return 0;
                default:
                    break;
            }

            BioType defaultType = BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT;
            // Any DataType not listed adds nothing and returns ERROR_ADD_EVIDENCE_WRONG_TYPE
            // (31000503); each listed type returns 0, equal to SignatureAPI.SUCCESS.
            return SignatureAPI.ERROR_ADD_EVIDENCE_WRONG_TYPE;
        }
    }

    /**
     * 将签名图像编码为PNG的Base64字符串并存入Image成员
     */
    protected void encodeImage() {
        // No-op without a bitmap, including a second call after the first has recycled and cleared
        // it.
        if (signature == null)
            return;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output.
            this.signature.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            // The compressed bytes are already in outputStream, so the bitmap can be released
            // before Image is built from them.
            this.signature.recycle();
            this.signature = null;
            // NO_WRAP yields a single line with no embedded newlines.
            Image = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
            this.ImageFMT = "image/png";
            outputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }
}

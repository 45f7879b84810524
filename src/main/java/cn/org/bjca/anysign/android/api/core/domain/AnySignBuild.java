package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Process-wide build settings of the signing API.
 */
public class AnySignBuild {
    /** Encryption algorithm of the signature certificate; callers may replace it before use. */
    public static String Default_Cert_EncAlg = "RSA";
    /** Encryption algorithm used for seal signing. */
    public static String SealSign_Default_Cert_EncAlg = "RSA";
    /** Scale applied to the stored signature image on low-density screens. */
    public static float SIG_SCALE_RATIO = 0.5f;
    /** JPEG quality of evidence photos. */
    public static int DEFAULT_IMG_QUALITY = 80;
}

// Stand-in for the BJCA security engine (cn.org.bjca.wsecx.WSecXInterfaceImpl), which no registry
// serves: random keys, Base64 and RSA public-key encryption with an X.509 certificate, via
// java.security / javax.crypto.
package cn.org.bjca.wsecx;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

public class WSecXInterfaceImpl {
    /** Certificate field selectors of getCertInfo. */
    private static final byte CERT_SUBJECT = 1;
    private static final byte CERT_SERIAL = 2;
    private static final byte CERT_ISSUER = 3;

    private final SecureRandom random = new SecureRandom();

    /** length random bytes, Base64. */
    public String genRandom(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public byte[] Base64Decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /** Encrypts data with the RSA key of cert (Base64 DER or PEM); the result is Base64. */
    public String RSAPubKeyEncrypt(byte[] data, String cert) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, parse(cert).getPublicKey());
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    /** 1 subject, 2 serial number (hex), 3 issuer of cert. */
    public String getCertInfo(String cert, byte type) throws GeneralSecurityException {
        X509Certificate x509 = parse(cert);
        switch (type) {
            case CERT_SUBJECT:
                return x509.getSubjectX500Principal().getName();
            case CERT_SERIAL:
                return x509.getSerialNumber().toString(16);
            case CERT_ISSUER:
                return x509.getIssuerX500Principal().getName();
            default:
                throw new GeneralSecurityException("unknown certificate field " + type);
        }
    }

    private static X509Certificate parse(String cert) throws GeneralSecurityException {
        if (cert == null) {
            throw new GeneralSecurityException("no certificate");
        }
        String body = cert.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = Base64.decode(body, Base64.DEFAULT);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
    }
}

/*
 * Outer signature envelope. getJsonStr serializes its public fields with a fresh Serializer, so
 * the text reflects whatever Version, key, data and Digest are set when it is called.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import cn.org.bjca.anysign.android.api.core.core.bean.Digest;
import cn.org.bjca.anysign.serial.Serializer;

/** Outer envelope of a signature (MSPS) datagram. */
public class AnySignRoot {
    public String Version;
    public String EncKey;
    public String EncCertSN;
    public String EncData;
    public Digest Digest;

    public String getJsonStr() {
        return new Serializer().serialize(this);
    }
}

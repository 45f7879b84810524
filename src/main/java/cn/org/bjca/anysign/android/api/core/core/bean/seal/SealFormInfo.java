/*
 * Plain seal form. getJsonStr serializes these public fields with a new Serializer on each call,
 * including Original and USignArray as they stand at that moment.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.seal;

import java.util.ArrayList;

import cn.org.bjca.anysign.android.api.core.SignatureSeal;
import cn.org.bjca.anysign.serial.Serializer;

/** Plain form of a seal datagram, encrypted into EncData. */
public class SealFormInfo {
    public String Channel;
    public String EncAlg;
    public String RawHash;
    public SealOriginal Original;
    public ArrayList<SignatureSeal> USignArray;

    public String getJsonStr() {
        return new Serializer().serialize(this);
    }
}

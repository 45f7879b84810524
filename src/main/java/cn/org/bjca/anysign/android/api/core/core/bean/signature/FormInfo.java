/*
 * Plain signature form that getJsonStr serializes with a new Serializer on each call. It gathers
 * the signatures, data objects and cachets, and IsUnit stays false unless a caller sets it.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import java.util.ArrayList;

import cn.org.bjca.anysign.android.api.core.CachetObj;
import cn.org.bjca.anysign.android.api.core.DataObj;
import cn.org.bjca.anysign.android.api.core.Signature;
import cn.org.bjca.anysign.serial.Serializer;

/** Plain form of a signature datagram, encrypted into EncData. */
public class FormInfo {
    public String WONo;
    public String WOHash;
    public String Channel;
    public ArrayList<Signature> USignArray;
    public ArrayList<DataObj> DataArray;
    public ArrayList<CachetObj> CachetArray;
    public ExtInfo ExtInfo;
    public boolean IsUnit = false;

    public String getJsonStr() {
        return new Serializer().serialize(this);
    }
}

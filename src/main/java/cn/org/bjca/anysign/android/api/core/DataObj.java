package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.serialize.annotation.Serialized;

/**
 * A data item of the datagram: Base64 Data with its mime Format.
 */
public class DataObj {
    @Serialized
    public int Cid;
    @Serialized
    public String Data;
    @Serialized
    public String Format;
    public boolean nessesary = false;
}

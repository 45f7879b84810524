package cn.org.bjca.anysign.android.api.core.core.bean.signature;

/** Encoded pen track of a signature. */
public class Script {
    public String Color;
    public String Data;
    public String Count;
    public Device Device;
    public int RefWidth;
    public int RefHeight;
}

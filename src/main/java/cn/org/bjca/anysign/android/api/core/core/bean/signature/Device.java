package cn.org.bjca.anysign.android.api.core.core.bean.signature;

/** The device the signature was written on. */
public class Device {
    public int Width;
    public int Height;
    public String DeviceID;
    public String DeviceName;
    public String DriverVer;
    public String PressMax;
    public String SampleRate;
}

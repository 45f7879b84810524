package cn.org.bjca.anysign.android.api.core;

import android.graphics.Color;

/**
 * Pad settings for a signature dialog that is not built from a SignatureObj.
 */
public class SignAttributes {
    public boolean antialias = false;
    public int penColor = Color.BLACK;
    public float singleHeight = 100;
    public float singleWidth = 200;
    public String title = "";
    public int titleSpanFromOffset = 0;
    public int titleSpanToOffset = 0;
}

package cn.org.bjca.anysign.android.api.core;

/**
 * 文字识别配置 handed to startOCR.
 */
public class OCRCapture {
}

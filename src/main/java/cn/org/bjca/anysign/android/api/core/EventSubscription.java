package cn.org.bjca.anysign.android.api.core;

/**
 * Holds the OCR request set through startOCR until a capture screen picks it up.
 */
public class EventSubscription {
    private static final EventSubscription INSTANCE = new EventSubscription();
    private OCRCapture ocrCapture;

    public static EventSubscription getInstance() {
        return INSTANCE;
    }

    public synchronized void setOCRCapture(OCRCapture capture) {
        this.ocrCapture = capture;
    }

    public synchronized OCRCapture getOCRCapture() {
        return ocrCapture;
    }
}

// Stand-in for the image picker library's result callback (com.imnjh.imagepicker, not served by any registry).
package com.imnjh.imagepicker;

import java.util.ArrayList;

/** Lets an interceptor hand the (filtered) files back and close the picker. */
public interface PickerResultCallback {
    void proceedResultAndFinish(ArrayList<String> files, boolean isFromCapture, int resultCode);
}

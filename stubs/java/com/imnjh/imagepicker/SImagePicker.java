// Stand-in for the image picker library's entry point (com.imnjh.imagepicker, not served by any registry).
package com.imnjh.imagepicker;

import android.app.Activity;

/**
 * init sets the configuration once (from the Application); from starts a picker for a result.
 */
public final class SImagePicker {

    private static PickerConfig pickerConfig;

    private SImagePicker() {
    }

    public static void init(PickerConfig config) {
        pickerConfig = config;
    }

    /** The configuration set by init; throws when init was not called. */
    public static PickerConfig getPickerConfig() {
        if (pickerConfig == null) {
            throw new IllegalStateException("SImagePicker.init must be called before a picker opens");
        }
        return pickerConfig;
    }

    /** A picker that returns its result to activity.onActivityResult. */
    public static PickerBuilder from(Activity activity) {
        return new PickerBuilder(activity);
    }
}

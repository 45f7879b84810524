// Stand-in for the image picker library's global configuration (com.imnjh.imagepicker, not served by any registry).
package com.imnjh.imagepicker;

import android.content.Context;

/**
 * What SImagePicker.init sets once for every picker: the app context, the toolbar colour and the
 * thumbnail loader.
 */
public final class PickerConfig {

    private final Context appContext;

    private final int toolbarColor;

    private final ImageLoader imageLoader;

    private PickerConfig(Builder builder) {
        this.appContext = builder.appContext;
        this.toolbarColor = builder.toolbarColor;
        this.imageLoader = builder.imageLoader;
    }

    public Context getAppContext() {
        return appContext;
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static class Builder {

        private Context appContext;

        private int toolbarColor;

        private ImageLoader imageLoader;

        public Builder setAppContext(Context context) {
            this.appContext = context.getApplicationContext();
            return this;
        }

        /** Background colour of the picker's toolbar. */
        public Builder setToolbaseColor(int color) {
            this.toolbarColor = color;
            return this;
        }

        public Builder setImageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public PickerConfig build() {
            return new PickerConfig(this);
        }
    }
}

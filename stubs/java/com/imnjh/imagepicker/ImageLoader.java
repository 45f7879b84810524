// Stand-in for the image picker library's image-loader interface (com.imnjh.imagepicker, not served by any registry).
package com.imnjh.imagepicker;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Shows the picker's thumbnails. The loader makes the cells' image views itself, so a loader that
 * needs its own view class (Fresco's SimpleDraweeView) can use it.
 */
public interface ImageLoader {

    /** A view for one grid cell. */
    ImageView createImageView(Context context);

    /** Shows the picture at uri in imageView, decoded at about width x height pixels. */
    void bindImage(ImageView imageView, Uri uri, int width, int height);
}

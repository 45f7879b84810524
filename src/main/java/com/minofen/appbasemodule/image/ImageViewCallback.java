/*
 * Shows a successfully loaded bitmap in the ImageView passed as the request's tag; failures, null
 * bitmaps and tags that are not ImageViews are ignored.
 */
package com.minofen.appbasemodule.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageViewCallback implements ImageDownloader.ImageCallback {

    @Override
    public void onImageLoaded(String url, boolean success, Bitmap bitmap, Object objTag) {
        if (!success || bitmap == null) {
            return;
        }

        try {
            ImageView imageView = (ImageView) objTag;
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

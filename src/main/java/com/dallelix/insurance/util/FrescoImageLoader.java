package com.dallelix.insurance.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.imnjh.imagepicker.ImageLoader;

/**
 * The image picker's thumbnails, loaded through Fresco: the picker's cells are SimpleDraweeViews,
 * and each picture is decoded at the cell's size.
 */
public class FrescoImageLoader implements ImageLoader {

    /** Fresco itself is set up by HQAppManager.init before the picker is. */
    public FrescoImageLoader(Context context) {
    }

    @Override
    public ImageView createImageView(Context context) {
        return new SimpleDraweeView(context);
    }

    @Override
    public void bindImage(ImageView imageView, Uri uri, int width, int height) {
        if (!(imageView instanceof SimpleDraweeView)) {
            imageView.setImageURI(uri);
            return;
        }
        SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setImageRequest(request)
                .build();
        draweeView.setController(controller);
    }
}

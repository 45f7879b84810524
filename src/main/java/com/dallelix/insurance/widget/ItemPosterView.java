/*
 * Shows an image from a URL string in a Fresco view, running each decoded image through a
 * postprocessor that adds the watermark texts if any are set. setWatermarkTexts must be called
 * before setImageUrl, since the postprocessor reads the texts when the image is processed. Each
 * call to setImageUrl builds a new request and controller, with tap-to-retry enabled on failure,
 * and the watermarked bitmap is kept only through a weak reference.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.dallelix.insurance.R;
import com.dallelix.insurance.util.ImageUtils;

import java.lang.ref.WeakReference;

public class ItemPosterView extends ConstraintLayout {

    @BindView(R.id.imageview)
    SimpleDraweeView simpleDraweeView;

    private String imageUrl;
    private String[] watermarkTexts;
    private ImageRequest imageRequest;
    /**
     * The weak reference does not keep the bitmap alive, so it can be cleared once nothing else
     * holds it.
     */
    private WeakReference<Bitmap> processedBitmapRef;

    public ItemPosterView(Context context) {
        super(context);
        initView(context);
    }

    public ItemPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public ItemPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context) {
        inflate(context, R.layout.item_poster_layout, this);
        ButterKnife.bind(this);
    }

    public void setImageUrl(String url) {
        imageUrl = url;

        // Uri.parse needs a non-null url.
        imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(postprocessor)
                .build();

        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setOldController(simpleDraweeView.getController())
                .setTapToRetryEnabled(true)
                .setImageRequest(imageRequest);

        AbstractDraweeController controller = builder.build();
        simpleDraweeView.setController(controller);
    }


    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * As an instance field it is initialised before the constructor body runs initView, so it is
     * already set when setImageUrl builds a request.
     */
    private Postprocessor postprocessor = new BasePostprocessor() {
        @Override
        public void process(Bitmap bitmap) {
            Bitmap watermarkBitmap = applyWatermark(bitmap);
            // The result of applyWatermark is stored only in this weak reference.
            processedBitmapRef = new WeakReference<Bitmap>(watermarkBitmap);
        }
    };

    public void setWatermarkTexts(String[] watermarkTexts) {
        this.watermarkTexts = watermarkTexts;
    }

    private Bitmap applyWatermark(Bitmap src) {
        // Without watermark texts the source bitmap is returned unchanged.
        if (this.watermarkTexts != null) {
            return ImageUtils.addWatermark(src, watermarkTexts);
        }

        return src;
    }
}

/*
 * A tappable image slot that starts with a camera placeholder, loads a chosen Uri through Fresco
 * and offers a delete button once the image has loaded. The generated binding routes clicks on the
 * image and the delete button to imageViewClick and closeClick, which pass the item itself to an
 * optional ItemActionListener. setImageUri records the Uri and starts a load, and the shared
 * ImageLoadListener then shows the delete button on success or puts the placeholder back on
 * failure. The delete button can only become visible while imageUri is set.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dallelix.insurance.R;
import com.minofen.appbasemodule.utils.ZALog;

/**
 * 添加图片item
 */
public class ImageItem extends RelativeLayout {
    /**
     * Both callbacks receive the item itself, so one listener can serve several items and tell
     * them apart.
     */
    public interface ItemActionListener {

        void onItemClick(ImageItem view);

        void onCloseClick(ImageItem view);
    }

    /**
     * These fields are public because the generated binding class assigns them from outside this
     * class.
     */
    @BindView(R.id.imageview)
    public SimpleDraweeView draweeView;
    @BindView(R.id.picture_delete)
    public ImageView closeImage;

    /**
     * One listener instance is attached to every controller that setImageUri builds.
     */
    private ImageLoadListener controllerListener = new ImageLoadListener();

    private ItemActionListener itemClickListener;

    /**
     * Stays null until setImageUri is called, and setCloseVisible checks it before showing the
     * delete button.
     */
    private Uri imageUri;

    public ImageItem(Context context) {
        super(context);
        initView(context);
    }

    public ImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public ImageItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context) {
        // Inflating must come before binding, because the binding looks up the image and delete
        // views inside this layout and throws if either is missing.
        inflate(context, R.layout.item_work_log_add_image_layout, this);
        ButterKnife.bind(this);
        closeImage.setVisibility(GONE);
        draweeView.setImageResource(R.mipmap.work_log_add_camera);
    }

    /**
     * The annotation has no id here; the binding class attaches this handler to the image view's
     * clicks.
     */
    @OnClick
    public void imageViewClick() {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this);
        }
    }





    public void setImageUri(Uri uri) {
        imageUri = uri;
        // Decoding is resized to the item's layout width and height, so layout params must already
        // be set when this is called, or getLayoutParams returns null.
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        ImageRequest request =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width, height)).build();
        // Passing the current controller as the old one lets Fresco reuse it instead of building a
        // view hierarchy from scratch.
        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco
                .newDraweeControllerBuilder()
                .setOldController(draweeView.getController()))
                .setControllerListener(controllerListener)
                .setImageRequest(request);
        AbstractDraweeController controller = builder.build();
        draweeView.setController(controller);
    }

    public void setCloseVisible(boolean visible) {
        // Both conditions are needed, so calling setCloseVisible(true) before any image is set
        // still leaves the button hidden.
        if (imageUri != null && visible) {
            closeImage.setVisibility(VISIBLE);
        } else {
            closeImage.setVisibility(GONE);
        }
    }

    public Uri getImageUri() {
        return imageUri;
    }

    @OnClick
    public void closeClick() {
        if (itemClickListener != null) {
            itemClickListener.onCloseClick(this);
        }
    }

    public void setItemClickListener(ItemActionListener listener) {
        itemClickListener = listener;
    }

    class ImageLoadListener extends BaseControllerListener {

        @Override
        public void onFinalImageSet(String imageRequestId, Object imageInfo, Animatable anim) {
            handleFinalImage(imageRequestId, (ImageInfo) imageInfo, anim);
        }

        public void handleFinalImage(String imageRequestId, ImageInfo imageInfo, Animatable animatable) {
            ZALog.i("onFinalImageSet");
            // A disabled item keeps the delete button hidden even after its image loads.
            if (isEnabled() && imageUri != null) {
                setCloseVisible(true);
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            ZALog.i("onFailure");
            // imageUri is not cleared here, so getImageUri still returns the Uri whose load
            // failed.
            draweeView.setImageResource(R.mipmap.work_log_add_camera);
            setCloseVisible(false);
        }
    }
}

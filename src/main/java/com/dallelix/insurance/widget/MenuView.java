/*
 * Shows one menu entry's icon and name. setMenuEntry stores the entry and calls updateIcon, which
 * chooses the icon source by iconType. "native" entries use a drawable resource that
 * ResourceHelper resolves from iconUrl. All other entries load iconUrl as a URI through Fresco,
 * with ImageLoadListener logging the outcome.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.util.ResourceHelper;
import com.minofen.appbasemodule.utils.ZALog;

/**
 * 此Menu May be Wapped with MenuViewWapper，显示菜单图标和菜单名称
 * 当在编辑模式下，由MenuViewWapper附加删除按钮或新增按钮
 *
 */

public class MenuView extends ConstraintLayout {

    private static String TAG = "MenuView";

    @BindView(R.id.menu_icon)
    SimpleDraweeView menuIconView;
    @BindView(R.id.menu_text)
    TextView textView;

    private MenuEntry menuEntry;

    public MenuView(Context context) {
        super(context);
        init(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_menu_layout, this);
        // bind(this) uses this view as the lookup root, so it must follow inflate.
        ButterKnife.bind(this);
    }

    public MenuEntry getMenuEntry() {
        return menuEntry;
    }

    public void setMenuEntry(MenuEntry me) {
        this.menuEntry = me;
        updateIcon();
    }

    private void updateIcon() {
        // A null entry changes nothing, leaving the previous icon and name on screen.
        if (menuEntry != null) {
            Log.i(TAG, "updateIcon\ticonUrl:" + menuEntry.getIconUrl());

            // The constant comes first, so a null iconType takes the remote branch instead of
            // throwing.
            if ("native".equals(menuEntry.iconType)) {
                //本地获取
                int resId = ResourceHelper.getDrawableResIdByName(menuEntry.iconUrl);
                menuIconView.setActualImageResource(resId);
            } else {
                // Uri.parse does not validate, so a bad iconUrl shows up as a Fresco failure
                // reported to onFailure.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(menuEntry.getIconUrl()))
                        .build();

                // Passing the current controller lets Fresco reuse it instead of building a fresh
                // one each time the entry changes.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(menuIconView.getController())
                        .setControllerListener(new ImageLoadListener())
                        .setImageRequest(request)
                        .build();

                menuIconView.setController(controller);
            }

            // The name is set on both icon paths.
            textView.setText(menuEntry.menuBtnName);
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec); //宽度
        int heightSize = MeasureSpec.getSize(heightMeasureSpec); //高度

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int realHeight = this.getMeasuredHeight();//实际高度

    }

    /**
     * Static, so it holds no reference to a MenuView; TAG is reachable because it is static too.
     */
    public static class ImageLoadListener extends BaseControllerListener {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
            // The base listener is used without a type argument, so the image info arrives as
            // Object and is cast here.
            logFinalImageSet(id, (ImageInfo) imageInfo, anim);
        }

        public void logFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {

            ZALog.i(TAG, "onFinalImageSet");
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            Log.e(TAG, "onFailure\tid:" + id, throwable);
        }
    }
}

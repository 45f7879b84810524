/*
 * Shows an image full screen in a zoomable view, taken from the intent data or from the
 * STUDY_DETAIL_URL extra. Only the image type produces content; any other type leaves the root
 * layout empty.
 */
package com.dallelix.insurance.modules.appmain.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dallelix.insurance.widget.ZoomDraweeView;
import com.minofen.appbasemodule.utils.ZALog;

public class StudyArticleDetailActivity extends AppCompatActivity {
    public static final String STUDY_DETAIL_URL = "STUDY_DETAIL_URL";
    public static final String STUDY_TYPE = "study_type";

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_PDF = 2;
    public static final int TYPE_VIDEO = 3;

    private RelativeLayout rootLayout;
    private String detailUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new RelativeLayout(this);
        setContentView(rootLayout);

        detailUrl = getIntent().getStringExtra(STUDY_DETAIL_URL);

        Uri data = getIntent().getData();
        String dataType = getIntent().getType();
        ZALog.i("dataType:" + dataType + "\turi:" + (data == null ? "null" : data.toString()));
        int type = getIntent().getIntExtra(STUDY_TYPE, -1);
        if (!TextUtils.isEmpty(detailUrl)) {
            if (type == TYPE_IMAGE) {
                data = Uri.parse(detailUrl);
            }
        }

        if (!TextUtils.isEmpty(dataType) && "image/*".equals(dataType)) {
            type = TYPE_IMAGE;
        }

        // The zoom view fills the root layout, which is built in code instead of from a layout
        // resource.
        if (type == TYPE_IMAGE) {
            ZoomDraweeView draweeView = new ZoomDraweeView(this);
            draweeView.setImageUri(data);
            rootLayout.addView(draweeView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}

package com.dallelix.insurance.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.imagepicker.ImageSelectActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.imnjh.imagepicker.ImageLoader;
import com.imnjh.imagepicker.PickerConfig;
import com.imnjh.imagepicker.SImagePicker;
import com.imnjh.imagepicker.activity.PickerActivity;
import com.minofen.appbasemodule.core.app.AppContextHolder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The video player's full-screen copy and the image selection through the picker stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HQVideoViewTest {

    @Test
    public void fullScreenCopyComesAndGoes() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        Activity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        AppContextHolder.init(activity);
        SoLoader.setInTestMode();
        Fresco.initialize(activity);

        HQVideoView video = new HQVideoView(activity, (AttributeSet) null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        activity.setContentView(root);
        video.initVideo(activity);
        video.setNeedShowCollection(true);
        video.setUrl("/sdcard/none.mp4", "title", "");
        assertEquals(View.VISIBLE, video.findViewById(R.id.thumb).getVisibility());

        video.toggleFullScreen();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        HQVideoView full = (HQVideoView) content.getChildAt(1);
        assertTrue(full.isIfCurrentIsFullscreen());
        full.getFullscreenButton().performClick();
        assertEquals(1, content.getChildCount());
        assertFalse(StandardGSYVideoPlayer.backFromWindowFull(activity));
        video.releaseVideos();
    }

    @Test
    public void imageSelectReturnsThePickedFiles() {
        SImagePicker.init(new PickerConfig.Builder()
                .setAppContext(RuntimeEnvironment.getApplication())
                .setToolbaseColor(0xFF2196F3)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public ImageView createImageView(android.content.Context context) {
                        return new ImageView(context);
                    }

                    @Override
                    public void bindImage(ImageView imageView, Uri uri, int width, int height) {
                        imageView.setImageURI(uri);
                    }
                })
                .build());
        Intent select = new Intent("com.dallelix.insurance.imageselect.all");
        select.putExtra("image_max_count", 3);
        ActivityController<ImageSelectActivity> controller = Robolectric.buildActivity(ImageSelectActivity.class, select).setup();
        Intent picker = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(3, picker.getIntExtra(PickerActivity.EXTRA_MAX_COUNT, 0));
        Robolectric.buildActivity(PickerActivity.class, picker).setup();

        ArrayList<String> files = new ArrayList<>();
        files.add("/sdcard/Pictures/a.jpg");
        Intent result = new Intent().putStringArrayListExtra(PickerActivity.EXTRA_RESULT_SELECTION, files);
        Shadows.shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, result);
        assertEquals(files, Shadows.shadowOf(controller.get()).getResultIntent().getStringArrayListExtra("file"));
    }
}

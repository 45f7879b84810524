/*
 * Demo screen that wires a video player, an audio player and an audio record view, then drives
 * them through the activity lifecycle. onCreate binds the views from the layout and configures
 * both players; onPause, onResume and onDestroy pass the matching pause, resume and release calls
 * to them. A back press goes to the video view first. The blur button snapshots the root view,
 * blurs it with RenderScript and shows the result in an image view. The collected flag is shared
 * between the collection callback and the video view's collection button.
 */
package com.dallelix.insurance;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.widget.HQAudioPlayer;
import com.dallelix.insurance.widget.HQAudioRecordView;
import com.dallelix.insurance.widget.HQVideoView;
import com.shuyu.gsyvideoplayer.utils.Debuger;

import java.lang.ref.ReferenceQueue;

public class TestActivity extends ActivityBase {

    @BindView(R.id.video_player)
    HQVideoView videoView;
    @BindView(R.id.hq_audio_player)
    HQAudioPlayer hqAudioPlayer;
    @BindView(R.id.blurImageView)
    ImageView blurImageView;
    @BindView(R.id.audio_layout)
    HQAudioRecordView audioPlayer;
    @BindView(R.id.activity_base)
    View baseView;
    private static final String TAG = "TestActivity";
    ReferenceQueue<HQVideoView> referenceQueue = new ReferenceQueue<>();
    /**
     * Starts false, so the first collection click switches it to true.
     */
    private boolean collected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debuger.enable();
        setContentView(R.layout.activity_test);
        showActionBar(false);
        // Must follow setContentView, because the binding looks the views up in the inflated
        // layout and fails if any is missing; every view call below depends on these fields.
        ButterKnife.bind(this);

        videoView.initVideo(this);
        // Shows the collection button, whose clicks arrive in onCollectionClick below.
        videoView.setNeedShowCollection(true);
        videoView.setUrl("http://baobab.wdjcdn.com/14564977406580.mp4", "测试视屏的title");
        videoView.setStandardVideoAllCallBack(new HQVideoView.EmptyVideoViewListener() {
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                Toast.makeText(TestActivity.this, "退出全屏", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onControlViewHide() {

            }

            @Override
            public void onControlViewShow() {

            }

            @Override
            public void onCollectionClick() {
                // The message is picked from the state before the toggle, then the new state goes
                // to the button; for example, collected false shows the second text and sets the
                // button to true.
                String txt = collected ? "取消收藏" : "收藏成功";
                collected = !collected;
                Toast.makeText(TestActivity.this, txt, Toast.LENGTH_SHORT).show();
                videoView.updateCollectionButton(collected);
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                Toast.makeText(TestActivity.this, "开始播放", Toast.LENGTH_SHORT).show();
            }
        });
        String url = "https://media-test.example/api/file/get?url=1504666676167.aac";
        hqAudioPlayer.initVideo(this);
        hqAudioPlayer.setUrl(url, "测试音频");
        Log.i(TAG, "url:" + url);
        Log.i(TAG, "videoView:" + videoView);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each widget is released here so players do not outlive the activity.
        videoView.releaseVideos();
        audioPlayer.stopPlayback();
        hqAudioPlayer.releaseVideos();
    }

    @Override
    public void onBackPressed() {
        // The video view may consume the back press; only when it returns false does the
        // activity's default back handling run.
        if (videoView.onBackPressed()) return;
        super.onBackPressed();
    }

    @OnClick(R.id.start_blur)
    public void startBlur() {
        // The drawing cache supplies a bitmap of the root view as it is currently drawn.
        baseView.setDrawingCacheEnabled(true);
        baseView.buildDrawingCache();

        Bitmap bitmap = baseView.getDrawingCache();
        // Copies into a new ARGB_8888 bitmap of the same size; the canvas is shifted by the view's
        // position, so a view at top 200 has its image drawn 200 pixels higher.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-baseView.getLeft(), -baseView.getTop());
        canvas.drawBitmap(bitmap, 0, 0, null);
        RenderScript renderScript = RenderScript.create(this);
        Allocation input = Allocation.createFromBitmap(renderScript, out);
        // ScriptIntrinsicBlur needs API 17; on older devices the image view is neither filled nor
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, input.getElement());
            scriptIntrinsicBlur.setInput(input);
            // 25 is the largest radius the blur intrinsic accepts.
            scriptIntrinsicBlur.setRadius(25F);
            // The blur uses the same allocation as both input and output, and copyTo then writes
            // the pixels back into out.
            scriptIntrinsicBlur.forEach(input);
            input.copyTo(out);
            blurImageView.setImageDrawable(new BitmapDrawable(getResources(), out));
            renderScript.destroy();
            blurImageView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // All playback stops while the activity is not in the foreground; onResume resumes only
        // the two players.
        audioPlayer.stopAll();
        if (videoView != null) videoView.onVideoPause();
        if (hqAudioPlayer != null) hqAudioPlayer.onVideoPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) videoView.onVideoResume();
        if (hqAudioPlayer != null) hqAudioPlayer.onVideoResume();
    }
}

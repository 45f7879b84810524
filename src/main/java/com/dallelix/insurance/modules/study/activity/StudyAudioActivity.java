/*
 * Plays one study audio item, identified by the "contentId" intent extra, and shows its trainer
 * and description details below the player. Every step goes through AudioMessageHandler: MSG_LOAD
 * fetches the item, MSG_REFRESH fills the views, MSG_READ reports a play, and MSG_COLLECT or
 * MSG_CANCEL_COLLECT change the collected state. The player's onPrepared callback posts MSG_READ.
 * Each successful read, collect or uncollect call posts MSG_LOAD again, so the item is fetched
 * anew and refresh redraws the play count and the collection button. videoInfo is shared by the
 * handler and the callbacks and has to be set before any of the last three messages is handled.
 */
package com.dallelix.insurance.modules.study.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.study.data.StudyDataSource;
import com.dallelix.insurance.modules.study.jsonbean.VideoInfo;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.HQAudioPlayer;
import com.dallelix.insurance.widget.HQVideoView;
import com.dallelix.insurance.widget.HomeScrollView;

import java.util.ArrayList;
import java.util.List;

public class StudyAudioActivity extends ActivityBase implements View.OnClickListener {

    private Context context;

    HQAudioPlayer audioPlayer;
    private LinearLayout backButton;

    private TextView nameView;
    private TextView aboutView;
    private TextView trainerIntroView;
    private SimpleDraweeView iconView;
    private TextView detailView;
    private TextView createTimeView;
    private TextView readingView;
    private HomeScrollView scrollView;
    private LinearLayout noDataLayout;

    private ViewGroup titleGroup;


    // handler
    private Handler handler;

    // 常量
    private final int MSG_LOAD = 0;
    private final int MSG_REFRESH = 1;
    private final int MSG_READ = 2;
    private final int MSG_COLLECT = 3;
    private final int MSG_CANCEL_COLLECT = 4;

    /**
     * The empty default is replaced in initData by the intent extra, which is null when the extra
     * is missing.
     */
    private String contentId = "";

    // Data
    private VideoInfo videoInfo;
    StudyDataSource dataControl;

    private boolean initialized = false;
    /**
     * Counts how many times the player has reported onPrepared. refresh sets the player URL and
     * the static text only while this is 0, so reloads after a play update only the play count and
     * the collection button.
     */
    private int prepareCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_audio);

        showActionBar(false);

        context = this.getApplicationContext();
        // The handler is created before initData runs, because initData posts MSG_LOAD to it.
        handler = new AudioMessageHandler(StudyAudioActivity.this);

        dataControl = (StudyDataSource) HQAppManager.getModuleDataControl("study");
        initView();
        initData();
    }


    public void initView() {

        titleGroup = findViewById(R.id.title_group);
        titleGroup.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);

        audioPlayer = findViewById(R.id.audio_player);
        backButton = titleGroup.findViewById(R.id.back);

        nameView = findViewById(R.id.name);
        aboutView = findViewById(R.id.about);
        trainerIntroView = findViewById(R.id.trainerIntroduction);
        iconView = findViewById(R.id.icon);
        detailView = findViewById(R.id.detail);
        createTimeView = findViewById(R.id.creatTime);
        readingView = findViewById(R.id.reading);

        scrollView = findViewById(R.id.scrollView);
        noDataLayout = findViewById(R.id.no_data);

        backButton.setOnClickListener(this);

    }

    public void initData() {

        contentId = getIntent().getStringExtra("contentId");

        audioPlayer.initVideo(StudyAudioActivity.this);
        audioPlayer.setStandardVideoAllCallBack(new HQVideoView.EmptyVideoViewListener() {
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                TextUtil.showToast(StudyAudioActivity.this.context, "退出全屏");
            }

            @Override
            public void onCollectionClick() {
                collection();
            }

            @Override
            public void onControlViewShow() {
                super.onControlViewShow();
                // The back button follows the player controls: it is visible while they show and
                // hidden when they hide, and a play error forces it visible.
                backButton.setVisibility(View.VISIBLE);
                audioPlayer.setNeedShowCollection(true);
            }

            @Override
            public void onControlViewHide() {
                super.onControlViewHide();
                backButton.setVisibility(View.GONE);
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                super.onPlayError(url, objects);
                backButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                // Each prepare posts one play-count report and raises prepareCount; after that,
                // refresh stops calling setUrl and stops refilling the static text.
                handler.sendEmptyMessage(MSG_READ);
                prepareCount++;
            }
        });


        handler.sendEmptyMessage(MSG_LOAD);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    public void collection(){
        // Decides from the flag in the last loaded videoInfo: "1" sends the remove request and any
        // other value sends the add request. videoInfo must already be set when the collect button
        // is clicked.
        if (videoInfo.getCollection().equals("1")){
            handler.sendEmptyMessage(MSG_CANCEL_COLLECT);
        } else {
            handler.sendEmptyMessage(MSG_COLLECT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes the activity, and returning false reports every key as not
            // handled.
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (audioPlayer != null) {
            // Playback follows the activity lifecycle: it is paused in onPause and resumed here.
            audioPlayer.onVideoResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            audioPlayer.onVideoPause();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        HQAudioPlayer.releaseAllVideos();
    }

    public void getData() {
        showProgressDialog(true);
        dataControl.queryContentById(contentId, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String msg, Object data, Object extra) {
                showProgressDialog(false);
                // On failure refresh runs directly with whatever videoInfo already holds. A failed
                // first load (null) gives the no-data view, while a failed reload keeps showing
                // the item loaded earlier.
                if (code != 0) {
                    refresh();
                    return;
                }
                videoInfo = (VideoInfo) data;
                handler.sendEmptyMessage(MSG_REFRESH);

            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    public void refresh() {
        // The first load failed, so the no-data view replaces the content. An empty VideoInfo then
        // takes the place of null, so later handler messages that read videoInfo have an object to
        // call.
        if (videoInfo==null){
            scrollView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            videoInfo = new VideoInfo();
            audioPlayer.showWifiDialog();
            TextUtil.showToast(context, "获取后台服务数据失败");
            return;
        }

        scrollView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);

        // On the first refresh prepareCount is 0, so the URL, title, cover and trainer fields are
        // all set. Once the player has prepared (prepareCount 1), a reload from read or collect
        // reaches only the play count and collection button below.
        if (prepareCount==0){
            audioPlayer.setUrl(videoInfo.getUrl(),videoInfo.getTitle(),videoInfo.getPic());

            nameView.setText(videoInfo.getTrainerName());
            aboutView.setText(videoInfo.getTitle());
            trainerIntroView.setText(videoInfo.getTrainerIntroduction());
            iconView.setImageURI(videoInfo.getTrainerImgHeader());
            detailView.setText(videoInfo.getProfile());
            // getCreatTime is parsed as milliseconds with Long.valueOf, which throws
            // NumberFormatException for a value that is not a whole number. The result is
            // formatted as a year-month-day date with a suffix appended.
            createTimeView.setText(DateTimeUtils.formatMillis("yyyy-MM-dd", Long.valueOf(videoInfo.getCreatTime())) + "上传");
        }

        // These run on every refresh, so the server's play count and collection flag appear after
        // each read, collect or uncollect reload.
        readingView.setText(videoInfo.getReading() + "次播放");
        if (videoInfo.getCollection().equals("1")) {// 已收藏
            audioPlayer.updateCollectionButton(true);
        } else {// 未收藏
            audioPlayer.updateCollectionButton(false);
        }
    }

    public void read(String contentId) {
        // A successful report triggers a full reload so the updated play count is fetched. A
        // failure is silent and leaves the screen unchanged.
        dataControl.countReading(contentId, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String msg, Object data, Object extra) {
                if (code != 0) {
                    return;
                }
                handler.sendEmptyMessage(MSG_LOAD);
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    public void collect(String contentId) {
        // On success a toast shows and a reload fetches the new collection flag, which refresh
        // turns into the collection button state. A failure only shows a toast.
        dataControl.saveCollection(contentId, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String msg, Object data, Object extra) {
                if (code != 0) {
                    TextUtil.showToast(StudyAudioActivity.this.context, "添加收藏失败~");
                    return;
                }
                TextUtil.showToast(StudyAudioActivity.this.context, "成功添加至“我的收藏”");
                handler.sendEmptyMessage(MSG_LOAD);
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    /**
     * deleteCollectOrHistory takes a list, so the single id is wrapped in a one-element list.
     */
    public void cancelCollect(String contentId){
        List<String> ids = new ArrayList<>();
        ids.add(contentId);
        // As with collect, success reloads the item so refresh redraws the collection button from
        // the server's flag.
        dataControl.deleteCollectOrHistory("", "1", ids, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String msg, Object data, Object extra) {
                if (code != 0) {
                    TextUtil.showToast(StudyAudioActivity.this.context, "取消收藏失败~");
                    return;
                }
                TextUtil.showToast(StudyAudioActivity.this.context, "取消收藏成功~");
                handler.sendEmptyMessage(MSG_LOAD);
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }


    /**
     * Handles the five message codes on the looper of the thread that created it, the main thread
     * here. MSG_READ, MSG_COLLECT and MSG_CANCEL_COLLECT call videoInfo.getContentId(), so a load
     * must have run first.
     */
    public class AudioMessageHandler extends Handler {
        public AudioMessageHandler(StudyAudioActivity studyAudioActivity) {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD:
                    getData();
                    break;
                case MSG_REFRESH:
                    refresh();
                    break;
                case MSG_READ:
                    read(videoInfo.getContentId());
                    break;
                case MSG_COLLECT:
                    collect(videoInfo.getContentId());
                    break;
                case MSG_CANCEL_COLLECT:
                    cancelCollect(videoInfo.getContentId());
                    break;
            }

        }
    }


}

/*
 * Shows one study video and its details, loaded by the `contentId` intent extra. Work runs as a
 * cycle of `studyHandler` messages. A load queries `dataControl`; a successful query stores
 * `videoInfo` and posts a refresh, which fills the views. The player's prepared event posts a
 * read, and the collection button posts collect or cancel. Each successful server call posts
 * another load, so the reading count and the collection state re-render. `videoInfo` and
 * `playCount` are shared by these steps, and `initView` must run before `initData` because the
 * player callbacks use views that `initView` looks up.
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
import com.dallelix.insurance.modules.study.data.StudyDataSource;
import com.dallelix.insurance.modules.study.jsonbean.VideoInfo;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.HQVideoView;
import com.dallelix.insurance.widget.HomeScrollView;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one study video and shows its details. Every load, refresh, read mark and collection
 * change goes through studyHandler messages.
 */
public class StudyVideoActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Module data source registered as "study"; every server call in this activity goes through
     * it.
     */
    StudyDataSource dataControl;

    private Context appContext;
    HQVideoView videoPlayer;

    /**
     * Null until the first query answers; `refresh` swaps a null for an empty `VideoInfo`, so the
     * handler cases that read `getContentId` get an object.
     */
    private VideoInfo videoInfo;

    private ViewGroup titleGroup;
    private LinearLayout backButton;
    private TextView nameView;
    private TextView aboutView;
    private TextView trainerIntroView;
    private SimpleDraweeView iconView;
    private TextView detailView;
    private TextView readingView;
    private TextView creatTimeView;

    private HomeScrollView scrollView;
    private LinearLayout noDataView;

    private Handler studyHandler;
    private boolean loaded = false;

    /**
     * Message codes for `StudyHandler`. They are final with constant initialisers, so they can
     * serve as case labels; values must stay distinct.
     */
    private final int msgLoadData = 0;
    private final int msgRefresh = 1;
    private final int msgRead = 2;
    private final int msgCollect = 3;
    private final int msgCancelCollect = 4;

    /**
     * Overwritten in `initData` by the intent extra, which `getStringExtra` returns as null when
     * it is absent.
     */
    private String contentId = "";

    // Number of times the player reported prepared; details are only filled in before the first play
    private int playCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_video);
        showActionBar(false);
        appContext = this.getApplicationContext();
        // Created before `initData` posts anything. `StudyHandler` calls the no-argument `Handler`
        // constructor, so messages run on this thread's looper, the UI thread.
        studyHandler = new StudyHandler(this);
        dataControl = (StudyDataSource) HQAppManager.getModuleDataControl("study");
        // Must precede `initData`: the player callbacks registered there touch `backButton` and
        // `videoPlayer`.
        initView();
        initData();
    }

    public void initView() {
        titleGroup = findViewById(R.id.title_group);
        // Top padding equals the status bar height, which pushes the title row below the status
        // bar.
        titleGroup.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        videoPlayer = findViewById(R.id.video_player);
        backButton = titleGroup.findViewById(R.id.back);
        nameView = findViewById(R.id.name);
        aboutView = findViewById(R.id.about);
        trainerIntroView = findViewById(R.id.trainerIntroduction);
        iconView = findViewById(R.id.icon);
        detailView = findViewById(R.id.detail);
        creatTimeView = findViewById(R.id.creatTime);
        readingView = findViewById(R.id.reading);
        scrollView = findViewById(R.id.scrollView);
        noDataView = findViewById(R.id.no_data);
        backButton.setOnClickListener(this);
    }

    public void initData() {
        contentId = getIntent().getStringExtra("contentId");

        videoPlayer.initVideo(this);
        videoPlayer.setStandardVideoAllCallBack(new HQVideoView.EmptyVideoViewListener(){
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                TextUtil.showToast(appContext, "退出全屏");
            }

            @Override
            public void onCollectionClick() {
                collection();
            }

            @Override
            public void onControlViewShow() {
                super.onControlViewShow();
                // The back button is visible only while the player controls are. It is hidden with
                // them, and a play error shows it again so the screen can still be left.
                backButton.setVisibility(View.VISIBLE);
                videoPlayer.setNeedShowCollection(true);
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
                // Each prepared event posts a read, which reports a view and then reloads. After
                // the increment `playCount` is above zero, so the `refresh` that follows skips
                // `setUrl` and the static details.
                studyHandler.sendEmptyMessage(msgRead);
                playCount++;
            }
        });

        // The first load is queued rather than called, so it runs after `onCreate` returns.
        studyHandler.sendEmptyMessage(msgLoadData);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    public void collection() {
        // A collection flag of "1" means the item is already collected, so the tap cancels; any
        // other value adds it.
        if (videoInfo.getCollection().equals("1")) {
            studyHandler.sendEmptyMessage(msgCancelCollect);
        } else {
            studyHandler.sendEmptyMessage(msgCollect);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through `onBackPressed` so a full-screen player is exited first. Other
        // keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Static call that releases every player instance when this screen is destroyed.
        HQVideoView.releaseAllVideos();

    }

    public void getData() {
        showProgressDialog(true);
        // A progress dialog covers the query. `isCancelled` reports the activity's destroyed state
        // to the data source.
        dataControl.queryContentById(contentId, new ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String resultInfo,
                                 Object responseObject, Object requestParam) {
                showProgressDialog(false);
                // A result code of 0 means success. On failure `refresh` runs on the current
                // `videoInfo`: on the first load that is null, giving the no-data view; later it
                // re-renders the last good data.
                if (resultCode == 0) {
                    videoInfo = (VideoInfo) responseObject;
                    studyHandler.sendEmptyMessage(msgRefresh);
                } else {
                    refresh();
                }
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    public void refresh() {
        // Null here means the first query failed.
        if (videoInfo == null) {
            scrollView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            videoPlayer.showWifiDialog();
            // The placeholder keeps later `getContentId` calls in `handleMessage` from
            // dereferencing null.
            videoInfo = new VideoInfo();
            TextUtil.showToast(appContext, "获取后台服务数据失败");
        } else {
            scrollView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);

            // On the first load `playCount` is 0, so the URL, title and trainer details are set.
            // Once playback is prepared, `playCount` becomes 1. The read, then the reload, then
            // `refresh` only update the reading count and the collection button, and `setUrl` is
            // not called again.
            if(playCount == 0) {
                videoPlayer.setUrl(videoInfo.getUrl(), videoInfo.getTitle(), videoInfo.getPic());
                nameView.setText(videoInfo.getTrainerName());
                aboutView.setText(videoInfo.getTitle());
                trainerIntroView.setText(videoInfo.getTrainerIntroduction());
                iconView.setImageURI(videoInfo.getTrainerImgHeader());
                detailView.setText(videoInfo.getProfile());
                creatTimeView.setText(DateTimeUtils.formatMillis("yyyy-MM-dd", videoInfo.getCreatTime()) + "上传");
            }

            readingView.setText(videoInfo.getReading() + "次播放");
            if (videoInfo.getCollection().equals("1")) {
                videoPlayer.updateCollectionButton(true);
            } else {
                videoPlayer.updateCollectionButton(false);
            }
        }
    }

    /**
     * On success the reload picks up the new reading count; a failure is silent and triggers no
     * reload.
     */
    public void read(String id) {
        dataControl.countReading(id, new ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String resultInfo,
                                 Object responseObject, Object requestParam) {
                if (resultCode == 0) {
                    studyHandler.sendEmptyMessage(msgLoadData);
                }
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    /**
     * A successful save reloads, so the collection flag and the player's button reflect the new
     * state.
     */
    public void collect(String id) {
        dataControl.saveCollection(id, new ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String resultInfo,
                                 Object responseObject, Object requestParam) {
                if (resultCode == 0) {
                    TextUtil.showToast(appContext, "成功添加至“我的收藏”");
                    studyHandler.sendEmptyMessage(msgLoadData);
                } else {
                    TextUtil.showToast(appContext, "添加收藏失败~");
                }
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    public void cancelCollect(String id) {
        // `deleteCollectOrHistory` takes a list of ids; here the list holds the single current
        // item.
        List<String> list = new ArrayList<String>();
        list.add(id);
        dataControl.deleteCollectOrHistory("", "1", list, new ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String resultInfo,
                                 Object responseObject, Object requestParam) {
                if (resultCode == 0) {
                    TextUtil.showToast(appContext, "取消收藏成功~");
                    studyHandler.sendEmptyMessage(msgLoadData);
                } else {
                    TextUtil.showToast(appContext, "取消收藏失败~");
                }
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    /**
     * Inner class, so its cases call the activity's methods and read `videoInfo` directly.
     */
    public class StudyHandler extends Handler {

        public StudyHandler(StudyVideoActivity activity) {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLoadData:
                    getData();
                    break;
                case msgRefresh:
                    refresh();
                    break;
                case msgRead:
                    // Read and collection calls use the id inside `videoInfo`, not the `contentId`
                    // extra.
                    read(videoInfo.getContentId());
                    break;
                case msgCollect:
                    collect(videoInfo.getContentId());
                    break;
                case msgCancelCollect:
                    cancelCollect(videoInfo.getContentId());
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void onBackPressed() {
        // `backFromWindowFull` returns true when it consumed the press by leaving full screen, so
        // the activity stays open.
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }

        super.onBackPressed();
    }
}

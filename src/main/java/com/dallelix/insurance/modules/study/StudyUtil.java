/*
 * Opens study content from an activity. Articles go through a read-count request, then a detail
 * lookup, then a PDF viewer, while live and other content start a video or audio screen for a
 * result. The steps of the article path share the dataControl and videoInfo fields, so
 * startActivityForDetail must run first to fetch the data source. A static helper also prunes
 * empty banner and news entries from a list in place.
 */
package com.dallelix.insurance.modules.study;

import android.app.Activity;
import android.content.Intent;

import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.study.activity.StudyAudioActivity;
import com.dallelix.insurance.modules.study.activity.StudyVideoActivity;
import com.dallelix.insurance.modules.study.activity.adapter.StudyNewsListAdapter;
import com.dallelix.insurance.modules.study.data.StudyDataSource;
import com.dallelix.insurance.modules.study.jsonbean.BannerInfo;
import com.dallelix.insurance.modules.study.jsonbean.NewsInfo;
import com.dallelix.insurance.modules.study.jsonbean.VideoInfo;
import com.dallelix.insurance.util.ContentOpener;

import java.util.List;

public class StudyUtil {
    private VideoInfo videoInfo;
    private Activity activity;
    public static int ACTION_READ = 100;
    public static int PDF_REQUEST_CODE = 20000;
    StudyDataSource dataControl;

    public StudyUtil(Activity activity) {
        this.activity = activity;
    }

    public void startActivityForDetail(String contentId,String type){
        // The data source is looked up by the module name "study" and assigned only here; read and
        // getDetailData rely on it being set.
        dataControl = (StudyDataSource) HQAppManager
                .getModuleDataControl("study");

        intentNext(contentId,type);
    }

    public void intentNext(String contentId,String type){
        // type must not be null; any value other than the article or live constants falls through
        // to the audio screen.
        if (type.equals(StudyNewsListAdapter.TYPE_ARTICLE)){//图文
            read(contentId);
        }else if(type.equals(StudyNewsListAdapter.TYPE_LIVE)){//直播
            Intent intent = new Intent(activity,StudyVideoActivity.class);
            intent.putExtra("contentId",contentId);
            activity.startActivityForResult(intent,ACTION_READ);
        }else {
            Intent intent = new Intent(activity,StudyAudioActivity.class);
            intent.putExtra("contentId",contentId);
            activity.startActivityForResult(intent,ACTION_READ);
        }
    }

    public void getDetailData(final String contentId){
        dataControl.queryContentById(contentId,new ModuleLifecycle.ModuleResultCallback(){

            @Override
            public void onResult(int code, String message, Object data, Object extra) {
                // A nonzero code ends the chain silently, so nothing opens on failure.
                if (code != 0) {
                    return;
                }
                videoInfo = (VideoInfo) data;
                // A missing result is replaced with a new, empty VideoInfo, so intentForPDFNext
                // does not dereference null.
                if (videoInfo == null){
                    videoInfo = new VideoInfo();
                }
                intentForPDFNext();
            }

            @Override
            public boolean isCancelled() {
                return activity.isFinishing();
            }
        });
    }
    /** 已读状态*/
    public void read(final String contentId) {
        dataControl.countReading(contentId, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String message, Object data, Object extra) {
                if (code != 0) {
                    return;
                }
                // The detail is fetched only after the read count succeeds.
                getDetailData(contentId);
            }

            @Override
            public boolean isCancelled() {
                return activity.isFinishing();
            }
        });
    }
    public void intentForPDFNext(){
        ContentOpener.openPdfWithVideo(activity, videoInfo.getUrl(),
                videoInfo.getTitle(), null,videoInfo);
    }

    /**
     * Removes, in place, every BannerInfo or NewsInfo that reports itself empty; null entries and
     * other types are kept, and a null or empty list is left alone.
     */
    public static void filter(List datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }

        for (int i = 0; i < datas.size(); i++) {
            Object o = datas.get(i);

            if (o == null) {
                continue;
            }

            if ((o instanceof BannerInfo && ((BannerInfo) o).isEmpty()) ||
                    (o instanceof NewsInfo && ((NewsInfo) o).isEmpty())) {
                datas.remove(o);
                // Stepping back keeps the next element from being skipped. For [emptyBanner,
                // news], index 0 is removed and i becomes -1, then 0 again, so the news item that
                // shifted into slot 0 is checked.
                i--;
            }
        }
    }
}

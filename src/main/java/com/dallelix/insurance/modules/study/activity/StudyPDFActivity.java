/*
 * Displays a local PDF file named by the "path" intent extra and keeps the current page so it
 * survives recreation. When a title extra is present, the action bar gets a back item and, if a
 * VideoInfo extra came along, a collection icon. Clicking that icon saves or removes the item
 * through StudyDataSource, then rebuilds the panels from the updated flag. An optional button,
 * labelled by the "buttontitle" extra, returns the "url" extra to the caller as an OK result and
 * closes the screen. A missing file shows a dialog whose only button closes the activity.
 */
package com.dallelix.insurance.modules.study.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.study.data.StudyDataSource;
import com.dallelix.insurance.modules.study.jsonbean.VideoInfo;
import com.dallelix.insurance.util.TextUtil;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudyPDFActivity extends ActivityBase implements OnPageChangeListener {

    PDFView pdfView;
    String filePath;
    /**
     * The page to open, and afterwards the last page the viewer reported. It is restored from
     * saved state in onCreate, written back in onSaveInstanceState, and 0 when nothing was saved.
     */
    int pageNum = 0;
    Context context;
    StudyDataSource dataControl;
    String title = "";
    String buttonTitle = "";
    String url;
    VideoInfo videoInfo;
    /**
     * Copy of videoInfo's collection flag, taken each time setActionBarPanel runs. "1" means
     * collected, and it selects both the filled icon and the cancel path in collect().
     */
    String collectionState = "";

    ActionBarPanel.PanelAdapter leftPanel;
    ActionBarPanel.PanelAdapter rightPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        context = this.getApplicationContext();
        dataControl = (StudyDataSource) HQAppManager
                .getModuleDataControl("study");
        title = getIntent().getStringExtra("title");
        buttonTitle = getIntent().getStringExtra("buttontitle");
        url = getIntent().getStringExtra("url");
        // Requires the intent to carry extras, since getExtras() is otherwise null. A missing
        // "videoInfo" entry leaves videoInfo null, and then no collection icon is built.
        videoInfo = (VideoInfo) getIntent().getExtras().get("videoInfo");
        pdfView = findViewById(R.id.pdfview);
        // The saved page is read before loadPdf, so a recreated activity opens on the page it was
        // showing.
        if (savedInstanceState != null) {
            pageNum = savedInstanceState.getInt("key_page_num", 0);
        }
        filePath = getIntent().getStringExtra("path");
        loadPdf();
        initTitleAndButton();
    }

    public void setActionBarPanel() {
        leftPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable leftIcon = getResources().getDrawable(R.mipmap.icon_back);
        leftPanel.addItem(leftIcon, "返回");
        leftPanel.setItemVisible(0, true);

        if (videoInfo != null) {
            collectionState = videoInfo.getCollection();
            rightPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.RIGHT);
            Drawable rightIcon = collectionState.equals("1") ? getResources().getDrawable(R.mipmap.icon_video_collectioned) : getResources().getDrawable(R.mipmap.icon_video_uncollection);
            rightPanel.addItem(rightIcon, "");
            rightPanel.setItemVisible(0, true);
        }
        setActionBarPanel(leftPanel, rightPanel, new ActionBarPanel.PanelAdapter.ItemClickListener() {

            @Override
            public void onItemClick(ActionBarPanel.PanelType type,
                                    ActionBarPanel.PanelAdapter panelAdapter, View content, int position) {
                // Only position 0 of the left panel closes the screen. Any click on the right
                // panel, whatever its position, toggles the collection.
                if (type == ActionBarPanel.PanelType.LEFT) {
                    if (position == 0) {
                        finish();
                    }
                } else {
                    collect();
                }
            }

        });
    }

    public void collect() {
        // Decides on the flag captured at the last panel build, not on videoInfo directly. Both
        // request callbacks update videoInfo.collection and rebuild the panels, which refreshes
        // collectionState.
        if (collectionState.equals("1")) {
            cancelCollect(videoInfo.getContentId());
        } else {
            collect(videoInfo.getContentId());
        }
    }

    private void initTitleAndButton() {
        ZALog.d("webview", "title = " + title + " button title = " + buttonTitle);
        if (!StringUtils.isEmpty(title)) {
            // Titles longer than 6 characters are cut to their first 6 followed by "...". For
            // example, a 9-character title becomes 6 characters plus the ellipsis; titles of 6 or
            // fewer stay whole.
            if (title.length() > 6) {
                title = title.substring(0, 6) + "...";
            }
            setActionBarTitle(title);
            // Panels are built only when a title is shown. With an empty title the whole action
            // bar is hidden, so neither the back item nor the collection icon appears.
            setActionBarPanel();
        } else {
            showActionBar(false);
        }
        if (!StringUtils.isEmpty(buttonTitle)) {

            Button bt = findViewById(R.id.pdf_button);
            bt.setVisibility(View.VISIBLE);
            bt.setText(buttonTitle);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    // Hands the "url" extra this screen was started with back to the caller as an
                    // OK result, then closes.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });


        }
    }

    void showFileNotFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("PDF文件不存在！")
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    void loadPdf() {
        // The existence check uses the path given at launch. The viewer opens at pageNum and
        // reports page changes to onPageChanged.
        if (new File(filePath).exists()) {
            pdfView.fromFile(new File(filePath)).defaultPage(pageNum).showMinimap(false).mask(0, 0).onPageChange(this).load();
        } else {
            showFileNotFoundDialog();
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Keeps only the latest page, so onSaveInstanceState can store it.
        pageNum = page;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_page_num", pageNum);
    }

    public void collect(String contentId) {
        dataControl.saveCollection(contentId, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String msg, Object data, Object extra) {
                if (code != 0) {
                    TextUtil.showToast(StudyPDFActivity.this.context, "添加收藏失败~");
                    return;
                }
                TextUtil.showToast(StudyPDFActivity.this.context, "成功添加至“我的收藏”");
                // On success the local flag is set to "1" without reloading, and the panels are
                // rebuilt, which swaps in the collected icon. On failure only a toast shows and
                // the icon stays.
                videoInfo.collection = "1";
                setActionBarPanel();
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    public void cancelCollect(String contentId) {
        List<String> ids = new ArrayList<>();
        ids.add(contentId);
        dataControl.deleteCollectOrHistory("", "1", ids, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String msg, Object data, Object extra) {
                if (code != 0) {
                    TextUtil.showToast(StudyPDFActivity.this.context, "取消收藏失败~");
                    return;
                }
                TextUtil.showToast(StudyPDFActivity.this.context, "取消收藏成功~");
                // Clearing the flag to an empty string makes the next click take the collect path,
                // since collect() treats only "1" as collected.
                videoInfo.collection = "";
                setActionBarPanel();
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

}

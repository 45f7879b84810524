/*
 * Shows a list of remedy sign-in records. onCreate shows a progress dialog and casts the object
 * registered under "kaoqin" to KaoqinDataService. init then posts message 0 to RecordHandler,
 * which calls getData. The load callback stores the record groups and posts message 1, whose
 * refreshDate flattens every group into one list for RemedyRecordAdapter. Both steps go through
 * the handler, so the load and the adapter update run from the message queue of the thread that
 * created the handler, which is where onCreate runs.
 */
package com.dallelix.insurance.modules.kaoqin.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.kaoqin.data.KaoqinDataService;
import com.dallelix.insurance.modules.kaoqin.activity.adapter.RemedyRecordAdapter;
import com.dallelix.insurance.modules.kaoqin.jsonbean.RemedyRecord;
import com.dallelix.insurance.modules.kaoqin.jsonbean.RemedyRecordInfo;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends ActivityBase implements View.OnClickListener{

    Activity activity;
    Context context;
    KaoqinDataService dataControl;
    ActionBarPanel.PanelAdapter actionBarPanel;

    RemedyRecordAdapter adapter;
    private ListView recordList;

    private List<RemedyRecordInfo> records;
    private Handler recordHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record);
        activity = this;
        context = getApplicationContext();

        showActionBar(true);
        setActionBarTitle("补签记录");


        showProgressDialog(true);
        recordHandler = new RecordHandler(this);
        // The cast assumes the object registered under "kaoqin" implements KaoqinDataService. Any
        // other type throws ClassCastException here.
        dataControl = (KaoqinDataService) HQAppManager.getModuleDataControl("kaoqin");

        // The panel and adapter are built before init posts its first message, so the adapter
        // already exists when message 1 calls refreshDate.
        setActionBarPanel();
        initView();
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. The method returns false for every key, including back.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    public void setActionBarPanel() {
        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable backDrawable = getResources().getDrawable(R.mipmap.icon_back);
        actionBarPanel.addItem(backDrawable, "返回");
        actionBarPanel.setItemVisible(0, true);
        setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter panelAdapter, View view, int index) {
                if (panelType == ActionBarPanel.PanelType.LEFT) {
                    switch (index) {
                        case 0:
                            activity.finish();
                            break;
                    }
                }
            }
        });
    }

    public void initView() {
        recordList = findViewById(R.id.record_list);
        adapter = new RemedyRecordAdapter(context);
        recordList.setAdapter(adapter);
    }

    public void init() {
        recordHandler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View view) {
    }

    public void getData() {
        // The progress dialog is hidden on every result. A nonzero errorCode returns early, so no
        // message 1 is posted and the list keeps whatever it showed before.
        dataControl.loadRemedyRecords(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(final int errorCode, String errorMessage, Object userParams, Object resultObject) {
                showProgressDialog(false);
                if (errorCode != 0)
                    return;
                // The record groups are read from the third callback argument, userParams, not
                // from resultObject.
                records = (List<RemedyRecordInfo>) userParams;
                recordHandler.sendEmptyMessage(1);
            }

            @Override
            public boolean isCancelled() {
                // This callback never reports itself cancelled, so its result is handled even
                // after the activity has finished.
                return false;
            }
        });
    }

    /**
     * Group order and item order are kept. For example, groups holding 2 and then 3 entries give
     * one list of 5: the first group's two, then the second group's three.
     */
    public void refreshDate() {
        List<RemedyRecord> list = new ArrayList<>();
        for(RemedyRecordInfo info : records) {
            for(RemedyRecord item : info.getList()) {
                list.add(item);
            }
        }
        adapter.setRecords(list);
    }

    /**
     * The handler holds only a weak reference, so queued messages do not keep a finished activity
     * alive. A message that arrives after the activity has been collected is dropped.
     */
    public static class RecordHandler extends Handler {
        private WeakReference<RecordActivity> activityRef;

        public RecordHandler(RecordActivity activity) {
            activityRef = new WeakReference<RecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordActivity activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case 0:
                    activity.getData();
                    break;
                case 1:
                    activity.refreshDate();
                    break;
            }
        }
    }

}

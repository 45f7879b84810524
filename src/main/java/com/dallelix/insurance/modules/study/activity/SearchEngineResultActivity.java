/*
 * Shows the study items whose titles match a search keyword passed in the launching intent.
 * onCreate builds the views and then posts MSG_GET_DATA to ResultMessageHandler, which calls
 * getData. The data source callback stores the list in results and posts MSG_REFRESH; refresh then
 * switches between the list and the empty view and hands the items to the adapter. Tapping a row
 * opens its detail through StudyUtil, and returning with StudyUtil's read or PDF request code runs
 * the query again. The search box in the title reopens SearchEngineActivity and closes this
 * screen.
 */
package com.dallelix.insurance.modules.study.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.study.StudyUtil;
import com.dallelix.insurance.modules.study.activity.adapter.StudyNewsListAdapter;
import com.dallelix.insurance.modules.study.data.StudyDataSource;
import com.dallelix.insurance.modules.study.jsonbean.StudyDTO;
import com.dallelix.insurance.util.StatusBarUtil;

import java.util.List;

/**
 * 搜索结果列表页
 */
public class SearchEngineResultActivity extends ActivityBase implements View.OnClickListener {


    private Context context;
    /**
     * Study module data source, looked up by the "study" key in onCreate before any query is
     * posted.
     */
    StudyDataSource dataControl;
    private StudyUtil studyUtil;

    // View
    private ViewGroup titleLayout;
    private LinearLayout backLayout;
    private RelativeLayout searchLayout;
    private View footerView;
    private ListView resultList;
    private Drawable titleBackground;
    private StudyNewsListAdapter resultAdapter;
    private TextView titleText;
    private LinearLayout emptyLayout;

    // Handler
    private Handler handler;

    // 常量
    private final int MSG_GET_DATA = 0;
    private final int MSG_REFRESH = 1;

    // Data
    private String keyword;

    /**
     * Last query result. It is null after a failed query, and refresh treats that the same as an
     * empty list.
     */
    private List<StudyDTO> results;

    /**
     * Nothing in this class changes pageIndex or pageSize, so each query asks for page 0 with at
     * most 100 items.
     */
    private int pageIndex = 0;
    private int pageSize = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        showActionBar(false);

        context = getApplicationContext();
        handler = new ResultMessageHandler(this);

        dataControl = (StudyDataSource) HQAppManager.getModuleDataControl("study");

        studyUtil = new StudyUtil(this);
        // initView must run before initData, because initData sets the background and text on
        // titleLayout and titleText, which initView looks up.
        initView();
        initData();
    }


    public void initView() {
        titleLayout = findViewById(R.id.result_title);
        // The top padding equals the status bar height, so the title content sits below the status
        // bar.
        titleLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);

        footerView = getLayoutInflater().inflate(R.layout.search_item_footer, null);
        footerView.setVisibility(View.VISIBLE);

        resultList = findViewById(R.id.result_list);
        // The footer is added before setAdapter, which older ListView versions require for headers
        // and footers.
        resultList.addFooterView(footerView);

        resultAdapter = new StudyNewsListAdapter(context);
        resultList.setAdapter(resultAdapter);

        backLayout = findViewById(R.id.back);
        titleText = titleLayout.findViewById(R.id.tv);
        emptyLayout = findViewById(R.id.none);
        searchLayout = titleLayout.findViewById(R.id.search);

        backLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        resultAdapter.setItemClickListener(new StudyNewsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String title, String url) {
                studyUtil.startActivityForDetail(title, url);
            }
        });
    }

    public void initData() {
        titleBackground = new ColorDrawable(getResources().getColor(R.color.titleBg));
        titleLayout.setBackground(titleBackground);

        // Requires the launching intent to carry extras with a "key" string; getExtras() returns
        // null when the intent has no extras at all.
        keyword = getIntent().getExtras().getString("key");

        titleText.setText(keyword);

        // The query is posted rather than called directly, so it runs from the handler after
        // onCreate has returned.
        handler.sendEmptyMessage(MSG_GET_DATA);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search:
                Intent intent = new Intent(this, SearchEngineActivity.class);
                startActivity(intent);
                // This result page is finished so it does not stay on the back stack under the new
                // search screen.
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // The back key finishes the activity here, and returning false reports every key, back
        // included, as not handled.
        return false;
    }


    public void getData() {
        showProgressDialog(true);
        // The progress dialog stays up until the callback runs. isCancelled reports the request as
        // cancelled once this activity is destroyed.
        dataControl.queryContentByTitle(keyword, pageIndex, pageSize, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String msg, Object data, Object extra) {
                showProgressDialog(false);

                // On failure the old results are dropped and refresh is called directly, which
                // shows the empty view. On success refresh is posted through the handler instead.
                if (code != 0) {
                    results = null;
                    refresh();
                    return;
                }

                // Unchecked cast: for code 0, queryContentByTitle must deliver a List<StudyDTO>.
                results = (List<StudyDTO>) data;

                handler.sendEmptyMessage(MSG_REFRESH);
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }


    public void refresh() {
        // A null list and a zero-size list both show the empty layout. For example, 3 results show
        // the list, while a failed query (null) shows the empty view.
        if (results!=null&&results.size()>0) {
            emptyLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        }
        // The keyword is set before replaceItems, so the adapter already has it when it receives
        // the new rows.
        resultAdapter.setKeyword(keyword);
        resultAdapter.replaceItems(results);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only StudyUtil's read and PDF request codes trigger a reload; any other request code
        // leaves the current list as it is.
        if (requestCode == StudyUtil.ACTION_READ || requestCode == StudyUtil.PDF_REQUEST_CODE) {
            // results is null after a failed query, hence the check before clear().
            if (results!=null){
                results.clear();
            }
            handler.sendEmptyMessage(MSG_GET_DATA);
        }
    }


    /**
     * Routes the two message codes to getData and refresh on the looper of the thread that created
     * it, which here is the main thread in onCreate.
     */
    public class ResultMessageHandler extends Handler {
        public ResultMessageHandler(SearchEngineResultActivity activity) {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DATA:
                    getData();
                    break;
                case MSG_REFRESH:
                    refresh();
                    break;
            }
        }
    }

}

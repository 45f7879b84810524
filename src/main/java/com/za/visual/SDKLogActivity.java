/*
 * Shows the in-memory log lines kept by FileLogger in a scrolling list. Three buttons switch
 * between the running, statistics and performance lists; each switch trims the chosen LinkedList
 * to about 1000 entries and binds a new adapter directly to it, without copying. Because the
 * adapter reads the live list, stopping a scroll at the last row calls notifyDataSetChanged so
 * lines appended since then appear. Export opens the statistics folder through FileLogger and
 * close finishes the activity.
 */
package com.za.visual;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.za.event.EventManager;
import com.za.log.FileLogger;
import com.za.log.StringUtils;
import com.za.res.ResourceIds;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 内部日志界面
 */
public class SDKLogActivity extends Activity {

    private static final String TAG = SDKLogActivity.class.getSimpleName();

    private Button closeButton;
    private Button exportButton;
    private View infoButton;
    private View warnButton;
    private View refreshButton;
    private ListView logList;
    private LogAdapter adapter;

    private List<String> logBuffer = new ArrayList<String>();
    /**
     * Size of the list when it was last bound by showLogs; read by the scroll listener.
     */
    private int lastCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate~");
        // Every id looked up below must exist in this layout, or the listener setup that follows
        // fails on a null view.
        setContentView(ResourceIds.DrawableIds.first);

        closeButton = findViewById(ResourceIds.ViewIds.first);

        exportButton = findViewById(ResourceIds.ViewIds.second);

        refreshButton = findViewById(ResourceIds.ViewIds.fifth);

        infoButton = findViewById(ResourceIds.ViewIds.sixth);

        warnButton = findViewById(ResourceIds.ViewIds.fourth);

        logList = findViewById(ResourceIds.ViewIds.third);

        // Opens on the running lines, the same list the refresh button rebinds.
        showLogs(FileLogger.runningLines);

        // 设置关闭按钮点击事件监听
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 设置导出按钮点击事件监听
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLogger.openStatisticsFolder(EventManager.getInstance().getContext());
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding creates a fresh adapter, so the list also returns to its top.
                showLogs(FileLogger.runningLines);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogs(FileLogger.statisticsLines);
            }
        });

        warnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogs(FileLogger.performanceLines);
            }
        });

        logList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only acts when scrolling has stopped with the last row visible; getCount here is
                // the adapter's row count.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && logList.getLastVisiblePosition() == (view.getCount() - 1)) {
                    try {
                        // This compares against the list on screen. If that list is now shorter
                        // than lastCount, the refresh is skipped.
                        if (lastCount <= adapter.getCount()) {
                            // Makes the ListView re-read the size of the live list, picking up
                            // lines added since the last bind.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {}
        });
    }


    /**
     * 显示数据，超过 1000 条时先裁掉最早的记录
     */
    private void showLogs(LinkedList<String> dataList) {
        // A null or empty list changes nothing, so the previously shown lines and lastCount stay
        // in place.
        if (null != dataList && dataList.size() != 0) {
            // count caps removals at 1001 per call: 1500 lines trim to 1000, but 2500 lines stop
            // at 1499 after the 1001st removal.
            int count = 1000;
            while (dataList.size() > 1000) {
                // This removes from FileLogger's own list, so the trimmed lines are gone for every
                // later view too.
                dataList.removeFirst();
                if (--count < 0) {
                    break;
                }
            }

            // The adapter keeps this same list, so later appends show up on notify without a new
            // adapter.
            adapter = new LogAdapter(SDKLogActivity.this, dataList);
            logList.setAdapter(adapter);

            lastCount = dataList.size();
        }
    }


    class LogAdapter extends BaseAdapter {
        private List<String> items;
        private LayoutInflater inflater;

        public LogAdapter(Context ctx, List items) {
            this.items = items;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }
        @Override
        public long getItemId(int pos) {
            return pos;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused; the holder in the view tag caches the TextView so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(ResourceIds.DrawableIds.second, null);
                holder = new ViewHolder();
                holder.label = convertView.findViewById(ResourceIds.ViewIds.seventh);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String current = items.get(position);

            // A blank line is shown as it is.
            if (StringUtils.isBlank(current)) {
                holder.label.setText(current);
                return convertView;
            }

            holder.label.setText(current);

            return convertView;
        }

        class ViewHolder {
            public TextView label;
        }
    }
}

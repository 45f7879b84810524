/*
 * Shows a paged list of server messages with swipe-to-refresh, load-more on scroll and an unread
 * counter in the action bar. onCreate builds the panel and the list, then loadMessages fetches a
 * page together with the app config that supplies the unread count; later pages come from the
 * scroll listener and are appended. A tap asks the server to mark the message read, keeps ids
 * whose request failed in preferences so they are retried on the next tap, and collects newly read
 * ids that finish hands back to the caller. The shared loading flag stops the scroll listener
 * while a page request is in flight.
 */
package com.dallelix.insurance.modules.appmain.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.activity.adapter.BaseRecyclerAdapter;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.modules.appmain.jsonbean.AppConfigData;
import com.dallelix.insurance.modules.appmain.jsonbean.MessagesData;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.WebViewRouter;
import com.minofen.appbasemodule.storage.prefs.PreferenceStore;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.datadictionary.HQDataDicManager;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelAdapter;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelType;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class MessageActivity extends ActivityBase {


    private RecyclerView recyclerView;
    private List<MessagesData> messages;
    private BaseRecyclerAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Unread total shown in the action bar; set from the app config on each page load and
     * decremented locally as unread messages are tapped.
     */
    private int unreadCount;

    private View noMessageView;
    private LinearLayoutManager layoutManager;
    PanelAdapter leftPanel;
    PanelAdapter rightPanel;
    Activity activity;
    /**
     * Page requested next; reset to 0 by swipe-to-refresh and incremented by the load-more
     * listener, so page 0 replaces the list and any other page appends to it.
     */
    int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Ids of messages read on this screen, each followed by ':'; finish strips the final separator
     * before returning them.
     */
    private StringBuilder readIds = new StringBuilder();
    /**
     * True while a page request is outstanding; LoadMoreScrollListener reads it to avoid
     * overlapping requests.
     */
    private boolean loading = false;

    /**
     * Compared with the parsed isRead string of each message; MSGREAD is also the result code that
     * finish passes to setResult.
     */
    public static final int MSGREAD = 0;
    public static final int MSGUNREAD = 1;
    AppMainService appMainControl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appMainControl = (AppMainService) HQAppManager.getModuleDataControl("appmain");
        setContentView(R.layout.activity_message);
        activity = this;
        showActionBar(true);
        setActionBarTitle(ResourceHelper.getStringById(R.string.message_title));
        setActionBarPanel();
        initMessageList();
        loadMessages(pageIndex);
    }

    @Override
    public void finish() {
        // Removes the trailing ':', so "12:34:" becomes "12:34"; when nothing was read the extra
        // is an empty string.
        if (!StringUtils.isEmpty(readIds.toString())) {
            readIds.deleteCharAt(readIds.lastIndexOf(":"));
        }
        Intent intent = new Intent();
        intent.putExtra("ids", readIds.toString());
        setResult(MSGREAD, intent);
        super.finish();
    }

    private void initMessageList() {
        messages = new ArrayList<>();
        recyclerView = findViewById(R.id.item_remove_recyclerview);
        refreshLayout = findViewById(R.id.SwipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.titleBg);
        // Shows the spinner for the initial load started from onCreate; the fetch callback turns
        // it off.
        refreshLayout.setRefreshing(true);
        noMessageView = findViewById(R.id.no_message_textview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseRecyclerAdapter<MessagesData>(this, R.layout.item_message, messages) {
            @Override
            public void bindItem(BaseViewHolder holder, final MessagesData item) {
                holder.setText(R.id.tv_msg_title, getTypeName(item.getType()))
                        .setText(R.id.tv_msgDesc, item.getTitle());
                // insureTime holds epoch milliseconds as text; a non-numeric value makes parseLong
                // throw.
                long time = Long.parseLong(item.getInsureTime());
                String timeStr = DateTimeUtils.formatDateTime(time);
                // Today and yesterday replace the formatted date with a fixed label; older times
                // keep the DateTimeUtils format.
                if (DateUtils.isToday(time)) {
                    timeStr = ResourceHelper.getStringById(R.string.message_center_time_today);
                } else if (isYesterday(time)) {
                    timeStr = ResourceHelper.getStringById(R.string.message_center_time_yesterday);
                }
                holder.setText(R.id.tv_time, timeStr);
                int read = Integer.parseInt(item.getIsRead());
                // The unread dot is hidden when the message is read or its id is in the unsynced
                // store, which is reloaded from preferences for each row bound.
                if (MSGREAD == read || isUnsynced(item.getId())) {
                    holder.setVisible(R.id.iv_doc, false);
                } else if (MSGUNREAD == read) {
                    holder.setVisible(R.id.iv_doc, true);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging; page 0 replaces the adapter contents in the fetch
                // callback.
                pageIndex = 0;
                loadMessages(pageIndex);
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                final MessagesData item = (MessagesData) adapter.getItems().get(position);
                // Unsynced ids are sent again even when already marked read locally, so an earlier
                // failed request gets another attempt on each tap.
                if (MSGUNREAD == Integer.parseInt(item.getIsRead()) || isUnsynced(item.getId())) {
                    appMainControl.markMessagesRead(item.getId(), new ModuleLifecycle.ModuleResultCallback() {
                        @Override
                        public void onResult(int errorCode, String errorMsg, Object data, Object callbackParam) {
                            // On success the id leaves the unsynced store; on failure it is
                            // stored, which keeps its dot hidden in later binds.
                            if (errorCode == 0) {
                                removeUnsyncedId(item.getId());
                            } else {
                                addUnsyncedId(item.getId());
                            }
                        }

                        @Override
                        public boolean isCancelled() {
                            return MessageActivity.this.isActivityFinished();
                        }
                    });
                }

                // Local bookkeeping happens at once, whatever the server request's outcome, so the
                // dot and the counter update without waiting.
                if (MSGUNREAD == Integer.parseInt(item.getIsRead())) {
                    String id = item.getId();
                    readIds.append(id + ":");
                    item.setIsRead("0");
                    adapter.notifyItemChanged(position);
                    unreadCount--;
                    showUnreadCount();
                }
                // Opens the detail page in the app web view, titled with the message type name.
                WebViewRouter.instance.openUrl(MessageActivity.this, buildDetailUrl(item), new Pair("webview_title", getTypeName(item.getType())));
            }
        });
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                pageIndex++;
                loadMessages(pageIndex);
            }
        });
    }

    /**
     * Each call issues two independent requests: the page of messages and the app config for the
     * unread count. Their callbacks may run in either order.
     */
    private void loadMessages(final int pageIndex) {
        loading = true;
        appMainControl.fetchMessages(pageSize, pageIndex, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int errorCode, String errorMsg, Object data, Object callbackParam) {
                refreshLayout.setRefreshing(false);
                loading = false;
                if (errorCode == 0) {
                    MessagesData messagesData = (MessagesData) data;
                    // A non-empty page fills the list. An empty later page only changes the
                    // load-more state, and an empty or failed first page shows the empty view in
                    // place of the list.
                    if (null != messagesData && null != messagesData.getMessageData() && !messagesData.getMessageData().isEmpty()) {
                        if (pageIndex != 0) {
                            adapter.appendItems(messagesData.getMessageData());
                        } else {
                            adapter.replaceItems(messagesData.getMessageData());
                        }
                        // Load-more state 2 follows a non-empty page and state 3 follows an empty
                        // later page; the adapter interprets these values.
                        adapter.setLoadMoreState(2);
                        adapter.notifyDataSetChanged();
                        noMessageView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    } else if (pageIndex != 0) {
                        adapter.setLoadMoreState(3);
                    } else {
                        noMessageView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                } else if (pageIndex == 0) {
                    noMessageView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean isCancelled() {
                return MessageActivity.this.isActivityFinished();
            }
        });

        // A null config resets the counter to 0, which removes the right panel in showUnreadCount;
        // this callback ignores errorCode and never reports itself cancelled.
        appMainControl.fetchAppConfig(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int errorCode, String errorMsg, Object data, Object callbackParam) {
                AppConfigData configData = (AppConfigData) data;
                if (null != configData) {
                    unreadCount = configData.getUnReadMsg();
                } else {
                    unreadCount = 0;
                }
                showUnreadCount();
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
    }

    private void showUnreadCount() {
        // leftPanel must already exist. setActionBarPanel() in onCreate creates it, so this must
        // not run earlier.
        if (0 != unreadCount) {
            rightPanel = new PanelAdapter(this, PanelType.RIGHT);
            rightPanel.addItem(null, getResources()
                    .getString(R.string.unread_message_count, unreadCount));
            leftPanel.setItemVisible(0, true);
        } else {
            rightPanel = null;
        }
        // Rebuilds the left panel and installs the current rightPanel; a null right panel shows
        // no counter.
        setActionBarPanel();
    }

    /**
     * Rebuilds the left back item on every call and installs the current rightPanel, which may be
     * null; position 0 of the left panel finishes the activity.
     */
    public void setActionBarPanel() {
        leftPanel = new PanelAdapter(this, PanelType.LEFT);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_back);
        leftPanel.addItem(drawable, "返回");
        leftPanel.setItemVisible(0, true);

        setActionBarPanel(leftPanel, rightPanel, new PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(PanelType type, PanelAdapter panel, View view, int position) {
                if (type == PanelType.LEFT) {
                    if (position == 0) {
                        activity.finish();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finish so the read-ids result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Calls onLoadMore once the list comes to rest with its last item fully at the bottom edge;
     * subclasses start the actual request.
     */
    public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        private int lastVisiblePosition;
        private boolean loadingMore;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
            if (visibleItemCount <= 0) {
                return;
            }

            View lastVisiableChildView = recyclerView.getLayoutManager()
                    .getChildAt(visibleItemCount - 1);
            int lastVisiableChildBottom = lastVisiableChildView.getBottom();
            int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
            //到达底部
            if (visibleItemCount > 0 && lastVisiableChildBottom == recyclerBottom && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == recyclerView.getAdapter()
                    .getItemCount() && !loadingMore && !loading) {
                // onLoadMore only starts an asynchronous request, so loadingMore is cleared at
                // once; the outer loading flag is what blocks repeats until the callback runs.
                loadingMore = true;
                onLoadMore();
                loadingMore = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Cached for onScrollStateChanged, which has no position of its own; the cast requires
            // a LinearLayoutManager.
            lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastVisibleItemPosition();
        }

        public abstract void onLoadMore();
    }


    // Ids of messages whose read state could not be sent to the server
    private final String UNSYNCED_ID_KEY = "read_update_faild_key";

    /**
     * Adds the id only if it is absent, so the stored list has no duplicates, then writes the
     * whole list back as JSON.
     */
    private void addUnsyncedId(String id) {
        List<String> ids = loadUnsyncedIds();
        if (indexOfId(id, ids) == -1) {
            ids.add(id);
        }
        PreferenceStore.putString(UNSYNCED_ID_KEY, GsonUtils.gson.toJson(ids));
    }

    /**
     * Rewrites the stored list without the first occurrence of the id; an absent id leaves the
     * list unchanged.
     */
    private void removeUnsyncedId(String id) {
        List<String> ids = loadUnsyncedIds();
        indexOfId(id, ids);
        ids.remove(id);
        PreferenceStore.putString(UNSYNCED_ID_KEY, GsonUtils.gson.toJson(ids));
    }

    /**
     * Returns a new empty list when nothing is stored or the stored JSON fails to parse, so
     * callers never get null.
     */
    private List<String> loadUnsyncedIds() {
        String str = PreferenceStore.getString(UNSYNCED_ID_KEY);
        Type typeUnSyncedIdGsonType = new TypeToken<List<String>>() {
        }.getType();
        List<String> ids = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                ids = GsonUtils.gson.fromJson(str, typeUnSyncedIdGsonType);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ids == null ? new ArrayList<String>() : ids;
    }

    private int indexOfId(String id, List<String> sets) {
        return sets != null ? sets.indexOf(id) : -1;
    }

    /**
     * Reads and parses the preference on every call.
     */
    private boolean isUnsynced(String id) {
        return indexOfId(id, loadUnsyncedIds()) > -1;
    }

    /**
     * Joins the configured web base, the message's detail path and its id, for example
     * "<base>/notice/view?id=42".
     */
    private String buildDetailUrl(MessagesData item) {
        return new StringBuilder(AppConfig.getWebUrl()).append("/")
                .append(item.getDetailUrl()).append("?id=").append(item.getId()).toString();
    }

    /**
     * Compares local calendar days. Each Julian day is computed with that moment's GMT offset, so
     * a message from 23:50 checked at 00:10 the next day counts as yesterday.
     */
    private boolean isYesterday(long when) {
        Time thenTime = new Time();
        thenTime.set(when);

        long now = System.currentTimeMillis();
        Time nowTime = new Time();
        nowTime.set(now);

        // compare calendar days so that month and year boundaries are handled
        return Time.getJulianDay(when, thenTime.gmtoff) + 1
               == Time.getJulianDay(now, nowTime.gmtoff);
    }

    /**
     * Looks up the display name for a message type key in the "message_type" dictionary. The last
     * matching entry wins, and an unknown key or a missing list gives an empty string.
     */
    private String getTypeName(String key) {
        String name = "";
        List<HQDataDicItem> list = HQDataDicManager.instance
                .getTypeListItem("message_type");
        if (list == null) {
            return "";
        }
        for (HQDataDicItem item : list) {
            if (item.getKey()
                    .equals(key)) {
                name = item.getValue();
            }
        }
        return name;
    }
}

/*
 * Lists the user's saved items in three time sections (last week, last three months, older). Items
 * can be removed one at a time by swipe, or in bulk from an edit mode with select-all and a
 * confirmation dialog. Requests go through a Handler: message 5 queries the study data source, and
 * message 4 binds the result into the adapter and the title count. selectedIds is shared by the
 * swipe path and the dialog path, and each path clears and refills it before use. After a
 * successful delete the edit flag is cleared, the listener is told, and the list reloads.
 */
package com.dallelix.insurance.modules.study.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.study.StudyUtil;
import com.dallelix.insurance.modules.study.activity.CollectionActivity;
import com.dallelix.insurance.modules.study.activity.adapter.SwipeCollectionAdapter;
import com.dallelix.insurance.modules.study.data.StudyDataSource;
import com.dallelix.insurance.modules.study.jsonbean.StudyDTO;
import com.dallelix.insurance.modules.study.jsonbean.StudyInfo;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.dialog.DeleteDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏视图
 */

public class CollectionFragment extends BaseFragment {
    private CollectionActivity activity;
    private Context appContext;
    private View rootView;
    private Handler handler;

    private ListView listView;
    //无数据提示
    private LinearLayout noDataView;
    //页面标题
    private TextView titleText;
    //副标题区域
    private RelativeLayout subTitle;
    //底部区域
    private RelativeLayout editFooter;
    //卡片数据适配
    private SwipeCollectionAdapter adapter;
    //进入编辑按钮
    private LinearLayout editButton;
    //全选按钮
    private LinearLayout selectAllButton;
    //删除按钮
    private TextView deleteButton;
    //全选按钮图标
    private ImageView selectAllImage;

    /**
     * Last query result; on failure it is replaced by a new StudyInfo so that binding has an
     * object to read.
     */
    private StudyInfo studyInfo;
    private List<StudyDTO> weekList;
    private List<StudyDTO> threeMonthList;
    private List<StudyDTO> earlierList;

    //编辑状态
    private boolean editMode = false;
    //分页位置
    private int pageIndex = 0;
    //分页数
    private int pageSize = 100;
    //是否已经全选
    private boolean allSelected = false;

    private StudyUtil studyUtil;
    /**
     * Told when edit mode is entered and after a successful delete; may be null, so each call is
     * guarded.
     */
    OnEditModeListener modeListener;
    private DeleteDialog confirmDialog;
    /**
     * Reused buffer of ids to delete; the swipe path and confirmDelete each clear it before
     * filling it, and the dialog reads it when confirmed.
     */
    private List<String> selectedIds = new ArrayList<String>();

    /**
     * Section type codes handed to the adapter with each group.
     */
    public static int TYPE_WEEK = 0;
    public static int TYPE_THREE_MONTHS = 1;
    public static int TYPE_EARLIER = 2;

    StudyDataSource dataControl;

    public CollectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutResId(R.layout.fragment_collection);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (CollectionActivity) getActivity();
        rootView = view;
        appContext = activity.getApplicationContext();
        handler = new CollectionHandler(this);
        dataControl = (StudyDataSource) HQAppManager.getModuleDataControl("study");
        studyUtil = new StudyUtil(activity);

        initViews();

        // Requested on every view creation, after initViews so that the list, adapter and handler
        // exist when the queued message runs.
        reloadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void clearActionBarPanel() {
        super.clearActionBarPanel();
    }

    public void initViews() {
        listView = rootView.findViewById(R.id.list);
        adapter = new SwipeCollectionAdapter(appContext);
        adapter.setItemClickListener(new SwipeCollectionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String title, String id) {
                studyUtil.startActivityForDetail(title, id);
            }
        });
        adapter.setDeleteListener(new SwipeCollectionAdapter.OnDeleteListener() {
            @Override
            public void onDelete(String id) {
                // A swipe delete discards any bulk selection and sends only this id, with no
                // confirmation dialog.
                selectedIds.clear();
                selectedIds.add(id);
                deleteItems(selectedIds);
            }
        });
        adapter.setSelectChangeListener(new SwipeCollectionAdapter.OnSelectChangeListener() {
            @Override
            public void onSelectChanged() {
                updateSelectAllState();
            }
        });
        listView.setAdapter(adapter);
        noDataView = rootView.findViewById(R.id.no_data);
        titleText = rootView.findViewById(R.id.fragment_str);
        editFooter = rootView.findViewById(R.id.collection_footer);
        selectAllButton = rootView.findViewById(R.id.select_all);
        deleteButton = rootView.findViewById(R.id.del_collection);
        subTitle = rootView.findViewById(R.id.subTitle);
        selectAllImage = rootView.findViewById(R.id.select_all_img);
        editButton = rootView.findViewById(R.id.btn_edit);

        confirmDialog = new DeleteDialog();
        confirmDialog.setCallback(new DeleteDialog.OnConfirmListener2() {
            @Override
            public void onConfirm() {
                // Reads selectedIds as confirmDelete filled it just before the dialog opened.
                deleteItems(selectedIds);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering edit mode notifies the listener before the views switch; leaving goes
                // through exitEditMode.
                editMode = true;
                if (modeListener != null) {
                    modeListener.onEditModeChanged(editMode);
                }
                updateEditMode();
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips, but the icon follows what adapter.refreshSelectionState reports,
                // not this flag.
                allSelected = !allSelected;
                adapter.toggleSelectAll();
                updateSelectAllState();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete();
            }
        });
    }

    public void requestRefresh() {
        // Shows progress at once instead of waiting for the queued message to reach
        // loadCollectionData.
        updateProgress(true, true);
        handler.sendEmptyMessage(5);
    }

    public void reloadData() {
        handler.sendEmptyMessage(5);
    }

    public void confirmDelete() {
        selectedIds.clear();
        // Selection state is refreshed before the ids are read. With none selected, a toast is
        // shown and no dialog opens; otherwise the count goes into the dialog text, so 2 selected
        // items give a message naming 2.
        adapter.refreshSelectionState();
        selectedIds.addAll(adapter.getSelectedIds());
        if (selectedIds == null || selectedIds.size() == 0) {
            TextUtil.showToast(appContext, "您还没有选择内容哦~");
            return;
        }
        confirmDialog.setMessage("确定删除" + selectedIds.size() + "个收藏吗？");
        confirmDialog.show(getFragmentManager(), "");
    }

    public void updateSelectAllState() {
        // The checked icon is used when refreshSelectionState returns true, otherwise the
        // unchecked one; the list is redrawn either way so the item marks match.
        if (adapter.refreshSelectionState()) {
            selectAllImage.setImageResource(R.mipmap.icon_user_select_c);
        } else {
            selectAllImage.setImageResource(R.mipmap.icon_user_select_n);
        }
        adapter.notifyDataSetChanged();
    }

    public void updateEditMode() {
        adapter.setEditMode(editMode);
        if (editMode) {
            editFooter.setVisibility(View.VISIBLE);
            subTitle.setVisibility(View.GONE);
        } else {
            editFooter.setVisibility(View.GONE);
            subTitle.setVisibility(View.VISIBLE);
            // Leaving edit mode refreshes the select-all icon; entering edit mode leaves it as it
            // is.
            updateSelectAllState();
        }
    }

    public void setModeListener(OnEditModeListener listener) {
        this.modeListener = listener;
    }

    public void exitEditMode() {
        editMode = false;
        updateEditMode();
    }

    private class CollectionHandler extends Handler {
        private WeakReference<CollectionFragment> fragmentRef;

        public CollectionHandler(CollectionFragment fragment) {
            fragmentRef = new WeakReference<CollectionFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //刷新收藏视图
                case 4:
                    bindCollectionData();
                    break;
                //请求收藏数据
                case 5:
                    loadCollectionData();
                    break;
            }
        }
    }

    public void loadCollectionData() {
        updateProgress(true, true);
        // Asks for page 0 with a page size of 100 under the "collection" key.
        dataControl.queryCollection("collection", pageIndex, pageSize, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String msg, Object result, Object extra) {
                showProgress(false);
                if (resultCode != 0) {
                    // On failure an empty StudyInfo is bound directly, so the view still updates.
                    studyInfo = new StudyInfo();
                    bindCollectionData();
                    return;
                }
                studyInfo = (StudyInfo) result;
                handler.sendEmptyMessage(4);
            }

            @Override
            public boolean isCancelled() {
                return isDestroyedFlag();
            }
        });
    }

    public void bindCollectionData() {
        weekList = studyInfo.getWeekList();
        threeMonthList = studyInfo.getThreemonthList();
        earlierList = studyInfo.getThreeMonthListAgo();

        // Null or empty groups add nothing. Example: 2 items this week, none in three months and 5
        // older give size 7, the title count 7, and a visible list and subtitle.
        int size = 0;
        if (weekList != null && weekList.size() > 0) {
            size += weekList.size();
        }

        if (threeMonthList != null && threeMonthList.size() > 0) {
            size += threeMonthList.size();
        }

        if (earlierList != null && earlierList.size() > 0) {
            size += earlierList.size();
        }

        if (size > 0) {
            listView.setVisibility(View.VISIBLE);
            subTitle.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            subTitle.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }

        titleText.setText("收藏（" + size + "）");
        // Items are cleared, then all three sections are re-added in fixed order, even when a
        // group is null or empty.
        adapter.clearItems();
        adapter.addSection("最近一周收藏", weekList, TYPE_WEEK);
        adapter.addSection("近3个月收藏", threeMonthList, TYPE_THREE_MONTHS);
        adapter.addSection("3个月以前收藏", earlierList, TYPE_EARLIER);
    }

    public void deleteItems(List<String> extId) {
        updateProgress(true, true);
        // Sends the ids from either the swipe path or the confirmed bulk path; on failure, edit
        // mode and the list stay as they were.
        dataControl.deleteCollectOrHistory("", "1", extId, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String msg, Object result, Object extra) {
                showProgress(false);
                if (resultCode != 0) {
                    TextUtil.showToast(appContext, "删除失败");
                    return;
                }
                TextUtil.showToast(appContext, "删除成功");
                // The flag is cleared and the listener told; the reload queued next rebuilds the
                // list.
                editMode = false;
                if (modeListener != null) {
                    modeListener.onEditModeChanged(editMode);
                }
                handler.sendEmptyMessage(5);
            }

            @Override
            public boolean isCancelled() {
                return isDestroyedFlag();
            }
        });
    }

    /**
     * Implemented by the host to follow edit mode: it receives true on entering edit mode and
     * false after a successful delete.
     */
    public interface OnEditModeListener {
        void onEditModeChanged(boolean editMode);
    }
}

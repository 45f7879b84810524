/*
 * Lists the user's browsing history in three time sections and lets entries be deleted one at a
 * time by swiping or in batches while in edit mode. Loading always goes through the handler:
 * message 5 starts the history query, and its success posts message 4. That message splits the
 * result into the three section lists and switches between the list and the empty layout. The
 * swipe callback and the confirm dialog both send the shared selectedIds list to deleteHistory,
 * which on success leaves edit mode, tells the listener and reloads with message 5. Edit mode
 * swaps the subtitle bar for a footer holding select-all and delete.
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

public class HistoryFragment extends BaseFragment {

	private Context context;
	private CollectionActivity activity;
	private View rootView;

	private ListView listView;
	private SwipeCollectionAdapter collectionAdapter;

	private RelativeLayout subTitleLayout,footerLayout;
	private LinearLayout editButton, emptyLayout, selectAllLayout;
	private TextView backButton, deleteButton;
	private ImageView selectAllImage;
	
	private Handler handler;

	private boolean editMode = false;

	private int pageIndex = 0;
	private int pageSize = 100;
	private StudyInfo studyInfo;
	StudyDataSource dataControl;

	private boolean allSelected = false;

	/**
	 * Filled by showHistoryList from the StudyInfo held in studyInfo; any of them may be null.
	 */
	private List<StudyDTO> weekList,threeMonthList,twoMonthAgoList;

	public static int TYPE_TODAY = 0,TYPE_WEEK = 1,TYPE_TWO_MONTHS = 2;

	/**
	 * Shared by swipe deletion and batch deletion; each path clears and refills it before
	 * deleting, and the confirm dialog reads it later.
	 */
	private List<String> selectedIds = new ArrayList<>();

	private DeleteDialog confirmDialog;

	/**
	 * Told of edit-mode changes when the edit button is pressed and after a successful delete; may
	 * be null.
	 */
	OnEditModeListener listener;

	private StudyUtil studyUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutResId(R.layout.fragment_history);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = (CollectionActivity) getActivity();
		rootView = view;
		// The application context is used for the adapter and for toasts.
		context = activity.getApplicationContext();
		handler = new HistoryHandler(this);
		dataControl = (StudyDataSource) HQAppManager.getModuleDataControl("study");
		studyUtil = new StudyUtil(activity);

		initViews();
		requestHistory();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void clearActionBarPanel() {
		super.clearActionBarPanel();
		if (!activityCreated)
			return;
		setActionBarVisible(false);
	}
	
	public void initViews() {
		listView = rootView.findViewById(R.id.list);

		collectionAdapter = new SwipeCollectionAdapter(context);
		collectionAdapter.setItemClickListener(new SwipeCollectionAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(String categoryId, String itemId) {
				studyUtil.startActivityForDetail(categoryId,itemId);
			}
		});
		collectionAdapter.setDeleteListener(new SwipeCollectionAdapter.OnDeleteListener() {
			@Override
			public void onDelete(String result) {
				// A swipe deletes only its one id, replacing any earlier batch selection held in
				// selectedIds.
				selectedIds.clear();
				selectedIds.add(result);
				deleteHistory(selectedIds);
			}
		});
		collectionAdapter.setSelectChangeListener(new SwipeCollectionAdapter.OnSelectChangeListener() {
			@Override
			public void onSelectChanged() {
				updateSelectAll();
			}
		});
		listView.setAdapter(collectionAdapter);
		emptyLayout = rootView.findViewById(R.id.no_data);
		footerLayout = rootView.findViewById(R.id.collection_footer);
		selectAllLayout = rootView.findViewById(R.id.select_all);
		deleteButton = rootView.findViewById(R.id.del_collection);
		subTitleLayout = rootView.findViewById(R.id.subTitle);
		selectAllImage = rootView.findViewById(R.id.select_all_img);
		editButton = rootView.findViewById(R.id.btn_edit);
		backButton = rootView.findViewById(R.id.study);
		
		confirmDialog = new DeleteDialog();
		// Confirming deletes whatever selectedIds held when deleteSelected opened the dialog.
		confirmDialog.setConfirmListener(new DeleteDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				deleteHistory(selectedIds);
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editMode = true;
				if(listener != null){
					listener.onEditModeChanged(editMode);
				}

				updateEditMode();
			}
		});

		selectAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter flips every row, then updateSelectAll recomputes the icon from the
				// adapter's own selection state.
				allSelected = !allSelected;
				collectionAdapter.toggleSelectAll();
				updateSelectAll();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void requestHistory(){
		// Posting message 5 defers loadHistory until onViewCreated has returned; refreshHistory
		// does the same but shows progress first.
		handler.sendEmptyMessage(5);
	}

	public void refreshHistory(){
		updateProgress(true,true);
		handler.sendEmptyMessage(5);
	}

	public void updateEditMode() {
		collectionAdapter.setEditMode(editMode);

		// Leaving edit mode also refreshes the select-all icon and redraws the rows.
		if (editMode) {
			footerLayout.setVisibility(View.VISIBLE);
			subTitleLayout.setVisibility(View.GONE);
		} else {
			footerLayout.setVisibility(View.GONE);
			subTitleLayout.setVisibility(View.VISIBLE);
			updateSelectAll();
		}
	}

	public void setEditListener(OnEditModeListener listener){
		this.listener = listener;
	}

	public void exitEditMode(){
		editMode = false;
		updateEditMode();
	}

	public interface OnEditModeListener{
		void onEditModeChanged(boolean mode);
	}

	public void deleteSelected() {
		selectedIds.clear();
		// The adapter's selection state is refreshed before its ids are read. With 3 rows selected
		// the dialog asks to delete 3 items; with none, a toast is shown and no dialog opens.
		collectionAdapter.refreshSelectionState();
		selectedIds.addAll(collectionAdapter.getSelectedIds());
		if (selectedIds == null || selectedIds.size() == 0) {
			TextUtil.showToast(context, "您还没有选择内容哦~");
			return;
		}
		confirmDialog.setMessage("确定删除" + selectedIds.size() + "个历史吗？");
		confirmDialog.show(getFragmentManager(), "");
	}

	public void updateSelectAll() {
		// The boolean from refreshSelectionState picks one of two icons; notifyDataSetChanged then
		// redraws the rows.
		if (collectionAdapter.refreshSelectionState()) {
			selectAllImage.setImageResource(R.mipmap.icon_user_select_c);
		} else {
			selectAllImage.setImageResource(R.mipmap.icon_user_select_n);
		}
		collectionAdapter.notifyDataSetChanged();
	}

	public void loadHistory(){
		updateProgress(true,true);
		// Passes pageIndex 0 and pageSize 100 for the "history" collection; isCancelled drops the
		// result once the fragment is destroyed.
		dataControl.queryCollection("history", pageIndex, pageSize, new ModuleLifecycle.ModuleResultCallback() {
			@Override
			public void onResult(int errCode, String errMessage, Object result1, Object result2) {
				showProgress(false);
				if (errCode != 0) {
					// On error a new StudyInfo is shown directly rather than through the handler,
					// so the sections come from whatever its unfilled getters return.
					studyInfo = new StudyInfo();
					showHistoryList();
					return;
				}
				studyInfo = (StudyInfo) result1;
				handler.sendEmptyMessage(4);
			}

			@Override
			public boolean isCancelled() {
				return isDestroyedFlag();
			}
		});
	}

	public void showHistoryList() {
		threeMonthList = studyInfo.getThreemonthList();
		weekList = studyInfo.getWeekList();
		twoMonthAgoList = studyInfo.getThreeMonthListAgo();
		// Null and empty lists add nothing: sizes 2, null and 0 give a size of 2, so the list and
		// subtitle show and the empty layout hides.
		int size = 0;
		if(threeMonthList != null){
			if(threeMonthList.size() > 0){
				size = size + threeMonthList.size();
			}
		}
		if(weekList != null){
			if(weekList.size() > 0){
				size = size + weekList.size();
			}
		}
		if(twoMonthAgoList != null){
			if(twoMonthAgoList.size() > 0){
				size = size + twoMonthAgoList.size();
			}
		}
		if(size > 0){
			listView.setVisibility(View.VISIBLE);
			subTitleLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}else {
			listView.setVisibility(View.GONE);
			subTitleLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		// Sections are rebuilt from scratch, in the order weekList, threeMonthList,
		// twoMonthAgoList, with types 0, 1 and 2.
		collectionAdapter.clearItems();
		collectionAdapter.addSection("今天浏览",weekList,TYPE_TODAY);
		collectionAdapter.addSection("最近一周浏览",threeMonthList,TYPE_WEEK);
		collectionAdapter.addSection("最近两个月浏览",twoMonthAgoList,TYPE_TWO_MONTHS);

	}

	/**
	 * 将所选删除
	 *
	 * @param selectedIds
	 */
	public void deleteHistory(List<String> selectedIds) {
		updateProgress(true,true);
		// On success editMode is cleared, the listener is informed and message 5 reloads the
		// history; a failure only shows a toast and keeps the current list and mode.
		dataControl.deleteCollectOrHistory("1", "", selectedIds, new ModuleLifecycle.ModuleResultCallback() {
			@Override
			public void onResult(int errCode, String errMessage, Object result1, Object result2) {
				showProgress(false);
				if (errCode != 0) {
					TextUtil.showToast(context, "删除失败");
					return;
				}
				TextUtil.showToast(context, "删除成功");
				editMode = false;
				if(listener != null){
					listener.onEditModeChanged(editMode);
				}
				handler.sendEmptyMessage(5);
			}

			@Override
			public boolean isCancelled() {
				return isDestroyedFlag();
			}
		});
	}

	private class HistoryHandler extends Handler {
		private WeakReference<HistoryFragment> fragmentRef;

		public HistoryHandler(HistoryFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 4 redraws from studyInfo and message 5 starts a load; other codes are
			// ignored.
			switch (msg.what) {
				case 4:
					showHistoryList();
					break;
				case 5:
					loadHistory();
					break;
			}
		}
	}
}

/*
 * Hosts two tabbed lists, collections and history, as fragments in one container. It switches
 * between them by hiding both and showing one, and restyles the tab strip through refreshTitle.
 * Either fragment can report entering edit mode. The activity then hides its custom title and
 * shows the shared action bar with a single "完成" item. refresh later tells whichever fragment is
 * visible to leave edit mode and restores the title. initView must run before initData, because
 * initData uses titleLayout and the fragments created there.
 */
package com.dallelix.insurance.modules.study.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.study.StudyUtil;
import com.dallelix.insurance.modules.study.activity.fragment.CollectionFragment;
import com.dallelix.insurance.modules.study.activity.fragment.HistoryFragment;
import com.dallelix.insurance.modules.study.data.StudyDataSource;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.StatusBarUtil;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.ModuleFragment;

public class CollectionActivity extends ActivityBase {

	/**
	 * Right-side action bar panel, rebuilt each time a fragment enters edit mode; its only item is
	 * the finish button at position 0.
	 */
	ActionBarPanel.PanelAdapter panel;
	private Context context; // 获取本地上下文
	StudyDataSource moduleData;
	private Drawable titleBackground; // 设置标题的背景颜色
	private RelativeLayout collectionButton; // 收藏按钮
	private RelativeLayout historyButton; // 历史记录按钮
	private ImageView searchButton; // 搜索图标
	private LinearLayout backLayout; // 用于整合返回的小区域
	private ViewGroup titleLayout; // 设置标题栏的图布
	private CollectionFragment collectionFragment; // 收藏列表
	private HistoryFragment historyFragment; // 历史记录列表
	private StudyUtil studyUtil;

	/**
	 * Read by onKeyDown: when true, Back leaves edit mode instead of closing the screen.
	 */
	public boolean isEdit = false; // 编辑模式标识

	/**
	 * Tab ids passed to refreshTitle. refreshTitle only compares against VIEW_COLLECTION, so any
	 * other value selects the history tab.
	 */
	public int VIEW_COLLECTION = 0;
	public int VIEW_HISTORY = 2;

	private TextView collectionText;
	private TextView historyText;
	private View collectionIndicator;
	private View historyIndicator;
	private ImageView searchIcon;

	private int offset = 0;
	private int pageSize = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		showActionBar(false);
		context = getApplicationContext();
		// Data source for the "study" module, looked up from the app manager by that key and cast
		// to StudyDataSource.
		moduleData = (StudyDataSource) HQAppManager.getModuleDataControl("study");
		studyUtil = new StudyUtil(this);
		initView();
		initData();
	}

	public void initView() {
		titleLayout = findViewById(R.id.collection_title);
		// Top padding equal to the status bar height keeps the title content below the status bar.
		titleLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
		backLayout = titleLayout.findViewById(R.id.collection_back);
		searchButton = titleLayout.findViewById(R.id.collection_search);

		collectionButton = titleLayout.findViewById(R.id.btn_collection);
		historyButton = titleLayout.findViewById(R.id.btn_history);
		searchIcon = titleLayout.findViewById(R.id.collection_search);
		collectionText = findViewById(R.id.tv_collection);
		historyText = findViewById(R.id.tv_history);
		collectionIndicator = findViewById(R.id.v_collection);
		historyIndicator = findViewById(R.id.v_history);

		collectionFragment = new CollectionFragment();
		// When the collection list enters edit mode, the custom title is swapped for the action
		// bar with its finish item. Leaving edit mode goes through refresh, which also restores
		// the title.
		collectionFragment.setModeListener(new CollectionFragment.OnEditModeListener() {
			@Override
			public void onEditModeChanged(boolean isEdit) {
				if (isEdit) {
					titleLayout.setVisibility(View.GONE);
					showActionBar(true);
					setActionBarTitle("编辑收藏");
					setActionBarPanel();
				} else refresh();
			}
		});
		historyFragment = new HistoryFragment();
		// Same swap as for the collection list, with the history edit title.
		historyFragment.setEditListener(new HistoryFragment.OnEditModeListener() {
			@Override
			public void onEditModeChanged(boolean isEdit) {
				if (isEdit) {
					titleLayout.setVisibility(View.GONE);
					showActionBar(true);
					setActionBarTitle("编辑历史");
					setActionBarPanel();
				} else refresh();
			}
		});
		// Highlights the collection tab up front, matching the fragment that initData shows first.
		refreshTitle(VIEW_COLLECTION);

		// Tab switch: hide both fragments, show the chosen one, restyle the tabs, then reload its
		// data so the list is current each time the tab is opened.
		collectionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideAllFragments();
				showFragment(collectionFragment);
				refreshTitle(VIEW_COLLECTION);
				collectionFragment.reloadData();
			}
		});
		historyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideAllFragments();
				showFragment(historyFragment);
				refreshTitle(VIEW_HISTORY);
				historyFragment.refreshHistory();
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Launched with ACTION_READ, so onActivityResult reloads both lists when the search screen
		// returns.
		searchIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CollectionActivity.this, SearchCollectionActivity.class);
				startActivityForResult(intent, StudyUtil.ACTION_READ);
			}
		});
	}

	/**
	 * Picks which fragment to take out of edit mode by visibility: if the collection fragment is
	 * not visible, the history fragment is told to exit. Then the action bar is hidden and the
	 * custom title shown again.
	 */
	public void refresh() {
		if (collectionFragment.isVisible()) collectionFragment.exitEditMode();
		else historyFragment.exitEditMode();
		showActionBar(false);
		titleLayout.setVisibility(View.VISIBLE);
	}

	public void initData() {
		titleBackground = new ColorDrawable(getResources().getColor(R.color.titleBg));
		titleLayout.setBackground(titleBackground);
		// Both fragments are added to the same container once and afterwards only hidden or shown,
		// so each keeps its state across tab switches. Hiding both before showing one leaves only
		// the collection list visible at start.
		startFragment(collectionFragment);
		startFragment(historyFragment);
		hideAllFragments();
		showFragment(collectionFragment); // Initially showed fragment
	}

	/**
	 * Back leaves edit mode when isEdit is set, otherwise it closes the screen. Every key, Back
	 * included, returns false, and the superclass handler is not called.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEdit == true)
				refresh();
			else
				finish();
		}
		return false;
	}

	/**
	 * Each of these helpers commits its own transaction, so a tab switch issues three separate
	 * commits in order: two hides, then one show.
	 */
	public void startFragment(ModuleFragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.collection_layoutCotent, fragment);
		fragmentTransaction.commit();
	}

	private void showFragment(ModuleFragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.show(fragment);
		fragmentTransaction.commit();
	}

	private void hideFragment(ModuleFragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.hide(fragment);
		fragmentTransaction.commit();
	}

	private void hideAllFragments() {
		hideFragment(collectionFragment); // Hide fragment while clicking title button
		hideFragment(historyFragment);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds a right-side panel with one "完成" item made visible at index 0. Tapping any
	 * right-panel item calls refresh, which ends edit mode.
	 */
	public void setActionBarPanel() {
		panel = new ActionBarPanel.PanelAdapter(CollectionActivity.this,
				ActionBarPanel.PanelType.RIGHT);
		panel.addItem(null, "完成");
		panel.setItemVisible(0, true);
		setActionBarPanel(null, panel,
				new ActionBarPanel.PanelAdapter.ItemClickListener() {

					@Override
					public void onItemClick(ActionBarPanel.PanelType panelType,
							ActionBarPanel.PanelAdapter adapter, View view, int position) {
						if (panelType == ActionBarPanel.PanelType.RIGHT) {
							refresh();
						}
					}
				});
	}

	/**
	* refresh title
	*/
	public void refreshTitle(int i) {
		// Resets both tabs to the unselected colour and hides both indicators first, then marks
		// only the chosen tab. For example, refreshTitle(VIEW_HISTORY) whitens the history text,
		// shows its indicator and hides the search icon, so search is offered only on the
		// collection tab.
		collectionText.setTextColor(ResourceHelper.getColorById(R.color.blue_3));
		historyText.setTextColor(ResourceHelper.getColorById(R.color.blue_3));
		collectionIndicator.setVisibility(View.GONE);
		historyIndicator.setVisibility(View.GONE);
		if (i == VIEW_COLLECTION) {
			collectionText.setTextColor(ResourceHelper.getColorById(R.color.white));
			collectionIndicator.setVisibility(View.VISIBLE);
			searchIcon.setVisibility(View.VISIBLE);
		} else {
			historyText.setTextColor(ResourceHelper.getColorById(R.color.white));
			historyIndicator.setVisibility(View.VISIBLE);
			searchIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from a read (ACTION_READ) or PDF request reloads both lists; each list is
		// reloaded only if its fragment exists.
		if (requestCode == StudyUtil.ACTION_READ
				|| requestCode == StudyUtil.PDF_REQUEST_CODE){
			if(collectionFragment != null)
				collectionFragment.reloadData();
			if(historyFragment != null)
				historyFragment.refreshHistory();
		}

	}
}

/*
 * Searches the user's collections by title. A keyboard search action stores the keyword and posts
 * a load message, and the handler calls getData. The query callback stores the result in studyInfo
 * and posts a refresh message, whose handling rebuilds the list adapter through refreshdata.
 * studyInfo, keyword and initialState are the state shared between the editor listener, the
 * callback and refreshdata. The screen sits over a translucent black background, opens with an
 * empty list and raises the soft keyboard after a delay.
 */
package com.dallelix.insurance.modules.study.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.study.StudyUtil;
import com.dallelix.insurance.modules.study.activity.adapter.StudyNewsAdapter;
import com.dallelix.insurance.modules.study.data.StudyDataSource;
import com.dallelix.insurance.modules.study.jsonbean.StudyDTO;
import com.dallelix.insurance.modules.study.jsonbean.StudyInfo;
import com.dallelix.insurance.util.StatusBarUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchCollectionActivity extends ActivityBase implements View.OnClickListener{
	private ViewGroup titleLayout;
	private StudyUtil studyUtil;
	private Context context;
	private StudyNewsAdapter resultAdapter;
	private ListView listView;
	private EditText searchInput;
	private TextView cancelButton;
	private View footerView;
	private String keyword;
	/**
	 * Stays true until the first editor action, so the empty startup list shows the list view
	 * rather than the no-data view.
	 */
	private boolean initialState=true;
	private  LinearLayout noDataLayout;
	/**
	 * Message codes for SearchHandler. They must stay compile-time constants (final with constant
	 * values) to serve as switch case labels.
	 */
	private final int loadMessage=0;
	private final  int refreshMessage=1;
	private Handler searchHandler;
	/**
	 * Every query asks for up to 100 results from offset 0; nothing here changes either value.
	 */
	private int offset=0;
	private int pageSize=100;
	private StudyInfo studyInfo;
	StudyDataSource moduleData;
	private List<StudyDTO> weekList;
	private List<StudyDTO> threeMonthList;
	private List<StudyDTO> threeMonthAgoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_search_collection);
		showActionBar(false);
		context = getApplicationContext();
		// Created on the thread running onCreate, so the handler is bound to that thread's looper
		// and its messages are handled there.
		searchHandler=new SearchHandler(this);
		ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
		// Alpha 100 out of 255 makes the black background partly transparent.
		colorDrawable.setAlpha(100);
		setContentBackgroundDrawable(colorDrawable);
		moduleData = (StudyDataSource) HQAppManager
				.getModuleDataControl("study");
		studyUtil = new StudyUtil(this);
		initView();
		initData();
	}

	public void initView(){
		titleLayout = findViewById(R.id.search_title);
	    titleLayout.setPadding(0,StatusBarUtil.getStatusBarHeight(this) ,0,0);
	    cancelButton = findViewById(R.id.search_cancle);  
	    footerView = getLayoutInflater().inflate(R.layout.search_item_footer, null);
	    footerView.setVisibility(View.VISIBLE);
	    noDataLayout = findViewById(R.id.no_data);
		listView = findViewById(R.id.list);
	    searchInput = findViewById(R.id.search_value);
	    searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    	@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
	    		// Any editor action, even on empty text, ends the initial state, so a later empty
	    		// result shows the no-data view. A search is posted only for the search action
	    		// with non-empty text. Returning false leaves the default editor handling in
	    		// place.
	    		initialState=false;
	    		if (!searchInput.getText().toString().equals("")
						&& actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyword = searchInput.getText().toString();
					searchHandler.sendEmptyMessage(loadMessage);
				}
				listView.setBackgroundResource(R.color.white);
				return false;
			}
		});
		showKeyboardDelayed();
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		resultAdapter = new StudyNewsAdapter(context);
		resultAdapter
				.setItemClickListener(new StudyNewsAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(String section, String data) {
						studyUtil.startActivityForDetail(section, data);
					}
				});
		listView.setAdapter(resultAdapter);
	}
	
	public void initData(){
		// With no query run yet, studyInfo is null, so refreshdata builds an empty StudyInfo and
		// fills the adapter with the three sections from it.
		refreshdata();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from a read or PDF request reruns the search with the last keyword, so the
		// list reflects any change made there.
		if (requestCode == StudyUtil.ACTION_READ
				|| requestCode == StudyUtil.PDF_REQUEST_CODE)
			searchHandler.sendEmptyMessage(loadMessage);
	}
	
	public void getData(){
		 showProgressDialog(true);
		 moduleData.queryOnlineContentByTitle(keyword, offset,pageSize,
	                new ModuleLifecycle.ModuleResultCallback() {

	                    @Override

	                    public boolean isCancelled() {
	                        // Lets the data source drop the result once this activity is
	                        // destroyed.
	                        return isActivityDestroyed();
	                    }

	                    @Override
	                    public void onResult(int respCode, String respObj, Object requestId, Object extraData) {
                            showProgressDialog(false);
	                        // On success the result object arrives in the requestId argument. On
	                        // any other code, studyInfo is cleared, which refreshdata turns into
	                        // an empty StudyInfo. Both paths post the refresh message so the list
	                        // is redrawn.
	                        if (respCode == 0) {
	                        	studyInfo = (StudyInfo) requestId;
								searchHandler.sendEmptyMessage(refreshMessage);
	                        } else {
								studyInfo = null;
								searchHandler.sendEmptyMessage(refreshMessage);
	                        }
	                    }
	                });
	}
	
	public class SearchHandler extends Handler {

		public SearchHandler(SearchCollectionActivity con) {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case loadMessage: {
				getData();
				break;
			}
			case refreshMessage: {
				refreshdata();
				break;
			}
			}
		}
	}

	public void refreshdata() {
		// Counts the entries of the three period lists, skipping null ones. For example, 3 week
		// entries, a null three-month list and 2 older entries give s = 5, and the list view is
		// shown. The no-data view appears only when s is 0 after the user has made an editor
		// action.
		if (studyInfo==null) 
			studyInfo=new StudyInfo();
		weekList=studyInfo.getWeekList();
		threeMonthList=studyInfo.getThreemonthList();
		threeMonthAgoList=studyInfo.getThreeMonthListAgo();
		int s=0;
		if (weekList!=null&&weekList.size()>0) {
			s=s+weekList.size();
		}
		if (threeMonthList!=null&&threeMonthList.size()>0) {
			s=s+threeMonthList.size();
		}
		if (threeMonthAgoList!=null&&threeMonthAgoList.size()>0) {
			s=s+threeMonthAgoList.size();
		}
		if (s<=0 && initialState==false) {
			//无数据
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}else {
			listView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
		}
		// The adapter is cleared and refilled with three sections in a fixed order: last week,
		// last three months, older. The keyword is passed along with them.
		resultAdapter.clearItems();
		resultAdapter.setKeyword(keyword);
		resultAdapter.addSection("最近一个周收藏",weekList);
		resultAdapter.addSection("近3个月收藏",threeMonthList);
		resultAdapter.addSection("3个月以前收藏", threeMonthAgoList);
	}
	
	private void showKeyboardDelayed() {
		// The task runs once after 998 ms on the timer's own thread, then cancels the timer, which
		// ends that thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) searchInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchInput, 0);
				timer.cancel();
			}
		}, 998);
	}
}

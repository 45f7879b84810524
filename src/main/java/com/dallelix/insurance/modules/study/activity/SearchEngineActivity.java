/*
 * Shows the search history as tappable labels and starts a search either from typed text or from a
 * label. Each keyboard search appends the keyword to historyLabels, saves the list to AppDataStore
 * and redraws the labels. It then opens SearchEngineResultActivity with the keyword and closes
 * this screen. historyLabels is static and is reloaded from AppDataStore by getlable on every
 * refresh, so refresh must run before the first keyboard search adds to it; initData does this.
 */
package com.dallelix.insurance.modules.study.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.AppDataStore;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.widget.FlowLayout;
import com.dallelix.insurance.widget.dialog.NoticeDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchEngineActivity extends ActivityBase implements View.OnClickListener{

	private Context context;
	private ViewGroup titleLayout;
	private Drawable titleBackground;
	private FlowLayout flowLayout;
	private LayoutInflater inflater;
	private EditText searchInput;
	private TextView cancelButton;
	private ImageView deleteButton;
	private ImageView clearButton;
	private TextView emptyHintText;
	private LinearLayout historyLayout;

	private NoticeDialog clearDialog;

	/**
	 * Static list shared by every instance and replaced by each getlable call; save and clear
	 * write it back under historyKey.
	 */
	private static List<String> historyLabels;
	private List<String> labelList = new ArrayList<String>();
	/**
	 * Storage key taken from this class's canonical name.
	 */
	private static final String historyKey = SearchEngineActivity.class.getCanonicalName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		showActionBar(false);
		context = getApplicationContext();
		initView();
		initData();
	}

	public void initView(){
		titleLayout = findViewById(R.id.search_engine_title);
		titleLayout.setPadding(0,StatusBarUtil.getStatusBarHeight(this) ,0,0);
		flowLayout = findViewById(R.id.flowlayout);
		inflater = LayoutInflater.from(context);

		cancelButton = findViewById(R.id.search_cancle);
		deleteButton = findViewById(R.id.search_del);
		clearButton = findViewById(R.id.btn_clear);
		emptyHintText = findViewById(R.id.ahistorical);
		historyLayout = findViewById(R.id.history);
		searchInput = findViewById(R.id.search_value);

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String keywordText = searchInput.getText().toString();
				if (!keywordText.equals("")){
					if (actionId == EditorInfo.IME_ACTION_SEARCH){
						historyLabels.add(keywordText);
						save();
						refresh();
						search(keywordText);
					}
				}
			
				return false;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The delete button is shown only while the input holds text. Clearing the text
				// through search_del hides the button again via this watcher.
				String keywordText = searchInput.getText().toString();
				if ("".equals(keywordText)) {
					deleteButton.setVisibility(View.GONE);
				} else {
					deleteButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		cancelButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	public void initData(){
		titleBackground = new ColorDrawable(getResources().getColor(R.color.grey));
		titleLayout.setBackground(titleBackground);
		
		refresh();
		// Confirming the dialog empties the stored history, then refresh redraws the now empty
		// label area and shows the empty hint.
		clearDialog = new NoticeDialog(SearchEngineActivity.this,R.style.dialog_normal);
		clearDialog.setOkListener(new NoticeDialog.OnOkListener() {
			@Override
			public void onOkClicked() {
				clear();
				refresh();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancle:
			finish();
			break;
		case R.id.search_del:
			searchInput.setText("");
			break;
		case R.id.btn_clear:
			clearDialog.show();
			break;
		}
	}

	/**
	* 存储标签历史
	*/
	public void save(){
		// Drops the oldest label once the list passes 32 entries. One append to a full list of 32
		// makes 33, and removing index 0 brings it back to 32.
		if(historyLabels != null && historyLabels.size() > 32)
			historyLabels.remove(0);
		AppDataStore.instance.putValue("", historyKey, historyLabels);
	}

	/**
	 * 清空标签历史
	 */
	public void clear() {
		historyLabels.clear();
		AppDataStore.instance.putValue("", historyKey, historyLabels);
	}

	/**
	 * 获取标签
	 */
	public static List<String> getlable() {
		// Unchecked cast of the stored value. A missing entry yields a new empty list, so callers
		// never get null.
		historyLabels = (List<String>) AppDataStore.instance.getValue("", historyKey);
		if (historyLabels == null)
			historyLabels = new ArrayList<String>();
		return historyLabels;
	}

	/**
	* refresh
	*/
	public void refresh()
	{
		getlable();
		flowLayout.removeAllViews();
		// With no labels, the history block is hidden and the empty hint is shown instead.
		if(historyLabels != null && historyLabels.size() > 0) {
			historyLayout.setVisibility(View.VISIBLE);
			emptyHintText.setVisibility(View.GONE);
		} else {
			historyLayout.setVisibility(View.GONE);
			emptyHintText.setVisibility(View.VISIBLE);
		}
		if(historyLabels != null) {
			// Iterates from the end, so the most recently added label is placed first.
			for (int i = historyLabels.size() - 1; i >= 0; i--) {
				final TextView label = (TextView) inflater.inflate(R.layout.history_label_gridview, flowLayout, false);
				label.setText(historyLabels.get(i));
				label.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Tapping a label closes this screen and starts a search with the label's
						// text. Unlike a typed search, it does not add to the history.
						finish();
						String labelText = label.getText().toString();
						search(labelText);
					}
				});
				flowLayout.addView(label);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen. Every key returns false without calling the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}


	public void search(String keyword) {
		// The keyword travels to the result screen under the extra key "key", and this screen
		// closes after starting it.
		Intent i = new Intent(SearchEngineActivity.this,SearchEngineResultActivity.class);
		Bundle bundle = new Bundle(); 
		bundle.putString("key",keyword); 
		i.putExtras(bundle); 
		startActivity(i);
		finish();
	}
}

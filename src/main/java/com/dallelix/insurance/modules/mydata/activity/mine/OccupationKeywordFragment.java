/*
 * Lets the user look up an occupation by typing either its name or its code, with only one input
 * active at a time, and sends the text to the result page. The radio-style rows call
 * switchSelectMode, which enables one field, disables and clears the other and swaps the check
 * icons, so at most one field holds text when search is pressed. The search button packs both
 * trimmed values into a SerializableMap under occName and occCode and starts the result activity
 * with the same extras the category fragment uses.
 */
package com.dallelix.insurance.modules.mydata.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modules.mydata.activity.OccpationQueryResultActivity;
import com.dallelix.insurance.modules.mydata.activity.OccupationQueryActivity;
import com.dallelix.insurance.util.SerializableMap;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.ClearEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 关键字查询页面
 * 第一项与第二项进行互斥
 */
public class OccupationKeywordFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	Context context;
	ClearEditText nameInput;
	ClearEditText codeInput;
	TextView searchButton;
	View rootView;
	ScrollView scrollView;
	ViewGroup nameSelectGroup;
	ViewGroup codeSelectGroup;

	Boolean nameMode = false;   //职业名称或职业代码查询，true 为名称查询模式
	OccupationQueryActivity queryActivity;
	/**
	 * Read from the host's "data_picker" extra (false if absent) and passed on to the result page.
	 */
	boolean pickerMode=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The cast requires the host to be an OccupationQueryActivity.
		queryActivity = (OccupationQueryActivity) getActivity();
		pickerMode = queryActivity.getIntent().getBooleanExtra("data_picker",false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.occ_keyword,null);
		initViews();
		return rootView;
	}

	public void initViews(){
		scrollView = rootView.findViewById(R.id.occ_scroll);
		nameInput = rootView.findViewById(R.id.etname);
		codeInput = rootView.findViewById(R.id.etcode);
		searchButton = rootView.findViewById(R.id.cs_search);
		// Each input accepts at most 10 characters.
		nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		nameInput.setEnabled(false);
		codeInput.setEnabled(false);

		searchButton.setOnClickListener(this);
		nameSelectGroup = rootView.findViewById(R.id.name_sel_group);
		codeSelectGroup = rootView.findViewById(R.id.code_sel_group);
		nameSelectGroup.setOnClickListener(this);
		codeSelectGroup.setOnClickListener(this);

		// nameMode is reset to false, so this call gets past the equality check and enables the name
		// field. Until it runs, both inputs stay disabled.
		nameMode = false;
		switchSelectMode(true);
	}

	private void switchSelectMode(Boolean fromName) {
		// Selecting the mode that is already active returns early, so the active field keeps its
		// text.
		if (nameMode == fromName) {
			return;
		}
		nameMode = fromName;
		ImageView nameCheckImage = nameSelectGroup.findViewById(R.id.name_sel_check_img);
		ImageView codeCheckImage = codeSelectGroup.findViewById(R.id.code_sel_check_img);

		if (nameMode) {
			nameInput.setEnabled(true);
			codeInput.setEnabled(false);
			// Clearing the field being disabled keeps text typed in the other mode out of the
			// search map.
			codeInput.setText("");
			nameCheckImage.setImageResource(R.mipmap.icon_me_opt_sel);
			codeCheckImage.setImageResource(R.mipmap.icon_me_opt_unsel);
		}
		else {
			nameInput.setEnabled(false);
			codeInput.setEnabled(true);
			nameInput.setText("");
			codeCheckImage.setImageResource(R.mipmap.icon_me_opt_sel);
			nameCheckImage.setImageResource(R.mipmap.icon_me_opt_unsel);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.name_sel_group:
				switchSelectMode(true);
				break;
			case R.id.code_sel_group:
				switchSelectMode(false);
				break;
			case R.id.cs_search:
				String name = nameInput.getText().toString().trim();
				String code = codeInput.getText().toString().trim();
				// Blocks only when both are empty; since switching clears the inactive field, at
				// most one value is non-empty here.
				if ("".equals(code) && "".equals(name)) {
					TextUtil.showToast(context,"职业名称或代码不能为空,请先输入");
					return;
				}

				final Map<String, String> occupationCodeMap = new HashMap<String, String>();
				// Both keys are always present: the result page gets the typed value under one key
				// and "" under the other.
				occupationCodeMap.put("occName", name);
				occupationCodeMap.put("occCode", code);
				SerializableMap serializableOcc = new SerializableMap();
				serializableOcc.setMap(occupationCodeMap);

				//将查询到的职业信息传到结果页
				Intent intent = new Intent(queryActivity,OccpationQueryResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("occuinfo",serializableOcc);
				intent.putExtra("data_picker",pickerMode);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100); // 100 为requestCode
				break;
			default:
				break;
		}
	}
}

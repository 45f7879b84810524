/*
 * Lets the user narrow an occupation down through three nested levels, each fetched on demand from
 * the mydata module's data control and picked from a CustomerSourceDialog. A tap on a level's row
 * submits a form with the parent's code and the level number as classifyType, parses the JSON list
 * reply and shows its names; the pick is stored and displayed, and picking a higher level resets
 * the levels beneath it. The per-level code lists let findCode turn a picked name back into the
 * code the next request needs, so levels must be chosen in order. Only a level-three pick builds
 * selectedOccupation, which the search row hands to the result page.
 */
package com.dallelix.insurance.modules.mydata.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.mydata.activity.OccpationQueryResultActivity;
import com.dallelix.insurance.modules.mydata.activity.OccupationQueryActivity;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.util.SerializableMap;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.dialog.CustomerSourceDialog;
import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 职业类别
 */
public class OccupationCategoryFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ScrollView scrollView;
	private TextView bigCategoryText,middleCategoryText,smallCategoryText;
	private RelativeLayout levelOneLayout,levelTwoLayout,levelThreeLayout;
	LinearLayout searchLayout;
	private View rootView;
	MyDataControl dataControl;
	Context context;

	/**
	 * Host activity, cast in onCreate, so the cast throws ClassCastException inside any other
	 * activity; it also serves as the Intent's context for the result page.
	 */
	OccupationQueryActivity queryActivity;
	/**
	 * Replaced by a new dialog on each successful load; only the latest one is referenced.
	 */
	CustomerSourceDialog dialog;
	List<OccupationInfo> level1Occupations = new ArrayList<OccupationInfo>();//保存职业查询第一级数据
	List<OccupationInfo> level2Occupations = new ArrayList<OccupationInfo>();//保存职业查询第二级数据
	List<OccupationInfo> level3Occupations = new ArrayList<OccupationInfo>();//保存职业查询第三级数据
	List<String> level1Names = new ArrayList<String>();//保存职业第一级名称
	List<String> level2Names = new ArrayList<String>();//保存职业第二级名称
	List<String> level3Names = new ArrayList<String>();//保存职业第三级名称
	String bigCategory;//职业大类
	String middleCategory;//职业中类

	/**
	 * Non-null only after a level-three pick and set back to null whenever the big or middle
	 * category changes, so the search row opens the result page only for a full, current chain.
	 */
	SerializableMap selectedOccupation;//保存选中职业的信息
	/**
	 * Read from the host's "data_picker" extra (false if absent) and forwarded unchanged to the
	 * result page.
	 */
	boolean pickerMode=false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
		context = getActivity();
		queryActivity = (OccupationQueryActivity) getActivity();
		pickerMode = queryActivity.getIntent().getBooleanExtra("data_picker",false);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.occ_category,null);
		context = getActivity();
		initViews();
		// The scroll reset is queued rather than done at once; see scrollToTop.
		scrollToTop();
		return rootView;
	}

	public void initViews(){
		scrollView = rootView.findViewById(R.id.occ_scroll);
		bigCategoryText = rootView.findViewById(R.id.tv_occ_big);
		middleCategoryText = rootView.findViewById(R.id.tv_occ_middle);
		smallCategoryText = rootView.findViewById(R.id.tv_occ_small);

		levelOneLayout = rootView.findViewById(R.id.rel_level1);
		levelTwoLayout = rootView.findViewById(R.id.rel_level2);
		levelThreeLayout = rootView.findViewById(R.id.rel_level3);
		searchLayout = rootView.findViewById(R.id.occ_category_search);

		levelOneLayout.setOnClickListener(this);
		levelTwoLayout.setOnClickListener(this);
		levelThreeLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.rel_level1:

				//加载职业查询第一级
				Map<String,String> params = new HashMap<>();
				params.put("parentCode","");//一级父节点为空
				// classifyType carries the level number: 1 to 3 for these list requests, and 4 in
				// the map built from a level-three pick.
				params.put("classifyType","1");
				loadLevelOne(params);
				break;
			case R.id.rel_level2:
				// Level two needs a big category; the empty check also catches the reset to ""
				// made when level one is picked again.
				if(bigCategory == null || "".equals(bigCategory)){
					TextUtil.showToast(context,"请选择职业大类");
					return;
				}
				// findCode returns "" if the name is not in the last loaded level-one list.
				Map<String,String> params1 = new HashMap<>();
				params1.put("parentCode",findCode(bigCategory,1));//获取一级数据的code
				params1.put("classifyType","2");
				loadLevelTwo(params1);
				break;
			case R.id.rel_level3:
				// middleCategory is reset to "" on every new level-one pick, so a new big category
				// forces a new middle pick before level three opens.
				if(middleCategory == null || "".equals(middleCategory)){
					TextUtil.showToast(context,"请选择职业中类");
					return;
				}
				Map<String,String> params2 = new HashMap<>();
				params2.put("parentCode",findCode(middleCategory,2));//获取二级数据的code
				params2.put("classifyType","3");
				loadLevelThree(params2);
				break;
			case R.id.occ_category_search:
				if(selectedOccupation != null){
					//将查询到的职业信息传到结果页
					Intent intent = new Intent(queryActivity,OccpationQueryResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("occuinfo",selectedOccupation);
					intent.putExtra("data_picker",pickerMode);
					intent.putExtras(bundle);
					startActivityForResult(intent, 100); // 100 为requestCode
				}else{
					// With no selection, the toast names the highest level still missing: with big
					// chosen but middle reset to "", it asks for the middle category.
					if(bigCategory == null || "".equals(bigCategory)){
						TextUtil.showToast(context,"请选择职业大类");
					}else if(middleCategory == null || "".equals(middleCategory)){
						TextUtil.showToast(context,"请选择职业中类");
					}else {
						TextUtil.showToast(context,"请选择职业小类");
					}

				}
				break;
		}
	}

	public void loadLevelOne(Map<String,String> params){
		//获取职业一级条目数据
		dataControl.submitForm(params, new ModuleLifecycle.ModuleResultCallback() {
			@Override
			public void onResult(int rc, String msg, Object response, Object handleExtra) {
				// Only rc 0 is handled; any other code leaves lists, labels and selection as they
				// were and shows no dialog.
				switch (rc) {
					case 0:
						if(level1Occupations!=null){
							level1Occupations.clear();
						}
						if(level1Names != null){
							// The names list is the same object on every load, so it is emptied
							// here before this reply's names are appended.
							level1Names.clear();
						}

						Type listType = new TypeToken<List<OccupationInfo>>(){}.getType();
						// Replaces the code list with this reply's items; findCode(...,1) later
						// reads from it, so it matches the names just shown.
						level1Occupations = GsonUtils.fromJsonList((String)response,listType);
						for (int i=0;i<level1Occupations.size();i++) {
							level1Names.add(level1Occupations.get(i).getName());
						}

						//弹出条目框
						dialog = new CustomerSourceDialog();
						dialog.setCallback(new CustomerSourceDialog.OnSourceSelectedListener() {
							@Override
							public void onSourceSelected(String title) {
								if (title != null) {
									bigCategory = title;

									// Only the label is cut to 12 characters: a 15-character title
									// shows its first 12, while bigCategory keeps the full text
									// that findCode compares with names.
									if(title.length()>12){
										bigCategoryText.setText(title.substring(0,12)+"");
									}else {
										bigCategoryText.setText(title+"");
									}
									// A new big category invalidates the lower levels: middle is
									// reset to "" (which blocks level three) and any small-level
									// selection is dropped.
									middleCategory = "";
									middleCategoryText.setText("请选择职业中类");
									//我选中的filed要将小类清空，重新选择
									if (selectedOccupation != null) {
										selectedOccupation = null;
									}
									smallCategoryText.setText("请选择职业小类");

								}
							}
						});

						dialog.show(getFragmentManager(),"");
						dialog.setData(level1Names,"请选择职业大类");

						break;
					default:
						break;
				}
			}

			@Override
			public boolean isCancelled() {
				// Reports the fragment's destroyed flag as this callback's cancelled state.
				return isDestroyedFlag();
			}
		});
	}

	public void loadLevelTwo(Map<String,String> params){
		//获取职业二级条目数据
		dataControl.submitForm(params, new ModuleLifecycle.ModuleResultCallback() {
			@Override
			public void onResult(int rc, String msg, Object response, Object handleExtra) {
				// Same flow as loadLevelOne, using the level-two lists.
				switch (rc) {
					case 0:
						if(level2Occupations!=null){
							level2Occupations.clear();
						}

						if(level2Names !=null){
							level2Names.clear();
						}

						Type listType = new TypeToken<List<OccupationInfo>>(){}.getType();
						level2Occupations = GsonUtils.fromJsonList((String)response,listType);
						for (int i=0;i<level2Occupations.size();i++) {
							level2Names.add(level2Occupations.get(i).getName());
						}

						//弹出条目框
						dialog = new CustomerSourceDialog();
						dialog.setCallback(new CustomerSourceDialog.OnSourceSelectedListener() {
							@Override
							public void onSourceSelected(String title) {
								if (title != null) {
									// Changing the middle category keeps the big one but drops any
									// small-level selection, since that came from the old
									// level-three list.
									middleCategory = title;
									if(title.length()>12){
										middleCategoryText.setText(title.substring(0,12)+"");
									}else {
										middleCategoryText.setText(title+"");
									}
									//我选中的filed要将小类清空，重新选择
									if (selectedOccupation != null) {
										selectedOccupation = null;
									}

									smallCategoryText.setText("请选择职业小类");

								}
							}
						});

						dialog.show(getFragmentManager(),"");
						dialog.setData(level2Names,"请选择职业中类");

						break;
					default:
						break;
				}
			}

			@Override
			public boolean isCancelled() {
				return isDestroyedFlag();
			}
		});
	}

	public void loadLevelThree(Map<String,String> params){
		//获取职业三级条目数据
		dataControl.submitForm(params, new ModuleLifecycle.ModuleResultCallback() {
			@Override
			public void onResult(int rc, String msg, Object response, Object handleExtra) {
				// Same flow as loadLevelOne, using the level-three lists.
				switch (rc) {
					case 0:
						if(level3Occupations!=null){
							level3Occupations.clear();
						}

						if(level3Names !=null){
							level3Names.clear();
						}

						Type listType = new TypeToken<List<OccupationInfo>>(){}.getType();
						level3Occupations = GsonUtils.fromJsonList((String)response,listType);
						for (int i=0;i<level3Occupations.size();i++) {
							level3Names.add(level3Occupations.get(i).getName());
						}

						//弹出条目框
						dialog = new CustomerSourceDialog();
						dialog.setCallback(new CustomerSourceDialog.OnSourceSelectedListener() {
							@Override
							public void onSourceSelected(String title) {
								if (title != null) {
									//得到选中的职业的code
									final Map<String, String> occupationCodeMap = new HashMap<String, String>();
									// The stored map holds the small category's own code as
									// parentCode, with classifyType "4", for the result page.
									occupationCodeMap.put("parentCode", findCode(title,3));
									occupationCodeMap.put("classifyType", "4");

									//将查询到的职业信息保存
									if (selectedOccupation == null) {
										// An existing SerializableMap is reused; setMap swaps in
										// the new map, so a repeated pick replaces the previous
										// one.
										selectedOccupation = new SerializableMap();
									}
									selectedOccupation.setMap(occupationCodeMap);

									if(title.length()>12){
										smallCategoryText.setText(title.substring(0,12)+"");
									}else {
										smallCategoryText.setText(title+"");
									}
								}
							}
						});

						dialog.show(getFragmentManager(),"");
						dialog.setData(level3Names,"请选择职业小类");

						break;
					default:
						break;
				}
			}

			@Override
			public boolean isCancelled() {
				return isDestroyedFlag();
			}
		});
	}

	/**
	 * Maps a displayed name back to its code by scanning the list for the given level. There is no
	 * early exit, so with duplicate names the last match wins; an unknown name or a level outside
	 * 1 to 3 yields "". Example: "A" at level 2 with items [A→01, B→02] returns "01".
	 */
	public String findCode(String str,int level){
		String code = "";

		switch (level){
			case 1:
				for(int i=0;i<level1Occupations.size();i++){
					if(str.equals(level1Occupations.get(i).getName())){
						code = level1Occupations.get(i).getCode();
					}
				}
				break;
			case 2:
				for(int i=0;i<level2Occupations.size();i++){
					if(str.equals(level2Occupations.get(i).getName())){
						code = level2Occupations.get(i).getCode();
					}
				}
				break;
			case 3:
				for(int i=0;i<level3Occupations.size();i++){
					if(str.equals(level3Occupations.get(i).getName())){
						code = level3Occupations.get(i).getCode();
					}
				}
				break;
		}

		return code;
	}
	/**
	 * post queues the scroll on the view's message queue, so it runs after the current pass
	 * instead of during onCreateView.
	 */
	public void scrollToTop() {
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0,0);
			}
		});
	}

}

/*
 * Shows the app name and version on a screen with a back button, and opens the version history
 * when the version text is tapped. onCreate sets up the action bar, then initView finds the two
 * text views before init fills them, so that order matters. In dev builds, tapping the service
 * address row opens an InputFragment editor whose result is saved to PreferenceStore under
 * "default_service_address". A similar editor stores and opens a test web page URL. Both editors
 * share the inputFragment field: it is put on the back stack when opened and removed by the result
 * listener.
 */
package com.dallelix.insurance.modules.appmain.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.modules.usercenter.activity.VersionHistoryActivity;
import com.dallelix.insurance.util.WebPageOpener;
import com.dallelix.insurance.widget.fragment.InputFragment;
import com.minofen.appbasemodule.storage.prefs.PreferenceStore;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.utils.StringUtils;

/**
 * 版本测试使用的activity
 */
public class VersionActivity extends ActivityBase {
	/**
	 * Left panel holding a single back item at position 0, built in setActionBarPanel.
	 */
	ActionBarPanel.PanelAdapter actionBarPanel;
	/**
	 * The editor opened most recently by editTestWebViewUrl or editServiceAddress; set to null
	 * once a non-empty result has removed it.
	 */
	InputFragment inputFragment;
	/**
	 * The same object as this; the back item's listener uses it to finish the screen.
	 */
	Activity activity;
	/**
	 * APP基础版本号
	 */
	String baseVersion;
	
	private TextView appNameView;
	private TextView versionView;
	AppMainService appMainControl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMainControl = (AppMainService)HQAppManager.getModuleDataControl("appmain");
		setContentView(R.layout.activity_version);
		activity = this;
		showActionBar(true);
		setActionBarTitle("版本信息");
		setActionBarPanel();
		// initView must run before init, because init writes into the views that initView finds.
		initView();
		init();
		if(!"prd".equals("prd")){
			View testWebView = findViewById(R.id.weview_test);
			testWebView.setVisibility(View.VISIBLE);
			testWebView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editTestWebViewUrl();
				}
			});
		}
		// Only dev builds make the service address row editable; in other builds tapping it does
		// nothing.
		if(AppConfig.isDevBuild()) {
			findViewById(R.id.service_address).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editServiceAddress();
				}
			});
		}
	}

	/**
	 * Prefills the editor with the saved "tes_webview" URL, or, if none is saved, with the bundled
	 * asset page plus the lowercased environment as the env parameter.
	 */
	private void editTestWebViewUrl(){
		inputFragment = new InputFragment();
		Bundle bundle = new Bundle();
		bundle.putString("original_text",  PreferenceStore.getString("tes_webview", "file:///android_asset/hqlife-webapp/hqlife-webapp.html?env="+AppConfig.getEnvironment().toLowerCase()));
		bundle.putString("key_type", "WEBVIEW_TEST_FRAGMENT");

		inputFragment.setup(R.id.weview_test,bundle, new BaseFragment.OnResultListener() {
			@Override
			public void onResult(final int id, final Bundle data) {
				// trim() makes whitespace-only input count as empty, which leaves the editor open
				// and saves nothing.
				String result = data.getString("result_value").trim();

				if (id == R.id.weview_test) {
					ZALog.d("set webview test url = " + result);
					if (!StringUtils.isEmpty(result)) {
						PreferenceStore.putString("tes_webview", result);
						// A non-empty URL is both stored for next time and opened at once.
						WebPageOpener.Companion.open(VersionActivity.this, result);

						//退出编辑框
						FragmentTransaction t = getSupportFragmentManager().beginTransaction();
						t.remove(inputFragment);
						t.commit();
						backUpActionBarPanel();
						inputFragment = null;
					}
				}		
			}
		});
		// The editor goes on the back stack, so the back key also dismisses it without saving
		// anything.
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.add(R.id.activity_base, inputFragment);
		t.addToBackStack("");
		t.commit();
	}

	/**
	 * Follows the same flow as editTestWebViewUrl, prefilled with the current base URL; a
	 * non-empty result is stored under "default_service_address" and the editor closes.
	 */
	private void editServiceAddress(){
		inputFragment = new InputFragment();
		Bundle bundle = new Bundle();
		bundle.putString("original_text",  AppConfig.getBaseUrl());
		bundle.putString("key_type", "SERVICE_ADDRESS_FRAGMENT");

		inputFragment.setup(R.id.service_address,bundle, new BaseFragment.OnResultListener() {
			@Override
			public void onResult(final int id, final Bundle data) {
				String result = data.getString("result_value").trim();

				if (id == R.id.service_address) {
					ZALog.d("set service address url = " + result);
					if (!StringUtils.isEmpty(result)) {
						if(Uri.parse(result) != null){
							PreferenceStore.putString("default_service_address", result);
						}

						//退出编辑框
						FragmentTransaction t = getSupportFragmentManager().beginTransaction();
						t.remove(inputFragment);
						t.commit();
						inputFragment = null;

					}
				}
			}
		});
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.add(R.id.activity_base, inputFragment);
		t.addToBackStack("");
		t.commit();
}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Builds the left panel with one back item. Tapping position 0 finishes the activity; any
	 * other position does nothing.
	 */
	public void setActionBarPanel() {
		actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable drawableLeft = getResources().getDrawable(R.mipmap.icon_back);
        actionBarPanel.addItem(drawableLeft, "返回");
		actionBarPanel.setItemVisible(0, true);
		setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {

			@Override
			public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter adapter,
					View view, int position) {
				if (panelType == ActionBarPanel.PanelType.LEFT) {
					switch (position) {
					case 0:
						activity.finish();
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
	public void initView() {
		appNameView = findViewById(R.id.my_app_name);
		versionView = findViewById(R.id.my_app_version);
		// Tapping the version text opens VersionHistoryActivity.
		versionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VersionActivity.this,
						VersionHistoryActivity.class);
				startActivity(intent);
			}
		});
	}
	
	public void init() {
		baseVersion = StringUtils.getVersionName(getApplicationContext());
		appNameView.setText(getResources().getString(R.string.app_name));
		versionView.setText(buildVersionText());
	}

	/**
	 * Dev builds append the uppercased environment, so version "2.1.0" in environment "uat" shows
	 * "2.1.0.UAT". Other builds show the version name alone.
	 */
	private String buildVersionText(){
		if(AppConfig.isDevBuild()){
			return baseVersion + "." + AppConfig.getEnvironment().toUpperCase();
		}
		return baseVersion;
	}
}

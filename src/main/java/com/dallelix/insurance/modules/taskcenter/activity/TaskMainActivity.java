/*
 * Hosts the task center web page in a WebViewFragment and exposes a JavaScript bridge that lets
 * the page drive native actions. onCreate builds the page URL when the intent has none, then adds
 * the fragment with the bridge attached. From the page, the bridge can open a task's entry page,
 * open the treasure-box prompt, or change a mission award and jump straight to the award prompt.
 * needsRefresh makes every resume after the first reload the page, so progress made in other
 * screens appears on return.
 */
package com.dallelix.insurance.modules.taskcenter.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.webkit.JavascriptInterface;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.activity.home.WebViewFragment;
import com.dallelix.insurance.modules.taskcenter.data.TaskDataControl;
import com.dallelix.insurance.modules.taskcenter.jsonbean.TaskItemData;
import com.dallelix.insurance.modules.taskcenter.jsonbean.TaskMissionChangeItemData;
import com.dallelix.insurance.modules.usercenter.data.UserCenterService;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.webview.ZAJSTaskCenterInterface_native;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

/**
 * 任务中心网页界面
 */
public class TaskMainActivity extends ActivityBase
{
	private static final String tag = "TaskMainActivity";
	private WebViewFragment webFragment;
	private UserCenterService userControl;
	private TaskDataControl taskControl;

	/**
	 * False until the first onResume, which sets it true, so only later resumes reload.
	 */
	private boolean needsRefresh;

	@Override
	protected boolean shouldQueryTask()
	{
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ZALog.i(tag, "onCreate:" + this);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		userControl = (UserCenterService)HQAppManager.getModuleDataControl("usercenter");
		taskControl = (TaskDataControl)HQAppManager.getModuleDataControl("taskcenter");
		try {
			// Build.VERSION.SDK is a string; API 11 and up get hardware acceleration, and any
			// parse failure is ignored.
			if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 11) {
				getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
		}

		// initParamsData
		String url = getIntent().getStringExtra("url");
		String code = getIntent().getStringExtra("code");
		// With no "url" extra, the default URL is built from the task center base address. For
		// example, environment "PRD" and code "C1" append "&env=prd&code=C1". The parts are joined
		// with "&" only, never "?".
		if (StringUtils.isEmpty(url)) {
			StringBuilder builder = new StringBuilder(AppConfig.getTaskCenterUrl());
			builder.append("&").append("env="+AppConfig.getEnvironment().toLowerCase());

			if (!StringUtils.isEmpty(code)) {
				builder.append("&").append("code="+code);
			}

			final Intent intent = getIntent();
			// Writes the built address back into this activity's intent, so later readers of the
			// "url" extra see it.
			intent.putExtra("url", builder.toString());
		}
		// addWebFragment
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction tran = supportFragmentManager.beginTransaction();
		webFragment = new WebViewFragment();
		// The bridge is registered before the fragment is added and committed.
		webFragment.addJsInterface(jsBridge, jsBridge.getName());
		tran.add(R.id.activity_base, webFragment);
		tran.commit();

		needsRefresh = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Skipped on the first resume; each later resume reloads the page after a 500 ms delay
		// posted to handler.
		if (needsRefresh) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					webFragment.reloadPageData();
				}
			}, 500L);
		}
		needsRefresh = true;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		ZALog.i(tag, "onNewInent:" + this);
		// Passes a new intent to the page once the fragment exists.
		if (webFragment != null) {
			webFragment.handleIntent(intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		ZALog.i(tag, "onConfigurationChanged");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ZALog.i(tag, "onDestroy");
	}

	/******************************************************************************************/
	/**      以下为NativeBridge                                                                 **/
	/******************************************************************************************/
	ZAJSTaskCenterInterface_native jsBridge = new ZAJSTaskCenterInterface_native() {
		@JavascriptInterface
		@Override
		public void invokeCallback(String json)
		{
			ZALog.d("webview","invokeCallback, json = "+json);

		}

		@JavascriptInterface
		@Override
		public void gotoTaskEntry(String json)
		{
			ZALog.d("webview","gotoTaskEntry, json = "+json);

			// The JSON is parsed as a TaskItemData, whose entrySchema is both the route target and
			// the "pageid" extra.
			TaskItemData item = GsonUtils.gson.fromJson(json,TaskItemData.class);
			Bundle bundle = new Bundle();
			bundle.putString("pageid",item.entrySchema);
			HQAppManager.instance.routeModulePage(TaskMainActivity.this,item.entrySchema,bundle,null);
			// Marks the page for reload when the user comes back from the routed page.
			needsRefresh = true;
		}

		@JavascriptInterface
		@Override
		public void takeTaskAward(String json)
		{
			ZALog.d("webview","takeTaskAward, json = "+json);

			TaskItemData item = GsonUtils.gson.fromJson(json,TaskItemData.class);
			// Opens TaskCenterPromptActivity in treasure-box mode for the parsed task; setPackage
			// keeps the intent inside this app.
			Intent intent = new Intent("com.dallelix.insurance.taskcenter.treasurebox");
			intent.setPackage(getPackageName());
			intent.putExtra("data",item);
			startActivity(intent);
			needsRefresh = true;
		}

		@JavascriptInterface
		@Override
		public void changeMissionAward(String jsonobj) {
			ZALog.d("webview","changeMissionAward, json = "+jsonobj);

			TaskMissionChangeItemData item = GsonUtils.gson.fromJson(jsonobj,TaskMissionChangeItemData.class);
			// A nonzero result shows the server message; zero skips the treasure box and opens the
			// award prompt directly.
			taskControl.changeMissionAward(item, new ModuleResultCallback() {
				@Override
				public void onResult(int resultCode, String msg, Object data, Object extras) {
					if (resultCode != 0) {
						showToastMessage(msg);
					} else {
						//直接跳至任务完成领奖弹窗
						TaskMissionChangeItemData item = (TaskMissionChangeItemData)extras;
						Intent intent = new Intent("com.dallelix.insurance.taskcenter.takeaward");
						intent.setPackage(getPackageName());
						TaskItemData taskItem = new TaskItemData();
						taskItem.finishAwardType = item.awardsType;
						// A numeric award such as 20 becomes the string "20" for display.
						taskItem.finishAward = item.awards+"";
						taskItem.code = "GREAT";
						intent.putExtra("data",taskItem);
						startActivity(intent);
					}
				}

				@Override
				public boolean isCancelled() {
					// The result is treated as cancelled once this activity is destroyed.
					return isActivityDestroyed();
				}
			});
        }
	};
}

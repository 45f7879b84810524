/*
 * Shows a dimmed full-screen task prompt in one of two modes, chosen by the intent action, for the
 * task item passed in the "data" extra. In award mode it shows the finished task's reward and
 * offers closing or returning to the task list. In treasure-box mode, tapping the box asks
 * TaskDataControl to draw the award. Success relaunches this activity in award mode and closes the
 * box; failure shows the error and closes. The back key is ignored while the box is shown.
 */
package com.dallelix.insurance.modules.taskcenter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.taskcenter.data.TaskDataControl;
import com.dallelix.insurance.modules.taskcenter.jsonbean.TaskItemData;

public class TaskCenterPromptActivity extends ActivityBase {
    boolean treasureBoxMode = false;
    TaskDataControl taskControl;
    private TaskItemData taskItem;

    @Override
    protected boolean shouldQueryTask() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        showActionBar(false);

        String action = getIntent().getAction();
        // Read before either init method runs, because both read fields of taskItem.
        taskItem = (TaskItemData)getIntent().getSerializableExtra("data");
        if (action.equals("com.dallelix.insurance.taskcenter.takeaward")) {
            setContentView(R.layout.activity_taskcenter_prompt_taskaward);
            initTakeAwardView();
        } else if (action.equals("com.dallelix.insurance.taskcenter.treasurebox")){
            // Marks the box mode so onBackPressed can ignore the back key.
            treasureBoxMode = true;
            setContentView(R.layout.activity_taskcenter_prompt_treasurebox);
            initTreasureBoxView();
        }

        ColorDrawable drawable = new ColorDrawable(Color.BLACK);
        // Alpha 220 of 255 gives a mostly opaque black backdrop behind the prompt.
        drawable.setAlpha(220);
        setContentBackgroundDrawable(drawable);
        // Assigned after initTreasureBoxView, which is fine because taskControl is only read
        // inside the box's click listener.
        taskControl = (TaskDataControl)HQAppManager.getModuleDataControl("taskcenter");

    }

    /**
     * 打开领奖弹窗并关闭当前页面。
     */
    private void openTakeAward(){
        // Relaunches this same activity with the award action and the same item, then finishes, so
        // the award prompt replaces the treasure box.
        Intent intent = new Intent("com.dallelix.insurance.taskcenter.takeaward");
        intent.setPackage(getPackageName());
        intent.putExtra("data",taskItem);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // In treasure-box mode back does nothing; the prompt closes only after the tap's draw
        // result arrives.
        if (!treasureBoxMode) {
            super.onBackPressed();
        }
    }

    private void initTakeAwardView() {
        // For example, finishAward "5" and finishAwardType "points" give "5 points", which is
        // shown in orange after the reward label.
        String finishAwardValue = taskItem.finishAward+" "+taskItem.finishAwardType;
        ((TextView)findViewById(R.id.taskaward_hqcoin)).setText(Html.fromHtml("<a/>"+"奖励 <font color=\"#fa9b28\">"+finishAwardValue+"</font></a>"));
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.see_more_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), TaskMainActivity.class);
                // parentCode becomes the "code" extra, which TaskMainActivity appends to the task
                // center URL as "code=".
                intent.putExtra("code",taskItem.parentCode);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initTreasureBoxView() {
        findViewById(R.id.treasurebox_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog stays up until onResult, whichever result arrives.
                showProgressDialog(true);
                taskControl.drawMissionAward(taskItem.code, new ModuleResultCallback() {
                    @Override
                    public void onResult(int resultCode, String msg, Object data, Object extras) {
                        showProgressDialog(false);

                        // A zero result code means the award was drawn.
                        if(resultCode == 0) {
                            openTakeAward();
                        }else {
                            showToastMessage(msg);
                            finish();
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        // Reports the request as cancelled once this activity is destroyed.
                        return isActivityDestroyed();
                    }
                });
            }
        });

        TextView textView = findViewById(R.id.treasurebox_finish_taskname);
        // The task name fills the placeholder in the task_finish_prompt format string.
        textView.setText(String.format(getString(R.string.task_finish_prompt),taskItem.name));
    }
}

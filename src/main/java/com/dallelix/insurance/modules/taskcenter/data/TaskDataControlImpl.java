/*
 * Implements the task center data control by building one mission request object per call and
 * passing it with the caller's callback to executeAsync from BaseNetworkModule. openTaskCenter
 * hands off to the TaskCenterRouter given at construction. openTreasureBox launches the
 * treasure-box prompt directly without a request. No state is kept between calls apart from the
 * router.
 */
package com.dallelix.insurance.modules.taskcenter.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.BaseNetworkModule;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.taskcenter.TaskCenterRouter;
import com.dallelix.insurance.modules.taskcenter.jsonbean.TaskItemData;
import com.dallelix.insurance.modules.taskcenter.jsonbean.TaskMissionChangeItemData;
import com.dallelix.insurance.modules.taskcenter.mission.MissionChange;
import com.dallelix.insurance.modules.taskcenter.mission.MissionDrawAward;
import com.dallelix.insurance.modules.taskcenter.mission.MissionInvoke;
import com.dallelix.insurance.modules.taskcenter.mission.MissionQuery;
import com.dallelix.insurance.modules.taskcenter.mission.MissionState;
import com.dallelix.insurance.modules.taskcenter.mission.ShareInfo;
import com.minofen.appbasemodule.utils.ZALog;

public class TaskDataControlImpl extends BaseNetworkModule implements TaskDataControl {
    /**
     * Used only by openTaskCenter.
     */
    private TaskCenterRouter handler;

    public TaskDataControlImpl(TaskCenterRouter handler){
        this.handler = handler;
    }

    @Override
    public void drawMissionAward(String taskid, ModuleResultCallback callback) {
        MissionDrawAward drawAward = new MissionDrawAward();
        // The task code given by the caller becomes the mission code sent with the draw request.
        drawAward.missionCode = taskid;
        executeAsync(drawAward, callback);
    }

    @Override
    public void requestTaskProgress(String code, ModuleResultCallback callback) {
        MissionInvoke invoke = new MissionInvoke();
        invoke.missionCode = code;
        executeAsync(invoke, callback);
    }

    @Override
    public void openTaskCenter(Activity fromActivity, Bundle requstParams) {
        handler.advance(fromActivity, requstParams);
    }

    @Override
    public void openTreasureBox(Activity fromActivity, TaskItemData taskItem) {
        // Uses the same action and "data" extra as the web bridge, so TaskCenterPromptActivity
        // opens in treasure-box mode; setPackage keeps resolution inside this app.
        Intent intent = new Intent("com.dallelix.insurance.taskcenter.treasurebox");
        intent.setPackage(fromActivity.getPackageName());
        intent.putExtra("data",taskItem);
        fromActivity.startActivity(intent);
    }

    @Override
    public void uploadShareTaskInfo(String shareType) {
        ZALog.d("task","uploadShareTaskInfo = "+shareType);
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.type = shareType;
        // A null callback sends the share report without delivering any result.
        executeAsync(shareInfo, null);
    }

    @Override
    public void requestNewTasks(ModuleResultCallback callback) {
        MissionQuery query = new MissionQuery();
        // New-task queries always use the fixed category "BEGINNING" and task code "NEW".
        query.categoryCode = "BEGINNING";
        query.taskCode = "NEW";
        executeAsync(query, callback);
    }

    @Override
    public void queryTaskState(ModuleResultCallback callback) {
        ZALog.d("task","query task state-----");
        MissionState state = new MissionState();
        executeAsync(state, callback);
    }

    @Override
    public void changeMissionAward(TaskMissionChangeItemData changeItemData, ModuleResultCallback callback) {
        MissionChange change = new MissionChange();
        // The level is sent as a string, so level 3 becomes "3"; the full item is attached as
        // well.
        change.level = changeItemData.level+"";
        change.setChangeItem(changeItemData);
        executeAsync(change, callback);
    }
}

/*
 * Declares the task center operations that other modules reach through HQAppManager's "taskcenter"
 * data control. Some methods open screens; the others send task requests and report back through a
 * ModuleResultCallback.
 */
package com.dallelix.insurance.modules.taskcenter.data;

import android.app.Activity;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.taskcenter.jsonbean.TaskItemData;
import com.dallelix.insurance.modules.taskcenter.jsonbean.TaskMissionChangeItemData;

public interface TaskDataControl {

    void openTaskCenter(Activity activity, Bundle requestParams);

    void openTreasureBox(Activity activity, TaskItemData taskItem);

    void drawMissionAward(String taskid, ModuleResultCallback callback);

    void requestTaskProgress(String code, ModuleResultCallback callback);

    /**
     * Unlike the other requests, this one has no callback parameter, so its caller receives no
     * result.
     */
    void uploadShareTaskInfo(String code);

    void requestNewTasks(ModuleResultCallback callback);

    void queryTaskState(ModuleResultCallback callback);

    void changeMissionAward(TaskMissionChangeItemData changeItemData, ModuleResultCallback callback);
}

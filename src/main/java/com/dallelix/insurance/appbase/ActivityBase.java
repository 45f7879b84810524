/*
 * Base activity that, on creation and on each new intent, reads a "pagebundle" extra and passes
 * its "pageid" to handlePageEvent. On every resume it asks the task-center data control for
 * pending tasks and opens a treasure box for the first one returned. The task-center control is
 * fetched from HQAppManager in onCreate, so queryTask and the overlay's click handler rely on
 * onCreate having run. Subclasses override handlePageEvent to act on routed pages and
 * shouldQueryTask to turn off the resume query. They can call showOverlayDrawable and
 * hideOverlayDrawable to cover the root view with a tappable full-screen image that opens the task
 * center.
 */
package com.dallelix.insurance.appbase;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.taskcenter.jsonbean.TaskItemData;
import com.minofen.appbasemodule.ui.ModuleActivityBase;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.List;

public class ActivityBase extends ModuleActivityBase {

    /**
     * Task-center extension, cast from HQAppManager's generic module lookup and set once in
     * onCreate.
     */
    com.dallelix.insurance.modules.taskcenter.data.TaskDataControl taskCenterData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZALog.d("task", "activity base = " + this);
        // The lookup goes by the task-center module id, so that module must be in HQAppManager's
        // registered array.
        taskCenterData = (com.dallelix.insurance.modules.taskcenter.data.TaskDataControl) HQAppManager.getModuleDataControl(HQAppManager.MODULE_ID_TASKCENTER);

        handleIntentPageBundle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZALog.d("task", "onresume this = " + this);
        // Runs on each resume, so tasks are queried again whenever the activity comes back to the
        // foreground, not only at creation.
        queryTask();
    }

    public void queryTask() {
        if (!shouldQueryTask()) {
            return;
        }
        taskCenterData.queryTaskState(new ModuleResultCallback() {
            @Override
            public void onResult(int code, String message, Object rtv, Object tag) {
                // Only code 0 with a non-null result is acted on. The result is cast unchecked to
                // a TaskItemData list, and only its first item opens a treasure box, so an empty
                // list does nothing.
                if (code == 0) {
                    if (rtv != null) {
                        List<TaskItemData> list = (List<TaskItemData>) rtv;
                        ZALog.d("task", "list size = " + list.size());
                        if (list.size() > 0) {
                            taskCenterData.openTreasureBox(ActivityBase.this, list.get(0));
                        }
                    }
                }
            }

            @Override
            public boolean isCancelled() {
                // Reports the callback as cancelled once this activity is destroyed.
                return isActivityDestroyed();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A delivered intent goes through the same page-bundle handling as creation.
        handleIntentPageBundle();
    }

    /**
     * Full-screen overlay placed inside R.id.activity_root_view. It is null whenever no overlay is
     * shown, which is how showOverlayDrawable knows whether to build one.
     */
    private View overlayView;

    protected void showOverlayDrawable(Bundle data) {
        if (data == null) {
            return;
        }

        // -1 marks a missing "overridedrawable" resource id, so a bundle without that key shows no
        // overlay.
        int drawableResId = data.getInt("overridedrawable", -1);
        if (drawableResId == -1) {
            return;
        }
        Drawable drawable = getResources().getDrawable(drawableResId);

        // An overlay that already exists only has its background swapped, so repeated calls don't
        // stack views.
        if (overlayView == null) {
            overlayView = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            overlayView.setLayoutParams(params);

            ViewGroup parent = findViewById(R.id.activity_root_view);
            parent.addView(overlayView);
            // A tap removes the overlay first and then opens the task center with a null argument,
            // if the control was found.
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideOverlayDrawable();
                    if (taskCenterData != null) {
                        taskCenterData.openTaskCenter(ActivityBase.this,null);
                    }
                }
            });
        }

        overlayView.setBackground(drawable);
    }

    protected void hideOverlayDrawable() {
        if (overlayView != null) {
            ViewGroup parent = findViewById(R.id.activity_root_view);
            parent.removeView(overlayView);
            // Clearing the field lets the next showOverlayDrawable build and attach a fresh view.
            overlayView = null;
        }
    }

    // Handles the page bundle carried by the launching intent once the view is ready.
    private void handleIntentPageBundle() {
        // Posting defers reading the intent until the runnable runs, instead of doing it inside
        // onCreate or onNewIntent themselves.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                Bundle bundle = intent.getBundleExtra("pagebundle");
                if (bundle != null) {
                    String pageId = bundle.getString("pageid");
                    // A missing or empty "pageid" produces no page event.
                    if (!StringUtils.isEmpty(pageId)) {
                        handlePageEvent(pageId, bundle);
                    }
                }
            }
        });
    }

    protected void handlePageEvent(String pageId, Bundle data) {
        // The default only logs; subclasses override it to act on the page id and its bundle.
        ZALog.d("task", "handle task page event, page = " + pageId);
    }

    // Whether pending tasks are queried when the activity resumes.
    protected boolean shouldQueryTask() {
        return true;
    }

}

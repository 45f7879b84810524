/*
 * A base Fragment that sends action bar, title, progress dialog and toast requests to the hosting
 * ModuleActivityBase. onAttach casts the host and clears activityCreated, and onActivityCreated
 * sets it again. Most action bar setters forward to the activity only while that flag is set, so
 * calls made earlier are not applied. A caller configures a fragment through setup, and
 * notifyResult later hands resultData back to the listener along with the same request code.
 * onStart and onStop register the fragment with the host as its last shown fragment and then clear
 * it.
 */
package com.minofen.appbasemodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minofen.appbasemodule.ui.widget.MessageToast;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.utils.StringUtils;

public class ModuleFragment extends Fragment implements KeyEvent.Callback,
        ModuleActivityBase.ActivityResultListener {
    /**
     * Assigned in onAttach by casting the host activity, so a host that is not a
     * ModuleActivityBase makes that cast throw ClassCastException.
     */
    protected ModuleActivityBase moduleActivity;
    Bundle args;
    /**
     * The value -1 means no layout was given, and onCreateView then falls back to the Fragment
     * default.
     */
    protected int layoutResId = -1;
    boolean actionBarVisible = true;
    /**
     * progressShowing keeps the last requested state even when no dialog could actually be shown.
     */
    boolean progressShowing = false, progressCancelable = false;
    int requestCode;
    OnResultListener resultListener;

    // Number of instances created so far; used as the fragment tag.
    static int fragmentCount;
    private int fragmentIndex;

    int pendingIndex = -1;
    /**
     * Subclasses fill this through getResultData, and notifyResult passes this same instance each
     * time, so it is never null.
     */
    Bundle resultData = new Bundle();
    protected boolean activityCreated = false;
    boolean showing = true;
    private ActionBarPanel.PanelAdapter.ItemClickListener actionBarMode;

    public static interface OnResultListener {

        void onResult(int requestCode, Bundle data);
    }

    public ModuleFragment() {
        // Pre-increment numbers the first instance 1, the second 2, and so on, and getFragmentTag
        // turns that number into a string such as "2".
        fragmentIndex = ++fragmentCount;
    }

    protected void notifyResult() {
        // Nothing is delivered unless setup supplied a listener.
        if (resultListener != null) {
            resultListener.onResult(requestCode, resultData);
        }
    }

    protected boolean isDestroyedFlag() {
        return destroyed;
    }

    boolean destroyed = false;

    @Override
    public void onDestroy() {
        // Set so that subclasses can check through isDestroyedFlag, after delayed work, whether
        // the fragment is already gone.
        destroyed = true;
        super.onDestroy();
    }

    protected void resetState() {
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }

    /**
     * Call this before the fragment is shown, because notifyResult reports back the requestCode
     * stored here.
     */
    public void setup(int requestCode, Bundle args, OnResultListener resultListener) {
        setArgs(args);
        this.requestCode = requestCode;
        this.resultListener = resultListener;
    }

    protected Bundle getArgs() {
        return args;
    }

    protected Bundle getResultData() {
        return this.resultData;
    }

    public String getFragmentTag() {
        return "" + fragmentIndex;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutResId == -1) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ZALog.d("onActivityCreated this = " + this);
        activityCreated = true;
    }

    public void clearActionBarPanel() {
        // A call made before onActivityCreated is ignored and is not replayed later.
        if (activityCreated) {
            moduleActivity.removeActionBarPanel();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTitleRes(int titleRes) {
        setActionBarTitle2(getString(titleRes));
    }

    public void setActionBarTitle2(CharSequence title) {
        if (getActivity() == null) {
            return;
        }
        // The title is dropped, not stored, while the activity is not ready.
        if (activityCreated && moduleActivity != null) {
            moduleActivity.setActionBarTitle(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop sets this back to null, so the host only tracks a fragment while it is between
        // onStart and onStop.
        moduleActivity.setLastShowFragment(ModuleFragment.this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onPause() {
        super.onPause();
        showing = false;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key callbacks return false, so events are not consumed unless a subclass overrides
        // them.
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        moduleActivity.setLastShowFragment(null);

    }

    public void setActionBarVisible(boolean actionBarVisible) {
        // The flag is stored at any time, but the action bar changes here only after
        // onActivityCreated.
        this.actionBarVisible = actionBarVisible;
        if (activityCreated) {
            moduleActivity.showActionBar(actionBarVisible);
        }
    }

    public void setActionBarPanel2(ActionBarPanel.PanelAdapter left, ActionBarPanel.PanelAdapter right, ActionBarPanel.PanelAdapter.ItemClickListener actionBarMode) {
        this.actionBarMode = actionBarMode;
        ZALog.d("jdoe", "setActionBarPanel this = " + this + " isActivityCreated = " + activityCreated);
        if (activityCreated) {
            moduleActivity.setActionBarPanel(left, right, actionBarMode);
        }
    }

    public void setActionBarTitle(CharSequence title) {
        setActionBarTitle2(title);
    }

    public void setActionBarPanel(ActionBarPanel.PanelAdapter left, ActionBarPanel.PanelAdapter right, ActionBarPanel.PanelAdapter.ItemClickListener actionBarMode) {
        setActionBarPanel2(left, right, actionBarMode);
    }

    public void setActionBarBackground(Drawable background) {
        // A null background becomes black with alpha 0, which is a fully transparent action bar.
        if (background == null) {
            background = new ColorDrawable(Color.BLACK);
            background.setAlpha(0);
        }
        if (activityCreated) {
            moduleActivity.setActionBarBackground(background);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onPause also sets this to false, and in this class only an unhide sets it back to true.
        showing = !hidden;

        if (moduleActivity != null && getActivity() != null) {
            return;
        }
    }

    protected void showToast(String message) {
        if (getActivity() == null) {
            return;
        }

        // An empty message shows no toast, while showToastRes has no such check.
        if (StringUtils.isEmpty(message)) {
            return;
        }

        MessageToast.makeText(getActivity(), message).show();

    }

    protected void showToastRes(int messageId) {
        if (getActivity() == null) {
            return;
        }

        MessageToast.makeText(getActivity(), getResources().getString(messageId)).show();

    }

    protected void showProgress(boolean show) {
        updateProgress(show, false);
    }

    protected void updateProgress(boolean isLoading, boolean cancelable) {
        // For example, while the view still has width 0 the flag becomes true but no dialog
        // appears yet.
        progressShowing = isLoading;
        if (isLoading) {
            progressCancelable = cancelable;
            if (isVisible() && isViewLaidOut()) {
                if (activityCreated) {
                    moduleActivity.showProgressDialog(isLoading, cancelable);
                }
            }
        } else if (moduleActivity.showProgressDialog(false, cancelable)) {
            progressCancelable = false;
        }
    }

    private boolean isViewLaidOut() {
        // A width greater than 0 means the view has been measured and laid out.
        return getView() != null && getView().getWidth() > 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ZALog.d("this " + this + " = onAttach ");
        // Cleared on each attach so that setters stop forwarding until onActivityCreated runs for
        // this new host.
        activityCreated = false;
        moduleActivity = (ModuleActivityBase) getActivity();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        ZALog.d("this " + this + " = onDetach ");
    }

    public void handleIntent(Intent intent) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

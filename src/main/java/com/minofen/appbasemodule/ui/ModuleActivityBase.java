/*
 * Provides a base activity that runs in one of two layout modes: a root fragment shown through
 * fragmentRouter, or subclass content placed inside content_container of the shared
 * module_activity_base layout. onCreate resolves the status-bar mode, makes the status bar
 * translucent when that mode allows it, sets up content, then finds overlay_container and
 * action_bar_view and sizes them for the status bar offset. A layout listener later moves that
 * offset between the container height and the bar's top margin as the container shifts on screen.
 * Fields such as usesRootFragment, rootFragmentTag and newStatusUIState are read early in
 * onCreate, while content, title, panel and progress calls rely on views looked up there. The
 * activity also keeps a progress overlay, rate-limited toasts, action bar panel snapshots, and
 * forwards results and keys to listeners and the last shown fragment.
 */
package com.minofen.appbasemodule.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.ui.widget.MessageToast;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses set usesRootFragment, rootFragmentTag, addToBackStack and newStatusUIState before
 * super.onCreate runs, because onCreate reads them at once to choose the layout path and status
 * bar handling.
 */
public class ModuleActivityBase extends AppCompatActivity {

    /**
     * NORMAL and OVERLAY both turn on the translucent status bar and differ only in
     * getStatusBarOffset: NORMAL reserves statusHeight pixels above the bar, OVERLAY reserves
     * none.
     */
    public static final int SUPPORT_NEWUI_FALSE = 0;
    public static final int SUPPORT_NEWUI_STATUSBAR_NORMAL = 1;
    public static final int SUPPORT_NEWUI_STATUSBAR_OVERLAY = 2;
    /**
     * UNDEFINED is resolved before use: onCreate maps it to NORMAL or FALSE, and
     * setNewStatusUIState maps it to NORMAL.
     */
    public static final int SUPPORT_NEWUI_UNDEFINED = -1;

    /**
     * Pixel height of the status bar, filled by getStatusHeight in onCreate and returned by
     * getStatusBarOffset in the NORMAL and FALSE modes.
     */
    int statusHeight = 0;

    /**
     * Created at most once, by setTranslucentStatus, and only when supportNewStatusUI is true;
     * setStatusBarDrawable and setStatusBarAlpha do nothing while it is null.
     */
    public SystemBarTintManager tintManager;

    FragmentNavigator fragmentRouter;
    ModuleFragment rootFragment;
    // for fragment manage
    String rootFragmentTag;
    /**
     * Passed to fragmentRouter.showFragment when the root fragment is shown in onCreate.
     */
    boolean addToBackStack = false;
    /**
     * The layout listener posts its size changes through this handler so they are applied after
     * the current layout callback returns rather than inside it.
     */
    protected Handler handler = new Handler();
    View actionBarView;
    ViewGroup actionBarContainer;

    ImageView titleIcon;
    TextView titleText;
    FadingActionBarHelper fadingHelper;
    /**
     * Read from R.dimen.actionbar_height; the overlay container is made this tall plus the status
     * bar offset.
     */
    int actionBarHeight;

    Drawable actionBarBackground;
    /**
     * Holds a private mutated copy of the drawable given to setStatusBarDrawable, so
     * setStatusBarAlpha can change its alpha without touching the caller's drawable.
     */
    Drawable statusBarDrawable;

    ActionBarPanel.PanelAdapter leftPanel;
    ActionBarPanel.PanelAdapter rightPanel;

    /**
     * setStatusBarAlpha acts only while this is true.
     */
    boolean actionBarOverlay = false;
    /**
     * Chooses between showing a root fragment with the plain window content and inflating subclass
     * layouts into content_container.
     */
    boolean usesRootFragment = false;

    // 0 = not supported, 1 = normal status bar, 2 = overlay status bar, -1 = undefined
    int newStatusUIState = SUPPORT_NEWUI_STATUSBAR_NORMAL;
    /**
     * Found only when a non-empty adapter is applied in setActionBarPanelImpl;
     * removeActionBarPanel skips a container that is still null.
     */
    ViewGroup leftPanelContainer = null;
    ViewGroup rightPanelContainer = null;
    /**
     * Notified in registration order by onActivityResult; the list does not reject duplicates.
     */
    List<ActivityResultListener> activityResultListeners = new ArrayList<ActivityResultListener>();
    /**
     * Set at the start of onDestroy, before super.onDestroy, so code run during teardown already
     * sees the page as destroyed.
     */
    boolean destroyed = false;
    /**
     * When true, the status bar tint, the container resize in setNewStatusUIState and the content
     * offset in showActionBar are all skipped.
     */
    protected boolean fullscreen = false;

    /**
     * Called from onActivityResult after the superclass has handled the result.
     */
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    protected boolean isActivityDestroyed() {
        return destroyed;
    }

    /**
     * Call this before super.onCreate so that showActionBar, called inside onCreate, already sees
     * fullscreen and resets the content top margin.
     */
    protected void enableFullscreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullscreen = true;
    }

    /**
     * Null is ignored; adding the same listener twice makes it receive each result twice.
     */
    public void addActivityLifeCycleMonitor(ActivityResultListener l) {
        if (l != null) {
            activityResultListeners.add(l);
        }
    }

    /**
     * List.remove drops only the first matching entry, so a listener added twice must be removed
     * twice.
     */
    public void removeActivityLifeCycleMonitor(ActivityResultListener l) {
        if (l != null) {
            activityResultListeners.remove(l);
        }
    }

    /**
     * -1 means no baseline has been taken yet; the layout listener stores the container's first
     * on-screen Y and height here and compares later layouts against them.
     */
    int initialScreenY;
    int initialLayoutHeight;
    /**
     * Set by the posted runnables so the relayout they request is not taken as a new shift and
     * undone.
     */
    boolean ignoreLayoutChange;

    /**
     * Does nothing unless StringUtils.supportsTranslucentStatusBar passes; otherwise stores the
     * mode, with UNDEFINED turned into NORMAL. When the new mode still uses the translucent bar
     * and the page is not fullscreen, the container height is recomputed, e.g. 144 + 72 = 216 for
     * NORMAL with a 72px status bar, or 144 for OVERLAY. The action bar view's top margin is left
     * as it was.
     */
    public void setNewStatusUIState(int newStatusUIState) {
        if (StringUtils.supportsTranslucentStatusBar()) {
            this.newStatusUIState = newStatusUIState == SUPPORT_NEWUI_UNDEFINED ? SUPPORT_NEWUI_STATUSBAR_NORMAL : newStatusUIState;
            if (supportNewStatusUI() && !fullscreen) {
                if (actionBarContainer != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBarContainer.getLayoutParams();
                    params.height = actionBarHeight + getStatusBarOffset();
                    actionBarContainer.requestLayout();
                }
            }
        }
    }

    /**
     * FALSE and UNDEFINED both give false, as does a failed platform check, whatever the stored
     * mode.
     */
    public boolean supportNewStatusUI() {
        return StringUtils.supportsTranslucentStatusBar() && (this.newStatusUIState == SUPPORT_NEWUI_STATUSBAR_NORMAL || this.newStatusUIState == SUPPORT_NEWUI_STATUSBAR_OVERLAY);
    }

    /**
     * Moves the status bar offset whenever the container shifts after its first layout. Example
     * with offset 72: baseline Y 0 and height 216; a layout at Y 72 with height still 216 shrinks
     * height to 144 and the bar's top margin by 72. A later layout back at Y 0 with height 144
     * grows both by 72 again. In OVERLAY the offset is 0 and the runnables change nothing.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight,
                                   int oldBottom) {
            // The screen position is read on every call, even one that is then skipped.
            int screenLoc[] = new int[2];
            actionBarContainer.getLocationOnScreen(screenLoc);
            // Skips exactly one layout after a posted adjustment, then clears the flag so the next
            // real change is handled.
            if (ignoreLayoutChange) {
                ignoreLayoutChange = false;
                return;
            }
            // The first layout after initActionBarCustomView only records the baseline and makes
            // no change.
            if (initialScreenY == -1) {
                initialScreenY = screenLoc[1];
                initialLayoutHeight = (bottom - top);
                return;
            }
            int newHeight = (bottom - top);
            if (screenLoc[1] > initialScreenY
                    && newHeight == initialLayoutHeight) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int offset = getStatusBarOffset();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBarContainer.getLayoutParams();
                        FrameLayout.LayoutParams paramsChild = (android.widget.FrameLayout.LayoutParams) actionBarView.getLayoutParams();
                        // Height and top margin drop by the same amount, so the bar content keeps
                        // actionBarHeight pixels while the container no longer reserves room for
                        // the status bar.
                        params.height -= offset;
                        paramsChild.topMargin -= offset;
                        ModuleActivityBase.this.ignoreLayoutChange = true;
                        actionBarContainer.requestLayout();
                    }
                });
            } else if (screenLoc[1] == initialScreenY
                    && newHeight < initialLayoutHeight) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int offset = getStatusBarOffset();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBarContainer.getLayoutParams();
                        FrameLayout.LayoutParams paramsChild = (android.widget.FrameLayout.LayoutParams) actionBarView.getLayoutParams();
                        params.height += offset;
                        paramsChild.topMargin += offset;
                        ModuleActivityBase.this.ignoreLayoutChange = true;
                        actionBarContainer.requestLayout();
                    }
                });
            }
        }
    };

    /**
     * Resolves the status bar mode, sets window flags before any content exists, sets up either
     * the root fragment or the base layout, then wires up the custom action bar and the fading
     * helper, in that order.
     */
    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        ZALog.d("ZAActivityBase onCreate 1111111111111 this = " + this + " supportNewStatusUI = " + this.newStatusUIState);
        super.onCreate(savedInstanceState);

        // Root-fragment mode needs a tag for fragmentRouter.createFragment; an Error is thrown
        // rather than an Exception.
        if (StringUtils.isEmpty(rootFragmentTag) && usesRootFragment) {
            throw new Error("don't u forget to set root fragment for this activity?");
        }

        ZALog.d("ZAActivityBase onCreate " + this.isActivityInited());
        // Measured here so getStatusBarOffset has a value before initActionBar sizes the
        // container.
        statusHeight = getStatusHeight();
        if (usesRootFragment) {
            // In root-fragment mode an UNDEFINED state defaults to NORMAL where the platform check
            // allows it; the base-layout branch below defaults to FALSE.
            if (newStatusUIState == SUPPORT_NEWUI_UNDEFINED) {
                if (StringUtils.supportsTranslucentStatusBar()) {
                    newStatusUIState = SUPPORT_NEWUI_STATUSBAR_NORMAL; // default we set true
                } else {
                    newStatusUIState = SUPPORT_NEWUI_FALSE;
                }
            }

            // Must run before any content view is set, because requestWindowFeature inside it is
            // only allowed before the decor view exists.
            setTranslucentStatus();

            // Removes fragments the manager already holds, such as ones restored from
            // savedInstanceState, so that only the new root fragment is shown.
            clearFragments();
            rootFragment = fragmentRouter.createFragment(rootFragmentTag);
            fragmentRouter.showFragment(this, rootFragment, addToBackStack);
        } else {
            if (newStatusUIState == SUPPORT_NEWUI_UNDEFINED) {
                newStatusUIState = SUPPORT_NEWUI_FALSE; // default we set false
            }
            setTranslucentStatus();
            // Calls the superclass directly, because the overridden setContentView looks for
            // content_container, which exists only after this layout is set.
            super.setContentView(R.layout.module_activity_base);
        }
        // initActionBar looks up overlay_container, so the content set above must already contain
        // it; in the base-layout path it comes from module_activity_base.
        initActionBar();
        // allow you to show custom action bar layout
        showActionBar(true);

        // The helper paints actionBarContainer and actionBarView when the container exists, and
        // the framework action bar otherwise; it starts with the normal action bar color resource.
        fadingHelper = new FadingActionBarHelper(
                getActionBar(),
                getResources().getDrawable(R.color.actionbar_bkg_normal));

        ZALog.d("ZAActivityBase onCreate finish " + this.isActivityInited());
    }

    /**
     * Works only after onCreate has set the base layout; without content_container an Error is
     * thrown.
     */
    protected void setContentBackgroundDrawable(Drawable d) {
        ViewGroup container = findViewById(R.id.content_container);
        if (container == null) {
            throw new Error("u must set contentview after onCreate");
        }
        container.setBackgroundDrawable(d);
    }

    /**
     * In base-layout mode the layout is inflated into content_container, so the overlay action bar
     * and progress views of the base layout stay; in root-fragment mode it replaces the whole
     * content.
     */
    @Override
    public void setContentView(int layoutResID) {
        ZALog.d("setContentView = " + layoutResID + " this = " + this);
        if (usesRootFragment) {
            super.setContentView(layoutResID);
        } else {
            ViewGroup container = findViewById(R.id.content_container);
            if (container == null) {
                throw new Error("u must set contentview after onCreate");
            }
            getLayoutInflater().inflate(layoutResID, container);
        }
    }

    /**
     * In base-layout mode this delegates to the three-argument form with MATCH_PARENT in both
     * directions.
     */
    @Override
    public void setContentView(View view) {
        if (usesRootFragment) {
            super.setContentView(view);
        } else {
            setContentView(view, new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Views are appended to content_container, so calling this twice leaves both views in the
     * container.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params){
        if (usesRootFragment) {
            super.setContentView(view,params);
        } else {
            ViewGroup container = findViewById(R.id.content_container);
            if (container == null) {
                throw new Error("u must set contentview after onCreate");
            }
            container.addView(view,params);
        }
    }

    /**
     * The decor view exists only once content has been set or getDecorView has been called;
     * showProgressDialog and setTranslucentStatus both rely on this check.
     */
    public boolean isActivityInited() {
        return this.getWindow().peekDecorView() != null;
    }

    /**
     * Commits one removal transaction per fragment, skipping null entries, then runs
     * executePendingTransactions so every removal is finished before the root fragment is added.
     */
    private void clearFragments() {
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.size() == 0)
            return;
        ZALog.d("ZAActivityBase clearFragments");
        for (Fragment target : fragments) {
            if (target == null)
                continue;
            FragmentTransaction transaction = this.getSupportFragmentManager()
                    .beginTransaction();
            transaction.remove(target);
            transaction.commit();
        }
        this.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * First hides the window title while that is still allowed, then, only the first time and only
     * in a translucent mode, creates the tint manager and sets up the window. On Lollipop and
     * later the translucent flag is cleared again and replaced by layout-fullscreen flags and a
     * transparent status bar color, so content draws under the bar; on KitKat the translucent flag
     * stays.
     */
    public void setTranslucentStatus() {
        ZALog.d("setTranslucentStatus supportNewStatusUI() = " + this.supportNewStatusUI() + " " + this.newStatusUIState);
        // requestWindowFeature is skipped once the decor view exists or the translucent flag is
        // already set, because the feature can no longer be requested then.
        if (this.supportNewStatusUI() && !this.isActivityInited() &&
                ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0)) {
            if (!getWindow().hasFeature(Window.FEATURE_NO_TITLE)) requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (this.supportNewStatusUI() && tintManager == null) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // The translucent flag is set before SystemBarTintManager is constructed and, on
            // Lollipop and later, removed again a few lines below.
            winParams.flags |= bits;
            win.setAttributes(winParams);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.TRANSPARENT);
            tintManager.setNavigationBarTintEnabled(true);

            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZALog.d("onConfigurationChanged");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public ModuleFragment getRootFragment() {
        return rootFragment;
    }

    /**
     * On API 23 and later this replaces the decor view's system UI flags with LIGHT_STATUS_BAR and
     * LAYOUT_FULLSCREEN, so LAYOUT_STABLE from setTranslucentStatus is no longer set; below 23 it
     * does nothing.
     */
    public void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Showing sets the content top margin to 0, so content sits under the overlay. Hiding sets it
     * to the status bar offset in NORMAL and to 0 in OVERLAY, so content still clears the status
     * bar once the bar is gone. The margin is only changed in root-fragment translucent mode, or
     * when fullscreen while showing.
     */
    public void showActionBar(boolean show) {
        ZALog.d("show action bar = " + show);
        View overlayContainer = findViewById(R.id.overlay_container);
        if (show) {
            if (overlayContainer != null) {
                overlayContainer.setVisibility(View.VISIBLE);
            }
            if (actionBarContainer != null) {
                actionBarContainer.setVisibility(View.VISIBLE);
            }
            if ((usesRootFragment && supportNewStatusUI()) || fullscreen) {
                ViewGroup container = findViewById(R.id.content_container);
                if (container != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    params.topMargin = 0;
                    container.requestLayout();
                }
            }
        } else {
            if (overlayContainer != null) {
                overlayContainer.setVisibility(View.GONE);
            }
            if (actionBarContainer != null) {
                actionBarContainer.setVisibility(View.GONE);
            }
            if ((usesRootFragment && supportNewStatusUI()) && !fullscreen) {
                ViewGroup container = findViewById(R.id.content_container);
                if (container != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    if (newStatusUIState == SUPPORT_NEWUI_STATUSBAR_NORMAL) {
                        params.topMargin = getStatusBarOffset();
                    } else {
                        params.topMargin = 0;
                    }
                    container.requestLayout();
                }
            }
        }
        // actionBarView is made visible even when hiding; the container's GONE state keeps it off
        // screen.
        showCustomActionBarView();
    }

    /**
     * The framework action bar is cleared and hidden; the overlay view from the layout is used
     * instead.
     */
    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setTitle("");
            actionBar.setBackgroundDrawable(null);
            getActionBar().hide();
        }
        initActionBarCustomView();
    }

    /**
     * Takes the top of the window's visible frame as the status bar height and also stores it in
     * statusHeight. When that is 0, the id of the platform's internal status_bar_height dimension
     * is read by reflection and resolved through resources. Any failure prints the stack trace and
     * returns 0.
     */
    public int getStatusHeight() {
        Rect r = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        statusHeight = r.top;
        if (statusHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusHeight = getResources().getDimensionPixelSize(x);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }

    /**
     * Returns statusHeight for NORMAL and FALSE and 0 for OVERLAY and UNDEFINED.
     */
    private int getStatusBarOffset() {
        if (this.newStatusUIState == SUPPORT_NEWUI_STATUSBAR_NORMAL ||
                this.newStatusUIState == SUPPORT_NEWUI_FALSE) {
            return statusHeight;
        } else {
            return 0;
        }
    }

    /**
     * overlay_container and action_bar_view must exist in the current content. In a translucent
     * mode the container grows to actionBarHeight plus the offset, the bar's XML top margin grows
     * by the offset, the baseline is reset to -1 and the layout listener is attached. Example:
     * height 144 and offset 72 give a container of 216 and a margin 72 larger. The margin is added
     * to, so a second call would add the offset again.
     */
    private void initActionBarCustomView() {
        ZALog.d("initMyActionBarCustomView = " + this.actionBarOverlay);
        actionBarContainer = findViewById(R.id.overlay_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBarContainer.getLayoutParams();
        actionBarView = actionBarContainer.findViewById(R.id.action_bar_view);
        actionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);

        titleText = actionBarView.findViewById(R.id.title_text);
        titleIcon = actionBarView.findViewById(R.id.title_icon);
        if (this.supportNewStatusUI()) {
            int topPadding = getStatusBarOffset();
            ignoreLayoutChange = false;
            initialScreenY = -1;
            ZALog.d("space rew height = " + actionBarHeight);
            params.height = actionBarHeight + topPadding;
            FrameLayout.LayoutParams paramsChild = (android.widget.FrameLayout.LayoutParams) actionBarView.getLayoutParams();
            paramsChild.topMargin += topPadding;
            actionBarContainer.addOnLayoutChangeListener(layoutChangeListener);
            ZALog.d("space height = " + params.height + " status bar height = " + getStatusHeight());
        }
        showCustomActionBarView();
    }

    private void showCustomActionBarView() {
        if (actionBarView == null) {
            return;
        }
        actionBarView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears children added earlier, stores both adapters even when they are empty, and fills each
     * side from getView(i, null, null) in index order before giving that adapter the shared
     * callback. Does nothing when panelContainer is null.
     */
    private void setActionBarPanelImpl(View panelContainer,
                                       ActionBarPanel.PanelAdapter left,
                                       ActionBarPanel.PanelAdapter right,
                                       ActionBarPanel.PanelAdapter.ItemClickListener callback) {
        ZALog.d("jdoe", "setActionBarPanelImpl = " + panelContainer + " ");
        if (panelContainer == null) {
            return;
        }
        removeActionBarPanel();
        leftPanel = left;
        rightPanel = right;
        if (left != null && left.getCount() > 0) {
            leftPanelContainer = panelContainer.findViewById(R.id.action_panel_left);
            leftPanelContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < left.getCount(); i++) {
                View child = left.getView(i, null, null);
                leftPanelContainer.addView(child);
            }
            leftPanel.setItemClickListener(callback);
        }
        if (right != null && right.getCount() > 0) {
            rightPanelContainer = panelContainer.findViewById(R.id.action_panel_right);
            rightPanelContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < right.getCount(); i++) {
                View child = right.getView(i, null, null);
                rightPanelContainer.addView(child);
            }
            rightPanel.setItemClickListener(callback);
        }
    }

    /**
     * Searches for the panel containers inside actionBarView, so panels can only be set after
     * onCreate has found that view.
     */
    public void setActionBarPanel(ActionBarPanel.PanelAdapter left,
                                  ActionBarPanel.PanelAdapter right,
                                  ActionBarPanel.PanelAdapter.ItemClickListener callback) {
        setActionBarPanelImpl(actionBarView, left, right, callback);
    }

    /**
     * Only removes child views; the containers stay visible and the stored adapters are kept.
     */
    public void removeActionBarPanel() {
        if (leftPanelContainer != null) {
            leftPanelContainer.removeAllViews();
        }
        if (rightPanelContainer != null) {
            rightPanelContainer.removeAllViews();
        }
    }

    /**
     * Ignored unless a translucent mode is on, the tint manager exists and the page is not
     * fullscreen. Null makes the tint transparent; otherwise a mutated copy is tinted so later
     * alpha changes stay private to this activity.
     */
    public void setStatusBarDrawable(Drawable drawable) {
        ZALog.d("setActionBarBackground = " + drawable + " tintManager = " + this.tintManager + " " + this.actionBarOverlay);
        if (this.supportNewStatusUI() && tintManager!=null && !fullscreen) {
            if (drawable == null) {
                this.tintManager.setStatusBarTintColor(Color.TRANSPARENT);
            } else {
                this.statusBarDrawable = drawable.getConstantState().newDrawable().mutate();
                this.tintManager.setStatusBarTintDrawable(this.statusBarDrawable);
            }
        }
    }

    /**
     * Passes the value to Drawable.setAlpha, where 0 is fully transparent and 255 fully opaque,
     * then refreshes the tint; it needs a prior non-null setStatusBarDrawable and actionBarOverlay
     * true.
     */
    public void setStatusBarAlpha(int index) {
        ZALog.d("setActionBarAlpha = " + statusBarDrawable + " isActionBarOverlay = " + this.actionBarOverlay);
        if (this.actionBarOverlay && statusBarDrawable != null && tintManager != null) {
            statusBarDrawable.setAlpha(index);
            tintManager.refresh();
        }
    }

    /**
     * The drawable is stored, and also applied when the helper exists; the helper mutates it
     * before use.
     */
    public void setActionBarBackground(Drawable actionBarBackground) {
        this.actionBarBackground = actionBarBackground;
        if (fadingHelper != null) {
            fadingHelper.setDrawable(this.actionBarBackground);
        }
    }

    /**
     * Ignored before onCreate creates the helper.
     */
    public void setActionBarAlpha(int index) {
        if (fadingHelper != null) {
            fadingHelper.setAlpha(index);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Assumes onCreate set actionBarContainer; the listener is removed even when it was never
     * added.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        actionBarContainer.removeOnLayoutChangeListener(layoutChangeListener);
        super.onDestroy();
        ZALog.d("ZAActivityBase onDestroy");
    }

    /**
     * Listeners are called while the list is being iterated, so a callback must not add or remove
     * listeners.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZALog.d("webview", "on Activity result");
        for (ActivityResultListener l : activityResultListeners) {
            l.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets the title text and color and switches the bar from icon to text.
     */
    public void setActionBarTitle(CharSequence text, int color) {
        setActionBarTitleImpl(text, color);
    }

    public void setActionBarTitle(CharSequence text) {
        // The single-argument form always uses white text.
        setActionBarTitle(text, Color.parseColor("#FFFFFF"));
    }

    /**
     * Returns early until onCreate has found the title views. The same change is applied to the
     * cached views and to views found again by id under actionBarView.
     */
    private void setActionBarTitleImpl(CharSequence text, int color) {
        if (titleText == null) {
            return;
        }
        titleText.setVisibility(View.VISIBLE);
        titleIcon.setVisibility(View.GONE);
        if (titleText != null) {
            titleText.setText(text);
            titleText.setTextColor(color);
        }
        TextView titleTextId = actionBarView.findViewById(R.id.title_text);
        ImageView imageTextId = actionBarView.findViewById(R.id.title_icon);
        titleTextId.setVisibility(View.VISIBLE);
        imageTextId.setVisibility(View.GONE);
        if (titleTextId != null) {
            titleTextId.setText(text);
            titleTextId.setTextColor(color);
        }
    }

    /**
     * Shows the image resource and hides the text, again on both the cached and the looked-up
     * views; titleText must already be set, so call this only after onCreate.
     */
    public void setActionBarTitle(int resId) {
        titleText.setVisibility(View.GONE);
        titleIcon.setVisibility(View.VISIBLE);
        if (titleIcon != null) {
            titleIcon.setImageResource(resId);
        }
        TextView titleTextId = actionBarView.findViewById(R.id.title_text);
        ImageView imageTextId = actionBarView.findViewById(R.id.title_icon);
        titleTextId.setVisibility(View.GONE);
        imageTextId.setVisibility(View.VISIBLE);
        if (imageTextId != null) {
            imageTextId.setImageResource(resId);
        }
    }

    public FadingActionBarHelper getFadingActionBarHelper() {
        return fadingHelper;
    }

    /******************* custom key handler for back button on fragments ********************/
    protected ModuleFragment lastShowFragment;

    /**
     * The last shown fragment sees key presses first; if it returns true the activity's default
     * handling is skipped. onKeyUp below follows the same rule.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (lastShowFragment != null && lastShowFragment.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        if (lastShowFragment != null && lastShowFragment.onKeyUp(keyCode,event))
            return true;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The activity handles back first and only then asks the last shown fragment to reset its
     * state.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (lastShowFragment != null) {
            lastShowFragment.resetState();
        }
    }

    public void setLastShowFragment(ModuleFragment fragment) {
        lastShowFragment = fragment;
    }

    /******************* end custom key handler for back button on fragments ********************/
    /******************* show/hide progress dialog  ********************/
    ImageView progressImage;
    ViewGroup progressContainer;
    boolean progressTouchBlocked = false;

    /**
     * Looks up the progress views once and installs a touch listener on their root. The blocking
     * flag is only updated when showing, and hiding always clears it; while it is set, ACTION_DOWN
     * is consumed, so touches do not reach views underneath. The progress image must hold an
     * AnimationDrawable, which is started on show and stopped on hide.
     */
    private boolean setProgressVisible(boolean show, boolean blocked){
        if(show){
            this.progressTouchBlocked = blocked;
        }
        if(this.progressImage == null){
            this.progressContainer = findViewById(R.id.progress_container);
            this.progressImage = findViewById(R.id.progress_image);
            this.progressImage.setImageResource(R.drawable.default_progress);
            findViewById(R.id.progress_container_root).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        return progressTouchBlocked;
                    }
                    return false;
                }
            });
        }
        if(this.progressImage == null) return false;

        if (show) {
            progressContainer.setVisibility(View.VISIBLE);
            ((AnimationDrawable) progressImage.getDrawable()).start();
        } else {
            progressTouchBlocked = false;
            ((AnimationDrawable) progressImage.getDrawable()).stop();
            progressContainer.setVisibility(View.GONE);
        }
        return true;
    }

    public boolean showProgressDialog(boolean show){
        return showProgressDialog(show,false);
    }

    public boolean showProgressDialog(boolean show, boolean blocked){
        return showProgressDialog(show,null, blocked);
    }

    /**
     * Returns false without changing anything until the decor view exists. The message line is
     * shown only when showing with a non-empty message, and is hidden in every other case.
     */
    public boolean showProgressDialog(boolean show, String msg, boolean blocked){
        if (!isActivityInited()) {
            ZALog.d("activity base, activity is not initialzed");
            return false;
        }
        boolean status = setProgressVisible(show,blocked);
        TextView tv = progressContainer.findViewById(R.id.progress_text);
        tv.setVisibility(View.GONE);
        if(show && !StringUtils.isEmpty(msg)){
            tv.setText(msg);
            tv.setVisibility(View.VISIBLE);
        }
        return status;
    }
    /******************* end show/hide progresss dialog  ********************/

    @Override
    protected void onNewIntent(Intent intent) {
        // The root fragment handles the intent before setIntent, so getIntent during handleIntent
        // still returns the previous intent.
        super.onNewIntent(intent);
        if (this.rootFragment != null) {
            this.rootFragment.handleIntent(intent);
        }
        setIntent(intent);
    }

    protected Toast toast = null;
    /**
     * lastToastTime and lastToastMessage hold the last toast actually shown and are used by
     * showToast to drop repeats.
     */
    protected long lastToastTime = 0;
    private String lastToastMessage;

    /**
     * Null or empty messages are ignored. A toast is shown when forced, when the text differs from
     * the last shown, or when at least 3000 ms have passed since the last one. Example: "Saved" at
     * t=0, again at t=1500 is dropped, again at t=3000 is shown; "Error" at t=1500 would show at
     * once. Dropped calls do not update the time.
     */
    protected void showToast(String message, boolean forceShow) {
        if(StringUtils.isEmpty(message)) return;
        if (forceShow ||
                !message.equals(lastToastMessage) ||
                (System.currentTimeMillis() - lastToastTime >= 3000L)) {
            lastToastMessage = message;
            toast = MessageToast.create(ModuleActivityBase.this, message);
            toast.show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    /**
     * Resolves the string resource and shows it with the normal repeat rule.
     */
    protected void showToastResource(int resid) {
        String message = this.getResources().getString(resid);
        showToast(message,false);
    }

    protected void showToastMessage(String msg){
        showToast(msg,false);
    }

    public void showToast(String message) {
        showToast(message, false);
    }

    public void showToastRes(int resid) {
        showToastResource(resid);
    }

    public void showTip(String message) {
        showToast(message, false);
    }

    public void showTipById(int resid) {
        showToastResource(resid);
    }

    public void showMessage(String message) {
        showToast(message, false);
    }

    /**
     * Errors are forced, so an identical error is shown again even within 3000 ms.
     */
    public void showErrorMessage(String message) {
        showToast(message, true);
    }

    public boolean isPageDestroyed() {
        return isActivityDestroyed();
    }

    /**
     * True once onDestroy has begun or finish has been called; isActivityClosed below gives the
     * same result.
     */
    public boolean isActivityFinished() {
        return isActivityDestroyed() || isFinishing();
    }

    public boolean isActivityClosed() {
        return isActivityDestroyed() || isFinishing();
    }

    public void setWindowBackground(Drawable drawable) {
        getWindow().setBackgroundDrawable(drawable);
    }

    /**
     * Whether a swipe from the edge may close the page; subclasses say no.
     */
    protected boolean supportsSwipeBack() {
        return true;
    }

    /**
     * Saved panel and title snapshots; the index returned by backUpActionBarPanel refers to a
     * position in this list.
     */
    List<PanelState> panelStack = new ArrayList<PanelState>();

    /**
     * One snapshot: both adapters, the click callback and the title text as a string.
     */
    private class PanelState {
        ActionBarPanel.PanelAdapter panelLeft;
        ActionBarPanel.PanelAdapter panelRight;
        ActionBarPanel.PanelAdapter.ItemClickListener panelCallback;
        String title;
    }

    /**
     * Records the current adapters, the title text as a string and the callback of the left
     * adapter, or of the right adapter when there is no left one, then returns the new entry's
     * index. titleText must be set, so call this after onCreate.
     */
    public int backUpActionBarPanel() {
        PanelState s = new PanelState();
        s.panelLeft = leftPanel;
        s.panelRight = rightPanel;
        s.title = titleText.getText() + "";
        if (s.panelLeft != null)
            s.panelCallback = s.panelLeft.getItemClickListener();
        else if (s.panelRight != null)
            s.panelCallback = s.panelRight.getItemClickListener();

        panelStack.add(s);
        return panelStack.size() - 1;
    }

    /**
     * An index at or past the end is ignored. The entry at the index and every later one are
     * removed, so restoring index 1 of 3 leaves one entry. A non-empty title comes back as white
     * text, and the panels are applied again only when at least one adapter was saved.
     */
    public void restoreActionBarPanel(int index) {
        if (index >= panelStack.size())
            return;
        PanelState s = panelStack.get(index);
        for (int i = panelStack.size() - 1; i >= index; i--)
            panelStack.remove(i);
        if (!StringUtils.isEmpty(s.title)) {
            setActionBarTitle(s.title);
        }
        if (s.panelLeft == null && s.panelRight == null)
            return;
        setActionBarPanel(s.panelLeft, s.panelRight, s.panelCallback);
    }

    /**
     * Keeps the current background drawable and the last alpha so a new background can get the
     * same alpha that was last set.
     */
    class FadingActionBarHelper {
        private final ActionBar actionBar;
        private Drawable drawable;
        private int alpha = 0xFF;
        private boolean alphaLocked;

        public FadingActionBarHelper(ActionBar ab, Drawable drawable) {
            actionBar = ab;
            setDrawable(drawable);
        }

        public void setDrawable(Drawable d) {
            applyDrawable(d, true);
        }

        /*
         * either use actionBarContainer or the action bar
         */
        @SuppressLint("NewApi")
        public void applyDrawable(Drawable d, boolean mutate) {
            // Mutating keeps alpha changes from reaching other drawables made from the same
            // resource.
            this.drawable = (mutate && d != null) ? d.mutate() : d;
            if (this.drawable == null)
                return;
            // The same drawable instance is set on both the container and the bar view, so one
            // alpha change affects both.
            if (actionBarContainer != null) {
                actionBarContainer.setBackgroundDrawable(this.drawable);
                if (actionBarView != null) {
                    actionBarView.setBackgroundDrawable(this.drawable);
                }
            } else {
                actionBar.setBackgroundDrawable(this.drawable);
            }
            // 0xFF means no fade has been set: on KitKat and later the drawable's own alpha is
            // taken, since Drawable.getAlpha exists from that level. Otherwise the stored alpha is
            // applied again, e.g. after setAlpha(128) a new drawable is also drawn at 128.
            if (alpha == 0xFF) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    alpha = this.drawable.getAlpha();
            } else {
                setAlpha(alpha);
            }
        }

        /**
         * Does nothing until a drawable is set. The alpha is stored even when alphaLocked prevents
         * it being applied, and a framework custom view, if present, is invalidated to redraw.
         */
        public void setAlpha(int alpha) {
            if (drawable == null) {
                ZALog.d("Set action bar background before setting the alpha level!");
                return;
            }
            if (!alphaLocked)
                drawable.setAlpha(alpha);
            this.alpha = alpha;
            if (actionBar != null) {
                View customView = actionBar.getCustomView();
                if (customView != null) {
                    customView.invalidate();
                }
            }
        }
    }
}

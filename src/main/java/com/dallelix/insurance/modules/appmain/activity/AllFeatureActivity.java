/*
 * Shows every feature module as a vertical list and a row of the user's common menu icons, and
 * lets the user edit that common set. onCreate builds the views, creates AllFeaturesPresenterImpl
 * and subscribes to RxBus. The presenter is handed over through setPresenter, which starts it, and
 * it fills the screen through setCommonMenuList and setAllMenuList. Edit mode swaps the icon row
 * for commonLayout, which holds editable MenuViewWapper children, and flags FeatureAdapter so each
 * row is bound as selected. Delete and add events from the bus go to the presenter, and the "完成"
 * action bar item hands the current children of commonLayout back as the new common list;
 * saveResult(true) then leaves edit mode.
 */
package com.dallelix.insurance.modules.appmain.activity;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.appmain.AppMainContract;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.modules.appmain.jsonbean.ModuleEntry;
import com.dallelix.insurance.modules.appmain.presenter.AllFeaturesPresenterImpl;
import com.dallelix.insurance.util.MenuNavigator;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.widget.DragConstraintLayout;
import com.dallelix.insurance.widget.FeatureItemView;
import com.dallelix.insurance.widget.LinearFootLayout;
import com.dallelix.insurance.widget.MenuView;
import com.dallelix.insurance.widget.MenuViewWapper;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.ViewClicks;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 全部功能
 */

public class AllFeatureActivity extends ActivityBase implements AppMainContract.MenuView {
    /**
     * Tag for every Log call here, including those inside the static FeatureAdapter.
     */
    private static final String TAG = AllFeatureActivity.class.getSimpleName();

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Label that switches into edit mode; it is hidden while editing.
     */
    @BindView(R.id.common_tools_edit)
    TextView editTextView;

    /**
     * Read-only row of common menu icons built by createToolView; it is hidden in edit mode.
     */
    @BindView(R.id.common_tools_view_layout)
    LinearFootLayout toolsViewLayout;

    /**
     * Holds one MenuViewWapper per common entry while editing; getCommonMenuList reads the edited
     * list back from its children, in child order.
     */
    @BindView(R.id.common_tools_layout)
    DragConstraintLayout commonLayout;

    /**
     * Also carries the edit-mode flag that the rest of the activity reads as the screen's current
     * mode.
     */
    private FeatureAdapter adapter;
    /**
     * Set by setPresenter and null until then, so bus events and action bar clicks assume it has
     * already arrived.
     */
    private AppMainContract.MenuPresenter presenter;
    /**
     * Kept so the bus subscription is created once and released in onDestroy.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_features);
        showActionBar(true);
        setActionBarTitle("全部功能");
        // Must run before any @BindView field is touched, because the next line already uses
        // toolsViewLayout.
        ButterKnife.bind(this);
        toolsViewLayout.setFootView(createFootView());
        // The adapter has to exist before setActionBarPanel, which reads adapter.editMode and
        // would otherwise throw a NullPointerException.
        adapter = new FeatureAdapter();
        setActionBarPanel();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));

        // Throttled clicks on the edit label enter edit mode.
        ViewClicks.throttledClicks(editTextView)
                .subscribe(new Action1<View>() {
                    @Override
                    public void call(View view) {
                        setEditMode(true);
                    }
                });

        // The instance is not kept here; this screen only holds the presenter passed to
        // setPresenter.
        new AllFeaturesPresenterImpl(this);

        subscribeEvents();
    }


    /**
     * Builds the "···" label for the icon row, with text size dimen10 in pixels and a left margin
     * of dimen10 set through MarginLayoutParams.
     */
    private View createFootView() {
        final TextView textView = new TextView(this);
        textView.setText("···");
        // COMPLEX_UNIT_PX is used because the helper already returns a pixel size; the default sp
        // unit would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSizeById(R.dimen.dimen10));
        textView.setTextColor(ResourceHelper.getColorById(R.color.colorScroll));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = ResourceHelper.getDimensionPixelSizeById(R.dimen.dimen10);

        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Guarded so a second call does not add another bus listener.
     */
    private void subscribeEvents() {
        if (subscription != null) return;
        subscription = RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(final Object event) {
                // Every object posted on the bus is cast to RxBus.BusEvent before dispatch.
                onBusEvent(((RxBus.BusEvent) event));
            }

            public void onBusEvent(RxBus.BusEvent event) {
                Log.i(TAG, "RxBus\tevent:" + event);
                if (event instanceof MenuViewWapper.MenuClickAction) {
                    // Taps on menu icons open the entry only outside edit mode; while editing they
                    // are ignored.
                    if (!adapter.editMode) {
                        MenuViewWapper.MenuClickAction action = (MenuViewWapper.MenuClickAction) event;
                        MenuNavigator.handleMenuEntry(AllFeatureActivity.this, action.entry);
                    }
                } else if (event instanceof MenuViewWapper.DeleteAction) {
                    // Delete and add requests go to the presenter in either mode.
                    MenuViewWapper.DeleteAction deleteAction = (MenuViewWapper.DeleteAction) event;
                    presenter.removeMenu(deleteAction.entry);
                } else if (event instanceof MenuViewWapper.AddAction) {
                    MenuViewWapper.AddAction addAction = (MenuViewWapper.AddAction) event;
                    presenter.addMenu(addAction.entry);
                }
            }
        });
    }

    /**
     * The isUnsubscribed check makes repeated calls do nothing.
     */
    private void unsubscribeRxBus() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the bus subscription so events stop reaching this destroyed activity.
        unsubscribeRxBus();
    }

    /**
     * Builds one icon of the common row: a square with side dimen30 and left margin dimen5, tagged
     * with its MenuEntry.
     */
    private View createToolView(MenuEntry entry) {
        SimpleDraweeView imageView = (SimpleDraweeView) View.inflate(this, R.layout.layout_tools_menu, null);
        // For "native" icons, iconUrl holds a drawable resource name rather than a URL and is
        // resolved to a resource id; other icon types load the URL through Fresco.
        if ("native".equals(entry.iconType)) {
            imageView.setActualImageResource(ResourceHelper.getDrawableResIdByName(entry.iconUrl));
        } else {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(
                    Uri.parse(entry.getIconUrl())).build();
            // setOldController lets Fresco reuse the view's existing controller, and
            // MenuView.ImageLoadListener receives the load callbacks.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.getController())
                    .setControllerListener(new MenuView.ImageLoadListener())
                    .setImageRequest(imageRequest)
                    .build();
            imageView.setController(controller);
        }
        imageView.setTag(entry);
        ViewGroup.MarginLayoutParams layoutParams =
                new ViewGroup.MarginLayoutParams(ResourceHelper.getDimensionPixelSizeById(R.dimen.dimen30),
                        ResourceHelper.getDimensionPixelSizeById(R.dimen.dimen30));
        layoutParams.leftMargin = ResourceHelper.getDimensionPixelSizeById(R.dimen.dimen5);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * Rebuilds the action bar from adapter.editMode. The left panel always holds the back item;
     * the right panel with "完成" exists only in edit mode and is null otherwise. It runs again on
     * every mode change.
     */
    public void setActionBarPanel() {
        ActionBarPanel.PanelAdapter panel1 = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable backNormal = getResources().getDrawable(R.mipmap.icon_back);
        String text = "返回";
        ActionBarPanel.PanelAdapter panel2 = null;
        if (adapter.editMode) {
            panel2 = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.RIGHT);
            panel2.addItem(null, "完成");
        }
        panel1.addItem(backNormal, text);
        panel1.setItemVisible(0, true);

        setActionBarPanel(panel1, panel2, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter panelAdapter, View view, int i) {
                // Back while editing only leaves edit mode, without sending the edited list to the
                // presenter; outside edit mode it closes the screen.
                if (panelType == ActionBarPanel.PanelType.LEFT && i == 0) {
                    if (adapter.editMode) {
                        setEditMode(false);
                    } else {
                        finish();
                    }
                }
                // Any item on the right panel saves: the list read from commonLayout's children,
                // in their current order, goes to presenter.setMenuList. Edit mode then stays on
                // until saveResult(true).
                if (panelType == ActionBarPanel.PanelType.RIGHT) {
                    presenter.setMenuList(getCommonMenuList());
                }

            }
        });
    }

    /**
     * Entering edit mode hides the icon row and edit label and fills commonLayout from
     * presenter.getMenuList(). Leaving shows them again and hides commonLayout, and the icon row
     * keeps whatever setCommonMenuList last put in it.
     */
    private void setEditMode(boolean editMode) {
        toolsViewLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
        editTextView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        List<MenuEntry> menuList = presenter.getMenuList();
        if (editMode) {
            setCommonEditMenuList(menuList);
        } else {
            commonLayout.setVisibility(View.GONE);
        }
        // The adapter flag is set before notifyDataSetChanged, so every rebound row gets the new
        // mode through setItemsSelected.
        adapter.editMode = editMode;
        adapter.notifyDataSetChanged();

        // Rebuilt last, after adapter.editMode has changed, so the "完成" item matches the new mode.
        setActionBarPanel();
    }

    /**
     * Wraps one entry as an edit-mode MenuViewWapper on the background colour. These wrappers are
     * the only children commonLayout receives, and the cast in getCommonMenuList relies on that.
     */
    private MenuViewWapper createEditWrapper(MenuEntry entry) {
        MenuViewWapper viewWapper = new MenuViewWapper(this);
        viewWapper.setBackgroundColor(ResourceHelper.getColorById(R.color.background_color));
        viewWapper.setEditMode(true);
        viewWapper.setMenuEntry(entry);
        return viewWapper;
    }

    @Override
    public void setPresenter(AppMainContract.MenuPresenter presenter) {
        this.presenter = presenter;
        presenter.start();
    }

    @Override
    public void setCommonMenuList(List<MenuEntry> menuList) {
        // Clears commonLayout as well as the icon row; a null list leaves both empty.
        commonLayout.removeAllViews();
        toolsViewLayout.removeAllViews();
        if (menuList == null) return;
        for (MenuEntry entry : menuList) {
            toolsViewLayout.addView(createToolView(entry));
        }
    }

    @Override
    public void setCommonEditMenuList(List<MenuEntry> menuList) {
        // A null list leaves commonLayout empty but still makes it visible.
        commonLayout.removeAllViews();
        if (menuList != null) {
            for (MenuEntry menuEntry : menuList) {
                commonLayout.addView(createEditWrapper(menuEntry));
            }
        }
        commonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setAllMenuList(List<ModuleEntry> menuList) {
        // The list is used as given and is not copied; a null list shows no rows.
        adapter.modules = menuList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public List<MenuEntry> getCommonMenuList() {
        // Returns a new list on each call. It is empty when commonLayout has no children, for
        // example outside edit mode after setCommonMenuList has cleared it.
        List<MenuEntry> menuEntries = new ArrayList<>();
        int count = commonLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            MenuViewWapper wapper = ((MenuViewWapper) commonLayout.getChildAt(i));
            menuEntries.add(wapper.getMenuEntry());
        }

        return menuEntries;
    }

    @Override
    public void showDialog(boolean show) {
        showProgressDialog(show);
    }

    @Override
    public void showMessage(String msg) {
        showToastMessage(msg);
    }


    @Override
    public void saveResult(boolean result) {
        // A false result changes nothing, so the screen stays in edit mode with the edited list.
        if (result) {
            setEditMode(false);
            setActionBarPanel();
        }
    }

    public static class FeatureViewHolder extends RecyclerView.ViewHolder {

        public FeatureViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Untyped adapter with a single view type: every row is a FeatureItemView for one ModuleEntry.
     * The activity sets both fields directly, and neither change redraws the list until
     * notifyDataSetChanged is called.
     */
    public static class FeatureAdapter extends RecyclerView.Adapter {
        public List<ModuleEntry> modules;
        public boolean editMode = false;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder is the only place holders are made.
            bindHolder(((FeatureViewHolder) holder), position);
        }

        public FeatureViewHolder createHolder(ViewGroup parent, int viewType) {
            Log.i(TAG, "onCreateViewHolder");
            FeatureItemView featureItemView = new FeatureItemView(parent.getContext());
            featureItemView.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FeatureViewHolder(featureItemView);
        }

        public void bindHolder(FeatureViewHolder holder, int position) {
            Log.i(TAG, "onBindViewHolder\tposition:" + position);

            // modules is non-null whenever getItemCount has reported rows, so this get never runs
            // on a null list.
            ModuleEntry moduleEntry = modules.get(position);
            FeatureItemView featureItemView = (FeatureItemView) holder.itemView;
            featureItemView.setModuleEntry(moduleEntry);
            // Marks the row's items as selected while editing, for every position.
            featureItemView.setItemsSelected(editMode);
        }

        @Override
        public int getItemCount() {
            // A null module list counts as zero rows.
            int count = modules == null ? 0 : modules.size();
            Log.i(TAG, "getItemCount\tcount:" + count);
            return count;
        }
    }
}

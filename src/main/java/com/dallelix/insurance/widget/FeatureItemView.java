/*
 * Shows a module's title above a DragConstraintLayout grid that holds one MenuViewWapper per menu
 * entry. setModuleEntry stores the entry and rebuilds the grid from it, and setItemsSelected then
 * toggles edit mode and the background on each wrapper in the grid.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.modules.appmain.jsonbean.ModuleEntry;
import com.dallelix.insurance.util.ResourceHelper;

public class FeatureItemView extends LinearLayout {

    @BindView(R.id.title)
    TextView titleTextView;
    @BindView(R.id.layout)
    DragConstraintLayout layout;

    private ModuleEntry moduleEntry;

    public FeatureItemView(Context context) {
        super(context);
        initViews(context);
    }

    public FeatureItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FeatureItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.item_all_features_view, this);
        // Binding must follow inflate, because the bound fields are looked up among the inflated
        // views.
        ButterKnife.bind(this);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setModuleEntry(ModuleEntry moduleEntry) {
        this.moduleEntry = moduleEntry;
        refreshMenus();
    }

    private void refreshMenus() {
        // Clearing first keeps repeated calls from stacking menus; a null entry gives an empty
        // title, and a null entry or menu list leaves the grid empty.
        layout.removeAllViews();

        titleTextView.setText(moduleEntry == null ? "" : moduleEntry.menuDesc);

        if (moduleEntry == null || moduleEntry.menuBtnList == null) {
            return;
        }

        for (MenuEntry menuEntry : moduleEntry.menuBtnList) {
            MenuViewWapper menuViewWapper = createMenuView(menuEntry);
            // These plain params become margin params through the grid's generateLayoutParams when
            // the wrapper is added.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addView(menuViewWapper, layoutParams);
        }
    }

    public void setItemsSelected(boolean selected) {
        int count = layout.getChildCount();
        for (int idx = 0; idx < count; idx++) {
            // The cast relies on each grid child being a MenuViewWapper, as refreshMenus adds
            // them.
            MenuViewWapper menuViewWapper = (MenuViewWapper) layout.getChildAt(idx);
            menuViewWapper.setEditMode(selected);

            // Selected cells take the background_color resource, unselected ones opaque white.
            int bgColor = selected ? ResourceHelper.getColorById(R.color.background_color) : 0xffffffff;
            menuViewWapper.setBackgroundColor(bgColor);
        }
    }

    private MenuViewWapper createMenuView(MenuEntry menuEntry) {
        MenuViewWapper menuView = new MenuViewWapper(getContext());
        menuView.setMenuEntry(menuEntry);

        return menuView;
    }
}

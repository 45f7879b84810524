/*
 * Wraps a MenuView with a delete button and an add button, and turns taps on any of the three into
 * RxBus events. setMenuEntry passes the entry to the inner MenuView, and setEditMode toggles edit
 * mode. Both re-run updateButtons, which shows at most one button and only in edit mode. Clicks
 * arrive throttled through ViewClicks. onButtonClick then posts a MenuClickAction, AddAction or
 * DeleteAction carrying the current entry for RxBus subscribers.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.util.RxBus;
import com.minofen.appbasemodule.utils.ViewClicks;

import rx.functions.Action1;

/**
 * 包装一个MenuView, 当在预览模式下时， MenuViewWapper只显示 MenuView;
 * 当在编辑模式下，根据菜单状态显示删除按钮或新增按钮
 *
 */

public class MenuViewWapper extends ConstraintLayout {

    @BindView(R.id.menu)
    MenuView menuView;
    @BindView(R.id.menu_del)
    ImageView deleteView;
    @BindView(R.id.menu_add)
    ImageView addView;

    private boolean editMode = false;
    private MenuEntry menuEntry;

    public MenuViewWapper(Context context) {
        super(context);
        initView(context);
    }

    public MenuViewWapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuViewWapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_menu_wapper, this);
        ButterKnife.bind(this);

        // One subscription covers all three views; each emission is the clicked view, which
        // onButtonClick dispatches by id.
        ViewClicks.throttledClicks(menuView, deleteView, addView).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                View view = (View) o;
                onButtonClick(view);
            }
        });

        // Runs while editMode is still false, so both buttons start hidden.
        updateButtons();
    }

    public void setEditMode(boolean edit) {
        this.editMode = edit;
        updateButtons();
    }

    public void setMenuEntry(MenuEntry me) {
        this.menuEntry = me;
        menuView.setMenuEntry(me);

        updateButtons();
    }

    public MenuEntry getMenuEntry() {
        return menuEntry;
    }


    private void updateButtons() {
        if (!editMode || menuEntry == null) {
            deleteView.setVisibility(GONE);
            addView.setVisibility(GONE);
        } else {
            // An entry already added (isAdd true) offers delete, otherwise add; e.g. isAdd false
            // in edit mode shows only the add button.
            deleteView.setVisibility(menuEntry.isAdd ? VISIBLE : GONE);
            addView.setVisibility(menuEntry.isAdd ? GONE : VISIBLE);
        }
    }

    private void onButtonClick(View view) {
        // Taps before an entry is set post nothing.
        if (menuEntry == null) {
            return;
        }
        switch(view.getId()) {
            case R.id.menu:
                RxBus.getInstance().post(new MenuClickAction(menuEntry));
                break;
            case R.id.menu_add:
                RxBus.getInstance().post(new AddAction(menuEntry));
                break;
            case R.id.menu_del:
                RxBus.getInstance().post(new DeleteAction(menuEntry));
                break;
            default:
                break;
        }
    }

    /**
     * The three event classes differ only by type, which is how subscribers tell a plain tap from
     * an add or delete request.
     */
    public static class MenuClickAction implements RxBus.BusEvent {
        public MenuEntry entry;
        public MenuClickAction(MenuEntry entry) {
            this.entry = entry;
        }
    }

    public static class AddAction implements RxBus.BusEvent {
        public MenuEntry entry;
        public AddAction(MenuEntry entry) {
            this.entry = entry;
        }
    }

    public static class DeleteAction implements RxBus.BusEvent {
        public MenuEntry entry;
        public DeleteAction(MenuEntry entry) {
            this.entry = entry;
        }
    }
}

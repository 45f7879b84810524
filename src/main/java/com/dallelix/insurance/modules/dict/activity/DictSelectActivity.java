/*
 * Lets the user pick a dictionary item. It reads a title, an enum constant name under "type" and
 * an optional companyId from the intent, then builds DictSelectPresenter, which calls back
 * setPresenter, and that call starts it. Each list the presenter delivers is pushed as a new
 * DictListFragment on a stack, hiding the previous level. The back button pops a level, calls
 * goBack, and either finishes or shows the level below. A selection is returned as the "data"
 * extra with RESULT_OK.
 */
package com.dallelix.insurance.modules.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.dict.DictContract;
import com.dallelix.insurance.modules.dict.DictModule;
import com.dallelix.insurance.modules.dict.fragment.DictListFragment;
import com.dallelix.insurance.modules.dict.presenter.DictSelectPresenter;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.util.List;
import java.util.Stack;

public class DictSelectActivity extends ActivityBase implements DictContract.DictView {
    /**
     * Mirrors the fragments added to the activity; the top one is the visible level.
     */
    private Stack<Fragment> fragmentStack = new Stack<>();
    private FragmentManager fragmentManager;

    private DictContract.DictPresenter presenter;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        showActionBar(true);

        final String title = getIntent().getStringExtra("title");
        setActionBarTitle(title);

        final String dic = getIntent().getStringExtra("type");
        final String companyId = getIntent().getStringExtra("companyId");
        // valueOf needs the exact constant name, such as "GENDER" rather than the key "gender". An
        // unknown name throws IllegalArgumentException, and a null name throws
        // NullPointerException.
        DictModule.DictType type = Enum.valueOf(DictModule.DictType.class, dic);

        fragmentManager = getSupportFragmentManager();
        setupLeftPanel();
        // The instance is not stored here; it reaches this activity through setPresenter.
        new DictSelectPresenter(this, type, companyId);
    }

    private void setupLeftPanel() {
        final ActionBarPanel.PanelAdapter adapter =
                new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        adapter.addItem(getResources().getDrawable(R.mipmap.icon_back), null);
        setActionBarPanel(adapter, null,
                new ActionBarPanel.PanelAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.PanelAdapter adapter,
                            View view, int i) {
                        // An empty stack means no list has been shown yet, so back simply closes
                        // the screen.
                        if (fragmentStack.isEmpty()) {
                            finish();
                            return;
                        }
                        Fragment fragment = fragmentStack.pop();
                        presenter.goBack();
                        // Popping the last level closes the screen instead of leaving it blank.
                        // Only when a level remains is that level reshown and the popped fragment
                        // removed.
                        if (fragmentStack.isEmpty()) {
                            finish();
                        } else {
                            setFragmentVisible(true);
                            fragmentManager.beginTransaction().remove(fragment).commit();
                        }
                    }
                });
    }

    @Override
    public void setPresenter(DictContract.DictPresenter presenter) {
        this.presenter = presenter;
        // The presenter starts during the constructor call in onCreate, which is why
        // fragmentManager is assigned before that call.
        presenter.start();
    }

    @Override
    public void setDictItemList(List<HQDataDicItem> dicItems) {
        // Hiding the current top before the push leaves only the new level visible.
        setFragmentVisible(false);

        DictListFragment fragment = new DictListFragment();
        // The fragment shares this presenter, so picks made in any level go to the same place.
        fragment.setPresenter(presenter);
        fragmentStack.push(fragment);
        fragmentManager.beginTransaction().add(R.id.activity_base, fragment).commit();
        fragment.setDictItemList(dicItems);
    }

    private void setFragmentVisible(boolean visible) {
        if (fragmentStack.isEmpty()) return;
        Fragment fragment = fragmentStack.peek();
        if (fragment != null) {
            if (visible) {
                fragmentManager.beginTransaction().show(fragment).commit();
            } else {
                fragmentManager.beginTransaction().hide(fragment).commit();
            }
        }
    }

    @Override
    public void setSelectResult(HQDataDicItem item) {
        Intent data = new Intent();
        // The caller reads the chosen item from the "data" extra.
        data.putExtra("data", item);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showDialog(boolean show) {
        showProgressDialog(show);
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }
}

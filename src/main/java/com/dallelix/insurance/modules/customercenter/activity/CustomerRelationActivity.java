/*
 * Hosts a customer's relationship screen, which shows a network fragment or a list fragment in one
 * container, switched by the transform button through isListMode. It reads the customer and a
 * result flag from the intent, reuses fragments restored under their tags or adds them on first
 * use, and hides whichever one is not selected. Both back paths return resultCode, which
 * onActivityResult may replace after a relation is added or a detail screen reports a change.
 * Results, new intents and list deletions are forwarded to the fragments, and empty() rearranges
 * the add and transform buttons.
 */
package com.dallelix.insurance.modules.customercenter.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.customercenter.fragment.CustomerRelationListFragment;
import com.dallelix.insurance.modules.customercenter.fragment.CustomerRelationNetworkFragment;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.ViewClicks;

import rx.functions.Action1;

public class CustomerRelationActivity extends ActivityBase
        implements CustomerRelationListFragment.OnEmptyStateListener,
        CustomerRelationListFragment.OnDeleteListener {
    private static final String TAG = "CustomerRelationActivity";

    @BindView(R.id.addContact)
    TextView addContactView;

    @BindView(R.id.transform)
    ImageButton transformImageButton;

    /**
     * Starts from the "flag" extra (default 0) and may be replaced in onActivityResult; the back
     * item and the system back button both return it.
     */
    private int resultCode;
    private CustomerInfo customerInfo;

    private CustomerRelationListFragment listFragment;
    private CustomerRelationNetworkFragment networkFragment;
    private FragmentManager fragmentManager;
    // false shows the relation network, true shows the relation list
    private boolean isListMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_list);

        ButterKnife.bind(this);
        addBackPannel();

        initViews();
    }

    /**
     * Only a left back item is added, and the right panel is null; index 0 returns resultCode and
     * finishes.
     */
    public void addBackPannel(){
        ActionBarPanel.PanelAdapter leftPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);

        Drawable back = getResources().getDrawable(R.mipmap.icon_back);
        leftPanel.addItem(back, "返回");
        leftPanel.setItemVisible(0, true);
        this.setActionBarPanel(leftPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter panelAdapter, View view, int i) {
                if(panelType == ActionBarPanel.PanelType.LEFT){
                    if(i == 0){
                        setResult(resultCode);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed, which finishes the activity.
        setResult(resultCode);
        super.onBackPressed();
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        // Must run first, because the title and the fragment arguments below use customerInfo.
        readIntent(getIntent());
        // After recreation the system has already restored the fragments, so reuse them.
        listFragment = (CustomerRelationListFragment) fragmentManager.findFragmentByTag("list");
        if (listFragment != null) {
            // Restored fragments keep no listeners, so they are attached again here.
            listFragment.setDeleteListener(this);
            listFragment.setEmptyListener(this);
        }
        networkFragment = (CustomerRelationNetworkFragment) fragmentManager.findFragmentByTag("network");
        if (networkFragment != null) {
            networkFragment.setEmptyListener(this);
        }

        // With no customer extra, the plain title is used.
        setActionBarTitle(customerInfo == null ? "关系网" : customerInfo.name + "的关系网");
        ViewClicks.throttledClicks(addContactView, transformImageButton).subscribe(new Action1<Object>() {
            @Override
            public void call(Object e) {
                handleClick((View) e);
            }
        });
        // Starts in network mode, because isListMode starts false.
        showSelectedFragment();
    }

    private void showSelectedFragment() {
        if (isListMode) {
            showListFragment();
        } else {
            showNetworkFragment();
        }
    }

    /**
     * The button shows the other mode's icon. A new list fragment is added under the "list" tag
     * that initViews looks up after recreation; an existing one is only shown. The network
     * fragment, if present, is hidden.
     */
    private void showListFragment() {
        transformImageButton.setImageResource(R.mipmap.icon_transform);


        if (listFragment == null) {
            listFragment = new CustomerRelationListFragment();
            listFragment.setDeleteListener(this);
            listFragment.setEmptyListener(this);
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer", customerInfo);
            listFragment.setArguments(bundle);

            fragmentManager.beginTransaction().add(R.id.content_layout, listFragment, "list").commit();
        } else {
            fragmentManager.beginTransaction().show(listFragment).commit();
        }
        if (networkFragment != null) {
            fragmentManager.beginTransaction().hide(networkFragment).commit();
        }
    }

    /**
     * The same pattern for the "network" tag, with the list fragment hidden instead.
     */
    private void showNetworkFragment() {
        transformImageButton.setImageResource(R.mipmap.icon_relation_list);

        if (networkFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer", customerInfo);
            networkFragment = new CustomerRelationNetworkFragment();
            networkFragment.setEmptyListener(this);
            networkFragment.setArguments(bundle);

            fragmentManager.beginTransaction().add(R.id.content_layout, networkFragment, "network").commit();
        } else {
            fragmentManager.beginTransaction().show(networkFragment).commit();
        }
        if (listFragment != null) {
            fragmentManager.beginTransaction().hide(listFragment).commit();
        }
    }

    private void handleClick(View view) {

        switch (view.getId()) {
            case R.id.addContact:
                addContact();
                break;
            case R.id.transform:
                // Each press flips the mode and re-runs the show or hide logic.
                isListMode = !isListMode;
                showSelectedFragment();
                break;
        }

    }

    private void readIntent(Intent intent) {
        // A missing customer extra leaves customerInfo null; the title and fragments then run
        // without a customer.
        resultCode = intent.getIntExtra("flag", 0);
        customerInfo = (CustomerInfo) intent.getSerializableExtra("customer");
    }

    public void addContact() {
        Intent intent = new Intent(this, AddRelationShipActivity.class);
        intent.putExtra("customer", customerInfo);
        // Request code 1000 is matched in onActivityResult.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult\tresultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 3000 && data != null) {
            this.resultCode = data.getIntExtra("flag", 0);
        }

        if (requestCode == CustomerCenterActivity.REQUEST_CODE_DETAIL && resultCode == CustomerCenterActivity.RESULT_CODE_REFRESH) {
            this.resultCode = CustomerCenterActivity.RESULT_CODE_REFRESH;
        }

        // Every result reaches both fragments, including the hidden one.
        if(listFragment != null){
            listFragment.onActivityResult(requestCode, resultCode, data);
        }
        if(networkFragment != null) {
            networkFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);

        if(listFragment != null){
            listFragment.handleIntent(intent);
        }
        if(networkFragment != null){
            networkFragment.handleIntent(intent);
        }
    }

    @Override
    public void onDelete() {
        if(networkFragment != null)
            networkFragment.onActivityResult(0, 3000, null);
    }

    @Override
    public void empty(boolean empty) {
        ConstraintLayout constraintLayout = (ConstraintLayout)addContactView.getParent();
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        if(empty){
            constraintSet.clear(transformImageButton.getId(), ConstraintSet.LEFT);
            constraintSet.connect(addContactView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        }else{
            constraintSet.connect(addContactView.getId(), ConstraintSet.RIGHT, transformImageButton.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(transformImageButton.getId(), ConstraintSet.LEFT, addContactView.getId(), ConstraintSet.RIGHT, 0);
        }
        constraintSet.setVisibility(transformImageButton.getId(), empty ? View.GONE : View.VISIBLE);
        constraintSet.applyTo(constraintLayout);
    }
}

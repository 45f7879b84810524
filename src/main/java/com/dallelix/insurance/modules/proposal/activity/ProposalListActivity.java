/*
 * Screen that hosts the proposal list fragment under an action bar with a back button and a search
 * button. On create it reuses a list fragment already attached to the container, as after
 * recreation, or adds a new one. The search button starts SearchActivity for a result, passing the
 * search type, hint and help text. Every returned result is forwarded to the list fragment.
 */
package com.dallelix.insurance.modules.proposal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.proposal.data.ProposalDataRepository;
import com.dallelix.insurance.modules.proposal.fragment.ProposalListFragment;
import com.minofen.appbasemodule.ui.ActionBarPanel;

public class ProposalListActivity extends ActivityBase {

    private static final String TAG = "ProposalListActivity";
    private ProposalListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposal_list);
        setupContent();
    }

    private void setupContent() {
        showActionBar(true);
        setActionBarTitle("计划书列表");
        initActionBarPanel();

        // After recreation the fragment manager restores the earlier fragment, and adding another
        // would put two lists in the same container.
        Object restored = getSupportFragmentManager().findFragmentById(R.id.activity_base);
        if (restored instanceof ProposalListFragment) {
            listFragment = (ProposalListFragment) restored;
        } else {
            listFragment = new ProposalListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_base, listFragment).commit();
        }
    }

    private void initActionBarPanel() {

        ActionBarPanel.PanelAdapter leftPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        ActionBarPanel.PanelAdapter rightPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.RIGHT);

        leftPanel.addItem(R.mipmap.icon_back_white, "返回");
        // With a null title, the right item shows only the search icon.
        rightPanel.addItem(R.mipmap.icon_search, null);

        setActionBarPanel(leftPanel, rightPanel, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.PanelAdapter adapter,
                                    View view, int position) {
                // Panels are told apart by type rather than position, since each panel holds one
                // item.
                if (type == ActionBarPanel.PanelType.LEFT){
                    ProposalListActivity.this.finish();
                }else if (type == ActionBarPanel.PanelType.RIGHT){
                    openSearchPage();
                }
            }
        });
    }

    private void openSearchPage() {
        Intent intent = new Intent(this, SearchActivity.class);
        // SearchActivity reads these extras under the keys type, hint and help. The help text is
        // what it shows when there is no history.
        intent.putExtra("type", ProposalDataRepository.proposalType);
        intent.putExtra("hint","搜索投保人或被保人姓名");
        intent.putExtra("help","输入投保人或被保人姓名(模糊查询)查询");
        // The request code is not checked on return; onActivityResult passes every result,
        // whatever its code, to the fragment.
        startActivityForResult(intent,1234);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null only if onCreate has not yet reached setupContent.
        if (null != listFragment){
            listFragment.onActivityResult(requestCode,resultCode,data);
        }
    }
}

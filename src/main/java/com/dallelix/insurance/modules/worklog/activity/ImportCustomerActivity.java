/*
 * Shows a contacts picker and returns one chosen contact to the caller. onCreate sets the title
 * and the action bar, then adds a ContactsFragment into the base layout. The right action-bar item
 * reads the fragment's selection. If that selection is not empty, it puts the first contact into
 * the result Intent under "customer", sets RESULT_OK and finishes. The left item finishes without
 * setting a result. The click handler reads the contactsFragment field, so the fragment has to be
 * created before the action bar can be used.
 */
package com.dallelix.insurance.modules.worklog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.widget.fragment.contacts.Contacts;
import com.dallelix.insurance.widget.fragment.contacts.ContactsFragment;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.util.List;

public class ImportCustomerActivity extends ActivityBase {

    /**
     * Assigned at the end of initContactsFragment and read by the confirm handler to fetch the
     * current selection.
     */
    ContactsFragment contactsFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.contacts_import_title));
        setActionBarPanel();
        initContactsFragment();
    }

    private void initContactsFragment() {
        ContactsFragment contactsFragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        // The "multipleDisable" flag is given to the fragment before it is attached; what it
        // changes is decided inside ContactsFragment.
        bundle.putBoolean("multipleDisable",true);
        contactsFragment.setArguments(bundle);
        final FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // Places the fragment into the container with id activity_base; commit schedules the
        // transaction rather than running it at once.
        fm.add(R.id.activity_base, contactsFragment);
        fm.commit();

        this.contactsFragment = contactsFragment;

    }

    /**
     * Each panel gets exactly one item, so position 0 is the only case either switch needs to
     * handle.
     */
    public void setActionBarPanel() {
        ActionBarPanel.PanelAdapter leftPanelAdapter = new ActionBarPanel.PanelAdapter(
                this, ActionBarPanel.PanelType.LEFT);
        ActionBarPanel.PanelAdapter rightPanelAdapter = new ActionBarPanel.PanelAdapter(
                this, ActionBarPanel.PanelType.RIGHT);

        leftPanelAdapter.addItem(
                getResources().getDrawable(R.mipmap.icon_back), "返回");
        rightPanelAdapter.addItem(
                null, getString(R.string.sign_ok));
        setActionBarPanel(leftPanelAdapter, rightPanelAdapter,
                new ActionBarPanel.PanelAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(ActionBarPanel.PanelType panelType,
                                            ActionBarPanel.PanelAdapter adapter, View view, int position) {
                        if (panelType == ActionBarPanel.PanelType.LEFT) {
                            switch (position) {
                                case 0:
                                    ImportCustomerActivity.this.finish();
                                    break;
                            }
                        } else {
                            switch (position) {
                                case 0:

                                    List<Contacts> selectedContacts=contactsFragment.getSelectedContacts();

                                    // An empty selection only shows a prompt and keeps the
                                    // activity open. With several contacts selected, only index 0
                                    // is returned, so a selection of [A, B] returns A.
                                    if (selectedContacts.size()==0) {
                                        showToastResource(R.string.contacts_load_notempty_prompt);
                                    }
                                    else {
                                        Intent i=new Intent();
                                        i.putExtra("customer",selectedContacts.get(0));
                                        setResult(RESULT_OK,i);
                                        finish();
                                    }
                                    break;

                            }
                        }
                    }
                });
    }
}

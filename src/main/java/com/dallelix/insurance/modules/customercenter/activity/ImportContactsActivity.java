/*
 * Lets the user pick phone contacts and import them as customers. onCreate builds the action bar,
 * gets the customer data source from the app manager, and then attaches or reuses a
 * ContactsFragment. The right action-bar item reads that fragment's selected contacts and passes
 * them to importContacts. The callback hides the progress dialog, then either sets a refresh
 * result on code 0 or shows the message, and finishes the activity in both cases. Permission
 * results are passed on to the fragment so it can react to a grant or denial.
 */
package com.dallelix.insurance.modules.customercenter.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.customercenter.data.CustomerDataSource;
import com.dallelix.insurance.widget.fragment.contacts.Contacts;
import com.dallelix.insurance.widget.fragment.contacts.ContactsFragment;
import com.minofen.appbasemodule.securety.SecurityHelper;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelAdapter;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelType;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.List;

public class ImportContactsActivity extends ActivityBase {

  CustomerDataSource customerModule;
  SecurityHelper secureHelper;
  /**
   * Copied into a new fragment's arguments under the key "multipleDisable"; a restored fragment
   * keeps the arguments it already has.
   */
  private boolean multipleDisable;
  ContactsFragment contactsFragment;

  @Override protected void onCreate(Bundle savedInstanceState) {
    ZALog.i("onCreate");
    super.onCreate(savedInstanceState);
    this.setActionBarTitle(getString(R.string.contacts_import_title));
    setActionBarPanel();

    // The import click handler calls importContacts on this object, so the module registered under
    // "customercenter" must be a CustomerDataSource or the cast throws here.
    customerModule = (CustomerDataSource) HQAppManager.getModuleDataControl("customercenter");
    secureHelper = new SecurityHelper(this);

    // Runs after the panel is set up, but the click handler reads contactsFragment only when the
    // user taps, and by then this call has assigned it.
    initContactsFragment();
  }

  /**
   * Adds a new ContactsFragment to the activity_base container, unless a restored one is already
   * there, in which case that one is kept. commit() only schedules the
   * transaction, so the fragment's views may not exist yet when this returns.
   */
  private void initContactsFragment() {
    Object restored = getSupportFragmentManager().findFragmentById(R.id.activity_base);
    if (restored instanceof ContactsFragment) {
      this.contactsFragment = (ContactsFragment) restored;
      return;
    }
    ContactsFragment contactsFragment = new ContactsFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("multipleDisable", multipleDisable);
    contactsFragment.setArguments(bundle);
    FragmentManager fM = getSupportFragmentManager();
    FragmentTransaction tran = fM.beginTransaction();
    tran.add(R.id.activity_base, contactsFragment);
    tran.commit();
    // Kept in a field so the import handler and permission forwarding reach the same instance,
    // whether it is new or restored.
    this.contactsFragment = contactsFragment;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // An interrupted request delivers empty arrays
    if (permissions.length > 0 && grantResults.length > 0) {
      ZALog.i("onRequestPermissionsResult:" + permissions[0] + "  " + grantResults[0]);
    }
    // The base class handles its own requests first, then the fragment gets the same arrays.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (contactsFragment != null) {
      contactsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  public void setActionBarPanel() {
    PanelAdapter leftPanel = new PanelAdapter(this, PanelType.LEFT);
    PanelAdapter rightPanel = new PanelAdapter(this, PanelType.RIGHT);
    leftPanel.addItem(this.getResources().getDrawable(R.mipmap.icon_back), "返回");
    rightPanel.addItem(null, getString(R.string.contacts_import));
    setActionBarPanel(leftPanel, rightPanel, new PanelAdapter.ItemClickListener() {
      @Override
      public void onItemClick(PanelType type, PanelAdapter panel, View nav, int pos) {
        // Each panel has one item, so position 0 is the back item on the left and the import item
        // on the right.
        if (type == PanelType.LEFT) {
          if (pos == 0) {
            ImportContactsActivity.this.finish();
          }
        } else {
          if (pos == 0) {
            List<Contacts> contacts = contactsFragment.getSelectedContacts();
            // An empty selection only shows a prompt and leaves the screen open, so no import
            // request is sent.
            if (contacts.size() == 0) {
              showToastResource(R.string.contacts_load_notempty_prompt);
            } else {
              showProgressDialog(true);
              customerModule.importContacts(contacts, new ModuleLifecycle.ModuleResultCallback() {
                // Always reports not cancelled, so onResult is expected to run and close the
                // progress dialog.
                @Override public boolean isCancelled() {
                  return false;
                }

                @Override
                public void onResult(int code, String message, Object arg1, Object arg2) {
                  showProgressDialog(false);
                  // Code 0 means success; RESULT_CODE_REFRESH tells the calling screen to reload
                  // its list. On failure the message is shown as a toast and the screen still
                  // closes.
                  if (code == 0) {
                    ImportContactsActivity.this.setResult(CustomerCenterActivity.RESULT_CODE_REFRESH);
                  } else {
                    showToastMessage(message);
                  }
                  ImportContactsActivity.this.finish();
                }
              });
            }
          }
        }
      }
    });
  }
}

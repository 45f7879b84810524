/*
 * Lists the user's commonly used occupations and lets the user open one, search, or, in picker
 * mode, hand one back to the caller. onCreate sets up the action bar and the list, then
 * getServiceData fetches a JSON list through the mydata data control and binds a new
 * OccupationAdapter to it. The adapter calls back into goToNext to open details and into select to
 * pick an item. The search button starts OccupationQueryActivity with the same picker flag, and
 * onActivityResult passes its chosen occupation back up as this screen's result. Both result paths
 * put an OccupationInfo under the "data" extra with RESULT_OK.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.mydata.activity.adapter.OccupationAdapter;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CommonOccActivity extends ActivityBase implements AdapterView.OnItemClickListener, OccupationAdapter.OnGoToNextListener, OccupationAdapter.OnItemSelectListener {

    /**
     * Intent extra key for picker mode; it is read in onCreate and forwarded unchanged to the
     * search screen.
     */
    public static final String DATA_PICKER = "data_picker";

    Context context;

    Activity activity;

    ListView listView;

    ActionBarPanel.PanelAdapter leftPanel;
    ActionBarPanel.PanelAdapter rightPanel;

    OccupationAdapter occupationAdapter;
    List<OccupationInfo> occupations = new ArrayList<OccupationInfo>();

    MyDataControl dataControl;
    /**
     * When true, select returns the chosen occupation to the caller; when false, select does
     * nothing and only detail navigation applies.
     */
    boolean pickerMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");

        setContentView(R.layout.activity_commom_occ);

        activity = this;
        context = this;

        showActionBar(true);
        setActionBarTitle("常用职位");

        setActionBarPanel();

        initView();

        getServiceData();

        pickerMode = getIntent().getBooleanExtra(DATA_PICKER, false);

    }

    public void initView() {

        listView = findViewById(R.id.common_occ_list);
        // Starts on the empty occupations list; the activity serves as both adapter listeners, so
        // goToNext and select look up occupations by row position.
        occupationAdapter = new OccupationAdapter(context, occupations, this, this);
        listView.setAdapter(occupationAdapter);
        listView.setOnItemClickListener(this);

    }

    public void getServiceData() {

        showProgressDialog(true);
        dataControl.queryCommonOccupations(new ModuleResultCallback() {

            @Override
            public void onResult(int resultCode, String msg, Object t, Object indicatorId) {

                showProgressDialog(false);

                // On a non-zero result the list stays as it was (empty on the first load) and no
                // message is shown.
                if (resultCode != 0) {

                    return;
                }

                // The payload arrives as a JSON string; both the list field and the adapter are
                // replaced, so position lookups in goToNext and select use the same list the rows
                // were drawn from.
                Type type = new TypeToken<List<OccupationInfo>>() {}.getType();
                occupations = GsonUtils.fromJsonList((String) t, type);
                occupationAdapter = new OccupationAdapter(context, occupations, CommonOccActivity.this, CommonOccActivity.this);
                listView.setAdapter(occupationAdapter);

            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }

        });

    }

    public void setActionBarPanel() {

        leftPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable backIcon = getResources().getDrawable(R.mipmap.icon_back);
        leftPanel.addItem(backIcon, "返回");

        leftPanel.setItemVisible(0, true);

        rightPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.RIGHT);
        Drawable searchIcon = getResources().getDrawable(R.mipmap.icon_me_bur_search);
        rightPanel.addItem(searchIcon, "");
        rightPanel.setItemVisible(0, true);

        setActionBarPanel(leftPanel, rightPanel, new ActionBarPanel.PanelAdapter.ItemClickListener() {

            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter adapter, View view, int position) {

                if (panelType == ActionBarPanel.PanelType.LEFT) {
                    // Only the back item at position 0 closes the screen.
                    if (position == 0) {
                        activity.finish();
                    }
                } else {
                    // Any click on the right panel opens search and passes the picker flag along;
                    // request code 100 is matched in onActivityResult.
                    Intent intent = new Intent(activity, OccupationQueryActivity.class);
                    intent.putExtra(DATA_PICKER, pickerMode);
                    startActivityForResult(intent, 100);
                }

            }

        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Checked first, so a search that ends without RESULT_OK never reaches the extra lookup on
        // data.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 100) {
            // The search result is forwarded under the same "data" key and this screen also
            // finishes, so the pick reaches whoever opened this screen.
            OccupationInfo item = (OccupationInfo) data.getSerializableExtra("data");
            Intent intent = new Intent();
            intent.putExtra("data", item);
            this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void goToNext(int position) {

        Intent intent = new Intent(context, OccupationDetailActivity.class);
        intent.putExtra("OCCITEM", occupations.get(position));
        startActivity(intent);

    }

    @Override
    public void select(int position) {

        // Outside picker mode a selection is ignored.
        if (pickerMode) {

            Intent data = new Intent();
            data.putExtra("data", occupations.get(position));
            this.setResult(RESULT_OK, data);
            finish();

        }

    }

}

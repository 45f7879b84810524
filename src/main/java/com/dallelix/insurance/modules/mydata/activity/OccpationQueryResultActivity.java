/*
 * Shows the occupations that match a search form and lets the user open one or pick one. onCreate
 * reads the form as a SerializableMap from the intent extra "occuinfo" and submits it through the
 * data control. A successful result is a JSON string, which is parsed into the occupations list
 * and bound with a new adapter. The adapter calls back goToNext to open the detail screen with the
 * item under "OCCITEM". It calls back select to return the item under "data" with RESULT_OK, but
 * only when the activity was started with "data_picker" true.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.mydata.activity.adapter.OccupationAdapter;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.util.SerializableMap;
import com.dallelix.insurance.widget.ATMostListView;
import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OccpationQueryResultActivity extends ActivityBase implements OccupationAdapter.OnGoToNextListener, OccupationAdapter.OnItemSelectListener {
    public static int RESULT_OCC_ITEM = 100;
    MyDataControl dataControl;
    ATMostListView listView;
    OccupationAdapter adapter;
    ActionBarPanel.PanelAdapter actionBarPanel;
    private Context context;

    /**
     * Replaced on every successful query. goToNext and select use adapter positions as indexes
     * into this list, so the positions must come from the adapter built on the same list.
     */
    List<OccupationInfo> occupations = new ArrayList<>();

    /**
     * Read from the intent in onCreate. When false, selecting an item does nothing.
     */
    boolean fromPicker = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
        setContentView(R.layout.occu_search_result);

        showActionBar(true);
        setActionBarTitle("查询结果");
        setActionBarPanel();

        context = getApplicationContext();
        listView = findViewById(R.id.query_occ_list);
        fromPicker = getIntent().getBooleanExtra("data_picker", false);

        // The launching intent must carry extras with a SerializableMap under "occuinfo". A null
        // map inside it makes getServiceOccData return without querying.
        getServiceOccData(((SerializableMap) getIntent().getExtras().get("occuinfo")).getMap());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    public void setActionBarPanel() {
        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable leftDrawable = getResources().getDrawable(R.mipmap.icon_back);
        actionBarPanel.addItem(leftDrawable, "返回");
        actionBarPanel.setItemVisible(0, true);
        this.setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.PanelAdapter adapter, View view, int position) {
                if (type == ActionBarPanel.PanelType.LEFT) {
                    if (position == 0) {
                        finish();
                    }
                }
            }
        });
    }

    public void getServiceOccData(Map<String, String> infoData) {
        if (infoData == null) return;

        dataControl.submitForm(infoData, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int errCode, String errCodeMsg, Object result, Object moduleId) {
                switch (errCode) {
                    case 0:
                        // The old list is emptied before the field is pointed at the newly parsed
                        // list.
                        if (occupations != null) {
                            occupations.clear();
                        }

                        // The anonymous TypeToken subclass keeps the generic List<OccupationInfo>
                        // type, so Gson can build elements of the right class.
                        Type listType = new TypeToken<List<OccupationInfo>>() {
                        }.getType();
                        // The result is cast to String, so the data control must deliver the raw
                        // JSON array text.
                        occupations = GsonUtils.fromJsonList((String) result, listType);

                        // This activity serves as both the open-detail listener and the select
                        // listener for the adapter.
                        adapter = new OccupationAdapter(context, occupations, OccpationQueryResultActivity.this, OccpationQueryResultActivity.this);
                        listView.setAdapter(adapter);
                        break;
                    // On failure the screen keeps whatever it showed and no message is given.
                    default:
                        break;
                }
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    @Override
    public void goToNext(int poision) {
        Intent intent = new Intent(context, OccupationDetailActivity.class);
        intent.putExtra("OCCITEM", occupations.get(poision));
        startActivity(intent);
    }

    @Override
    public void select(int poision) {
        if (fromPicker) {
            Intent intent = new Intent();
            // The caller reads the chosen occupation from the "data" extra of the result intent.
            intent.putExtra("data", occupations.get(poision));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}

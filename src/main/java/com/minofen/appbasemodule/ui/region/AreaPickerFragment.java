/*
 * Lets the user pick a province, then a city, then an optional district from three lists in a
 * ViewFlipper, and returns the chosen names and keys in the result bundle. Each list's click
 * handler records its choice, builds the next list's adapter and flips forward, and the step field
 * tracks which list is showing. The action bar back icon and the hardware back key both go through
 * goBack, which flips back one list. Only at the province list, or on finishing, is the action bar
 * panel saved in onActivityCreated restored.
 */
package com.minofen.appbasemodule.ui.region;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.datadictionary.ChinaAreaList;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.ModuleFragment;

import java.util.List;

public class AreaPickerFragment extends ModuleFragment {
    ViewFlipper flipper;
    ListView provinceListView;
    AreaAdapter provinceAdapter;
    ListView cityListView;
    AreaAdapter cityAdapter;
    ListView districtListView;
    AreaAdapter districtAdapter;

    /**
     * Provinces are read from this shared instance, and cities are looked up in it by province
     * name.
     */
    ChinaAreaList areaList = ChinaAreaList.instance;

    String provinceName;
    String provinceCode;
    String cityName;
    String cityCode;
    String districtName;
    String districtCode;

    // currently shown list: 0 = provinces, 1 = cities, 2 = districts
    int step;
    /**
     * Holds the state returned by backUpActionBarPanel; it is handed back to restoreActionBarPanel
     * whenever the picker is left.
     */
    int savedPanelState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, the layout_* attributes on the layout's root are not applied against
        // the container.
        View view = inflater.inflate(R.layout.fragment_area_picker, null);
        flipper = view.findViewById(R.id.area_flipper);
        provinceListView = view.findViewById(R.id.province_list);
        cityListView = view.findViewById(R.id.city_list);
        districtListView = view.findViewById(R.id.district_list);

        // Builds the province adapter and its click listener and sets step to 0, so it must run
        // after the three list views are found.
        isViewLaidOut();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard still open from the previous screen; getView() is not null here
        // because onCreateView returned a view.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // The current panel is backed up before being replaced with a single back icon.
        savedPanelState = moduleActivity.backUpActionBarPanel();
        ActionBarPanel.PanelAdapter panelAdapter = new ActionBarPanel.PanelAdapter(getActivity(),
            ActionBarPanel.PanelType.LEFT);
        panelAdapter.addItem(getResources().getDrawable(R.mipmap.ic_back), null);
        setActionBarPanel2(panelAdapter, null,
            new ActionBarPanel.PanelAdapter.ItemClickListener() {
                @Override
                public void onItemClick(ActionBarPanel.PanelType panelType,
                    ActionBarPanel.PanelAdapter adapter,
                    View view, int position) {
                    // Steps back one list first; only at the province list does it fall through to
                    // the activity's back handling and restore the panel.
                    if (!goBack()) {
                        getActivity().onBackPressed();
                        moduleActivity.restoreActionBarPanel(savedPanelState);
                    }
                }
            });
        setActionBarBackground(getResources().getDrawable(R.color.action_bar_background));
        setTitleRes(R.string.select_area);
    }

    private void isViewLaidOut() {
        provinceAdapter = new AreaAdapter(getActivity(), areaList.getProvinceList());
        provinceListView.setAdapter(provinceAdapter);
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flipper's children are assumed to be ordered province, city, district, so
                // showNext moves from provinces to cities.
                HQDataDicItem province = (HQDataDicItem) provinceAdapter.getItem(position);
                provinceName = province.getValue();
                provinceCode = province.getKey();
                loadCities();
                flipper.showNext();
            }
        });
        step = 0;
    }

    private void loadCities() {
        // A new adapter and listener replace the previous city list each time a province is
        // chosen.
        cityAdapter = new AreaAdapter(getActivity(), areaList.getCitysOfProvince(provinceName));
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HQDataDicItem city = (HQDataDicItem) cityAdapter.getItem(position);
                cityName = city.getValue();
                cityCode = city.getKey();
                List<HQDataDicItem> districtList = city.getItemList();
                // A city with a null or empty district list finishes at once with empty district
                // name and code, and the district list is never shown, so step stays 1.
                if (districtList == null || districtList.size() == 0) {
                    districtName = "";
                    districtCode = "";
                    finishSelection();
                } else {
                    loadDistricts(districtList);
                    flipper.showNext();
                }
            }
        });
        // The caller calls flipper.showNext after this returns, so step and the visible list agree
        // again once the click handler ends.
        step = 1;
    }

    private void loadDistricts(List<HQDataDicItem> districtList) {
        districtAdapter = new AreaAdapter(getActivity(), districtList);
        districtListView.setAdapter(districtAdapter);
        districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HQDataDicItem district = (HQDataDicItem) districtAdapter.getItem(position);
                districtName = district.getValue();
                districtCode = district.getKey();
                finishSelection();
            }
        });
        step = 2;
    }

    private void finishSelection() {
        // Names go under "province", "city" and "district", and keys under the three code entries;
        // whoever reads the result must use these exact key strings.
        Bundle result = getResultData();
        result.putString("province", provinceName);
        result.putString("city", cityName);
        result.putString("district", districtName);

        result.putString("provincee_code", provinceCode);
        result.putString("city_code", cityCode);
        result.putString("district_code", districtCode);

        notifyResult();
        // The panel is restored only after the result has been sent.
        moduleActivity.restoreActionBarPanel(savedPanelState);
    }

    @Override
    protected void resetState() {
        super.resetState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so a recreated fragment starts at the province list.
        step = 0;
    }

    /**
     * For example, at step 2 it shows the city list, sets step to 1 and returns true; at step 0 it
     * leaves the flipper alone and returns false, so the caller leaves the screen.
     */
    private boolean goBack() {
        boolean ret = false;
        if (step == 2) {
            flipper.showPrevious();
            ret = true;
            step = 1;
        } else if (step == 1) {
            flipper.showPrevious();
            ret = true;
            step = 0;
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // A back-key down that moved back one list is consumed here. Any other back event, whether
        // an up action or a down at the province list, restores the saved panel and then goes to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (goBack()) {
                    return true;
                }
            }
            moduleActivity.restoreActionBarPanel(savedPanelState);
        }

        ret = super.onKeyDown(keyCode, event);

        return ret;
    }

    /**
     * Shows each item's value text using the item_area layout, and uses the position as the item
     * id.
     */
    class AreaAdapter extends BaseAdapter {
        List<HQDataDicItem> items;
        Context context;
        LayoutInflater inflater;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A layout is inflated only when no recycled view is given; a reused view just has
                // its text replaced.
                view = inflater.inflate(R.layout.item_area, null);
            }
            TextView tv = view.findViewById(R.id.area_name);
            tv.setText(items.get(position).getValue());
            return view;
        }

        public AreaAdapter(Context context, List<HQDataDicItem> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(this.context);
        }
    }
}

/*
 * Lets the user pick a point of interest as a work-log location and returns it to the caller.
 * onCreate creates a WorkLogLocationPresenter and starts it after the list is set up. The
 * presenter reports back through the LocationView callbacks setCurrentLocation, setOtherLocation,
 * hideOtherLocation and locationError. The user picks either the current-location row or one row
 * of the nearby list; each choice goes to presenter.selectPoi, and the view keeps the two choices
 * mutually exclusive. Saving opens a confirmation dialog whose positive button returns
 * presenter.getLocation() under the "location" extra with RESULT_OK, and onDestroy stops the
 * presenter.
 */
package com.dallelix.insurance.modules.worklog.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.services.core.PoiItem;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.worklog.WorkLogContract;
import com.dallelix.insurance.modules.worklog.bean.Location;
import com.dallelix.insurance.modules.worklog.presenter.WorkLogLocationPresenter;
import com.dallelix.insurance.widget.LocationItem;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.util.List;

public class LocationActivity extends ActivityBase implements WorkLogContract.LocationView {

    private static final String TAG = "LocationActivity";
    @BindView(R.id.work_log_location_refresh)
    TextView refreshTextView;
    @BindView(R.id.work_log_location_current)
    LocationItem currentLocation;
    @BindView(R.id.work_log_location_recyclerview)
    RecyclerView otherLocationRecycler;
    @BindView(R.id.work_log_location_other)
    TextView otherTextView;

    /**
     * Created in onCreate; setPresenter can replace it, and later calls go to whichever instance
     * was set last.
     */
    private WorkLogContract.LocationPresenter presenter;
    private LocationAdapter adapter;
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_log_location);
        setActionBarTitle("选择定位");
        // Binding must happen before initLocationList and presenter.start, because both use the
        // bound views.
        ButterKnife.bind(this);
        presenter = new WorkLogLocationPresenter(this);
        // Runs before presenter.start so the adapter already exists if the presenter reports
        // nearby places right away.
        initLocationList();
        presenter.start();

        setActionBarPanel();

    }

    public void setActionBarPanel() {
        ActionBarPanel.PanelAdapter leftPanelAdapter = new ActionBarPanel.PanelAdapter(
                this, ActionBarPanel.PanelType.LEFT);
        ActionBarPanel.PanelAdapter rightPanelAdapter = new ActionBarPanel.PanelAdapter(
                this, ActionBarPanel.PanelType.RIGHT);

        leftPanelAdapter.addItem(
                getResources().getDrawable(R.mipmap.icon_back), "返回");
        leftPanelAdapter.setItemVisible(0, true);
        rightPanelAdapter.addItem(
                null, "保存");
        rightPanelAdapter.setItemVisible(0, true);
        setActionBarPanel(leftPanelAdapter, rightPanelAdapter,
                new ActionBarPanel.PanelAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(ActionBarPanel.PanelType panelType,
                                            ActionBarPanel.PanelAdapter adapter, View view, int position) {
                        if (panelType == ActionBarPanel.PanelType.LEFT) {
                            switch (position) {
                                case 0:
                                    LocationActivity.this.finish();
                                    break;
                            }
                        } else {
                            // Any right-panel position opens the dialog; only one item is added on
                            // that side.
                            confromDialog();
                        }
                    }
                });
    }

    /**
     * The dialog cannot be cancelled, so the user has to pick a button; the negative button only
     * closes the dialog and leaves the activity open.
     */
    public void confromDialog() {
        new AlertDialog.Builder(this)
                .setMessage("定位选择后不可更改，确认使用该定位么？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The returned location comes from what the presenter holds after its
                        // selectPoi calls, not from the views.
                        Location location = presenter.getLocation();
                        Intent intent = new Intent();
                        intent.putExtra("location", location);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    private void initLocationList() {


        otherLocationRecycler.setLayoutManager(new LinearLayoutManager(this));

        adapter = new LocationAdapter();
        otherLocationRecycler.setAdapter(adapter);

        // The current-location row always shows its divider, while list rows get one only at the
        // end (see onBindViewHolder).
        currentLocation.setDividerVisible(true);
    }

    @OnClick(R.id.work_log_location_refresh)

    public void rePosition() {
        // Asks the presenter to load the location again; new results arrive through the view
        // callbacks.
        presenter.loadLocation();
    }

    @OnClick(R.id.work_log_location_current)
    public void useCurrentLocation(View view) {
        // The tag is the PoiItem stored by setCurrentLocation. Clearing the adapter's selection
        // and rebinding removes any highlight from the list rows.
        presenter.selectPoi((PoiItem) view.getTag());
        view.setSelected(true);
        adapter.selectedLocation = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public void setPresenter(WorkLogContract.LocationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setCurrentLocation(PoiItem poiItem) {
        // The second line joins city, area name and snippet with no separator; for example, "A",
        // "B" and "C" show as "ABC".
        currentLocation.setLocation(poiItem.getTitle(), poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
        // Stored as the view tag so that useCurrentLocation can pass the same PoiItem to the
        // presenter.
        currentLocation.setTag(poiItem);
    }

    @Override
    public void setOtherLocation(List<PoiItem> poiItemList) {

        // Replacing the list keeps selectedLocation, so a row stays highlighted only if the very
        // same PoiItem object appears in the new list.
        adapter.setLocations(poiItemList);
        otherTextView.setVisibility(View.VISIBLE);
        otherLocationRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the heading and the list together, so neither is shown without the other.
     */
    public void hideOtherLocation() {
        otherTextView.setVisibility(View.GONE);
        otherLocationRecycler.setVisibility(View.GONE);
    }

    public void locationError(String msg) {

        // Shows the presenter's message as a short toast.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the PoiItem currently bound to the row, so the click listener, which is created once
     * per holder, reads the right item after recycling.
     */
    static class LocationViewHolder extends RecyclerView.ViewHolder {

        public PoiItem location;
        public LocationItem itemView;

        public LocationViewHolder(LocationItem itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    class LocationAdapter extends RecyclerView.Adapter {

        private List<PoiItem> locations;
        /**
         * The one list item chosen by the user, compared by reference in onBindViewHolder; null
         * means no list row is selected.
         */
        private PoiItem selectedLocation;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LocationItem locationItem = new LocationItem(parent.getContext());
            locationItem.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LocationViewHolder viewHolder = new LocationViewHolder(locationItem);
            locationItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // viewHolder.location is read at click time, so a recycled holder reports the
                    // item it shows now.
                    selectedLocation = viewHolder.location;

                    presenter.selectPoi(viewHolder.location);
                    // Deselecting the current-location row keeps only one choice highlighted; the
                    // full rebind then clears the previously selected row.
                    currentLocation.setSelected(false);
                    LocationAdapter.this.notifyDataSetChanged();

                }
            });

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            LocationViewHolder viewHolder = (LocationViewHolder) holder;

            PoiItem location = locations.get(position);
            // Logs each bound item as JSON.
            Log.i(TAG, "onBindViewHolder\t" + GsonUtils.gson.toJson(location));
            viewHolder.itemView.setLocation(location.getTitle(), location.getCityName() + location.getAdName() + location.getSnippet());
            viewHolder.location = location;

            // This is a reference comparison, so an equal but distinct PoiItem is not shown as
            // selected.
            if (location == selectedLocation) {
                viewHolder.itemView.setSelected(true);
            } else {
                viewHolder.itemView.setSelected(false);
            }

            // Only the last row shows a divider; with 3 items, only position 2 gets one.
            viewHolder.itemView.setDividerVisible(position == getItemCount() - 1);
        }

        @Override
        public int getItemCount() {
            // The list is null until the first setOtherLocation call and counts as empty until
            // then.
            return locations == null ? 0 : locations.size();
        }

        public void setLocations(List<PoiItem> locations) {
            this.locations = locations;
            notifyDataSetChanged();
        }
    }
}

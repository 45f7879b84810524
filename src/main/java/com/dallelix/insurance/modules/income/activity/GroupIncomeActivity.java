/*
 * Shows one group's income card at the top and a list of its sub-groups or bred groups below.
 * GroupIncomePresenter receives the month, group, sub-group list and superior name from the
 * launching intent, and calls the view setters. GroupItemViewHolder binds a GroupInfo to an
 * AbsGroupIncomeItemView for both the top card and the list rows. Tapping a card launches a new
 * GroupIncomeActivity for that group, so the screen drills down one level per instance.
 * SubGroupAdapter gives every row the same view type, month and current group, and a row picks up
 * those values only when it is bound.
 */
package com.dallelix.insurance.modules.income.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.income.IncomeContract;
import com.dallelix.insurance.modules.income.bean.GroupInfo;
import com.dallelix.insurance.modules.income.presenter.GroupIncomePresenter;
import com.dallelix.insurance.modules.income.view.AbsGroupIncomeItemView;
import com.dallelix.insurance.modules.income.view.GroupIncomeBredItem;
import com.dallelix.insurance.modules.income.view.GroupIncomeCurrentItem;
import com.dallelix.insurance.modules.income.view.GroupIncomeSubGroupItem;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.widget.DividerDecoration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GroupIncomeActivity extends ActivityBase implements IncomeContract.GroupIncomeView{
    @BindView(R.id.current_item)
    GroupIncomeCurrentItem currentItem;
    @BindView(R.id.sub_group_label)
    TextView subGroupLabelTextView;
    @BindView(R.id.scrollView)
    NestedScrollView subGroupLayout;
    @BindView(R.id.recyclerView)
    RecyclerView subGroupRecyclerView;
    @BindView(R.id.backTextView)
    TextView backTextView;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.no_result_layout)
    View noResultLayout;
    @BindView(R.id.imageview)
    ImageView imageView;
    @BindView(R.id.no_message_textview)
    TextView noMessageText;
    @BindView(R.id.titleLayout)
    RelativeLayout titleLayout;

    /**
     * Built in initViews from the intent extras; setPresenter can replace it later.
     */
    private IncomeContract.GroupIncomePresenter presenter;
    /**
     * Wraps the top card rather than a RecyclerView row, so the same binding and drill-down code
     * serves the header.
     */
    private GroupItemViewHolder currentHolder;
    private SubGroupAdapter subGroupAdapter;
    /**
     * Remembered so showNoData can keep the top card visible once a group has been bound.
     */
    private GroupInfo currentGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionBar(false);
        setContentView(R.layout.activity_group_income);
        ButterKnife.bind(this);

        initViews();
    }

    private void initViews() {
        // Pushes the title bar down by the status bar height so it clears a translucent status
        // bar; the cast needs titleLayout to sit directly in a ConstraintLayout.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        ViewGroup parent = (ViewGroup) titleLayout.getParent();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleLayout.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        parent.updateViewLayout(titleLayout,layoutParams);
        subGroupLayout.setSmoothScrollingEnabled(false);
        // Starts the scroll view at the top instead of jumping to a focused child such as the
        // list.
        subGroupLayout.scrollTo(0,0);
        currentHolder = new GroupItemViewHolder(currentItem);
        subGroupAdapter = new SubGroupAdapter();
        subGroupRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        subGroupRecyclerView.setAdapter(subGroupAdapter);
        subGroupRecyclerView.addItemDecoration(new DividerDecoration(getResources(), R.color.divider_color, 1, 1));
        // The extra keys read here must match the ones openSubGroup writes, including the spelling
        // "subGoupList"; a missing month arrives as -1.
        int month = getIntent().getIntExtra("month",-1);
        GroupInfo groupInfo = getIntent().getParcelableExtra("groupInfo");
        ArrayList<GroupInfo> subList = getIntent().getParcelableArrayListExtra("subGoupList");
        String superName = getIntent().getStringExtra("superName");
        presenter = new GroupIncomePresenter(this,month,groupInfo,subList,superName);
        // Starting the presenter triggers the setter callbacks below, so all views and the adapter
        // must already be set up.
        presenter.start();
    }

    @OnClick(R.id.backTextView)
    public void backOnClick(){
        finish();
    }

    @Override
    public void setPresenter(IncomeContract.GroupIncomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setBackText(String text){
        backTextView.setText(text);
    }

    @Override
    public void setTitle(String title){
        titleTextView.setText(title);
    }

    @Override
    public void showDialog(boolean show) {
        showProgressDialog(show);
    }

    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void setSubGroupLabel(String orgLevel, int members) {
        // Only level codes "03", "02" and "01" have a label resource; for any other code the old
        // text stays but the view is still shown.
        int stringId = getSubGroupLabelRes(orgLevel);
        if(stringId != -1) {
            String label = getResources().getString(stringId, members);
            subGroupLabelTextView.setText(label);
        }
        subGroupLabelTextView.setVisibility(View.VISIBLE);
    }


    @Override
    public void setBredGroupLabel(String orgLevel, int bredCount) {
        // An unknown level gives an empty suffix, so the label is formatted without one.
        String label = getResources().getString(R.string.income_group_income_bred_label,
                getLevelSuffix(orgLevel), bredCount);
        subGroupLabelTextView.setText(label);
        subGroupLabelTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCurrentGroup(GroupInfo groupInfo) {
        currentGroup = groupInfo;
        // The top card's parent is the group itself, so tapping it passes its own name on as
        // superName.
        currentHolder.setParentGroup(groupInfo);
        // Every list row gets this group as its parent when bound, so a row tap passes this
        // group's name to the child screen.
        subGroupAdapter.currentGroup = groupInfo;
        currentHolder.bindGroup(groupInfo);
        currentItem.setVisibility(View.VISIBLE);
        // Runs after bindGroup because bindGroup sets rearedGens as the generation; the top card
        // always shows 0 instead.
        currentHolder.getItemView().setBredGeneration(0);
    }

    @Override
    public void setSubGroupList(List<GroupInfo> subGroupList) {
        subGroupAdapter.setItems(subGroupList);
        subGroupLayout.setVisibility(View.VISIBLE);
        noResultLayout.setVisibility(View.GONE);
    }

    @Override
    public void setMonth(int month) {
        currentHolder.setMonth(month);
        subGroupAdapter.setMonth(month);
    }

    @Override
    public void setType(int type) {
        subGroupAdapter.setViewType(type);
    }

    @OnClick(R.id.current_item)
    public void showSubGroup(View view){
        // Only in view type 2 does the top card open anything, and it hands the presenter's group
        // list to the new screen; the holder adds no listener of its own here because ButterKnife
        // already set one.
        if(subGroupAdapter.viewType == 2) {
            GroupInfo groupInfo = (GroupInfo) view.getTag();
            currentHolder.openSubGroup(groupInfo,presenter.getGroups());
        }
    }

    @Override
    public void setShowError(){
        // The error state hides the top card, label and list, and shows only the no-result layout.
        currentItem.setVisibility(View.GONE);
        subGroupLabelTextView.setVisibility(View.GONE);
        subGroupLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.icon_user_wifi_none);
        noMessageText.setText("网络错误~");
    }
    @Override
    public void showNoData() {
        // With a group already bound, the top card stays visible above the empty message.
        if(currentGroup == null) currentItem.setVisibility(View.GONE);
        subGroupLabelTextView.setVisibility(View.GONE);
        subGroupLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.icon_user_goods_none);
        noMessageText.setText("暂无数据~");
    }

    /**
     * Maps level codes "03", "02" and "01" to a suffix character; any other code, including null,
     * gives an empty string.
     */
    private String getLevelSuffix(String org) {
        String suffix ="";
        if("03".equals(org)) suffix = "区";
        else if("02".equals(org)) suffix = "部";
        else if("01".equals(org)) suffix = "组";

        return suffix;
    }

    /**
     * Returns -1 for any level code without a sub-group label, which setSubGroupLabel checks
     * before formatting.
     */
    private int getSubGroupLabelRes(String org){
        int stringId = -1;
        if("03".equals(org))
            stringId = R.string.income_group_income_area_sub_label;
        else if("02".equals(org))
            stringId = R.string.income_group_income_depart_sub_label;
        else if("01".equals(org))
            stringId = R.string.income_group_income_team_sub_label;

        return stringId;
    }

    /**
     * One holder class for both the header and the rows; month and parentGroup are kept only so a
     * click can build the drill-down intent.
     */
    static class GroupItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private int month;
        private GroupInfo parentGroup;
        /**
         * Groups thousands and always shows two decimals; in an English locale 12345.6 becomes
         * "12,345.60" and 0 becomes "0.00".
         */
        private DecimalFormat moneyFormat = new DecimalFormat(",##0.00");

        public GroupItemViewHolder(AbsGroupIncomeItemView itemView) {
            super(itemView);
            // A listener set earlier takes priority: the top card already has the ButterKnife
            // listener, while new rows from the adapter get this holder.
            if(!itemView.hasOnClickListeners())
                itemView.setOnClickListener(this);
        }

        public void bindGroup(GroupInfo group){
            AbsGroupIncomeItemView itemView = (AbsGroupIncomeItemView) this.itemView;
            // The tag holds the group for onClick and showSubGroup to read back; it is set even
            // when the group is null.
            itemView.setTag(group);
            if(itemView != null && group != null) {

                //如果是当前组的item
                if(itemView instanceof GroupIncomeCurrentItem &&
                        !(itemView instanceof GroupIncomeBredItem)) {

                    //处理当前组名称为空的时候
                    if(TextUtils.isEmpty(group.orgName)) {
                        // Writes the fallback name into the GroupInfo itself, so it is also the
                        // name later sent as superName.
                        group.orgName = itemView.getResources().getString(R.string.income_group_income_my_group_label,
                                group.getOrgLevelStr());
                    }
                    ((GroupIncomeCurrentItem)itemView).setBredTitleIcon(getLevelIcon(group.orgLevel));
                }
                itemView.setBredTitle(group.orgName);
                itemView.setBredGeneration(group.rearedGens);
                boolean isSubGroupItem = GroupIncomeSubGroupItem.class.isInstance(itemView);
                // Only sub-group rows get the currency sign; for example, 1234.5 shows as
                // "¥1,234.50" on a row and "1,234.50" on the header.
                itemView.setMonthTotal((isSubGroupItem?"¥":"")+moneyFormat.format(group.preTaxIncome));
                itemView.setYearTotal((isSubGroupItem?"¥":"")+moneyFormat.format(group.preTaxIncomeSum));

                if(GroupIncomeSubGroupItem.class.isInstance(itemView)) {
                    ((GroupIncomeSubGroupItem) itemView).setNextVisible(!"00".equals(group.orgLevel));
                }
            }
        }

        /**
         * The month is also stored so that openSubGroup can forward it to the child screen.
         */
        public void setMonth(int month){
            this.month = month;
            AbsGroupIncomeItemView itemView = (AbsGroupIncomeItemView) this.itemView;
            if(itemView != null) itemView.setMonthTotalLabel(month);
        }

        public AbsGroupIncomeItemView getItemView(){
            return ((AbsGroupIncomeItemView) itemView);
        }

        private Drawable getLevelIcon(String org){
            int resId = -1;
            if("03".equals(org))
                resId = R.mipmap.income_area_icon;
            else if("02".equals(org))
                resId = R.mipmap.income_department_icon;
            else if("01".equals(org))
                resId = R.mipmap.income_team_icon;

            // Returns null for an unknown level, which clears the title icon.
            return resId != -1? itemView.getResources().getDrawable(resId):null;
        }

        @Override
        public void onClick(View v) {
            GroupInfo group = (GroupInfo) v.getTag();
            //级别为 00 的没有下级可打开
            if(group != null && !"00".equals(group.orgLevel)) {
                // A row tap passes no sub list, so the child screen receives no "subGoupList"
                // extra.
                openSubGroup(group,null);
            }
        }

        /**
         * Needs setParentGroup to have run first, because parentGroup's name is read for the
         * superName extra.
         */
        public void openSubGroup(GroupInfo group,ArrayList<GroupInfo> subList) {
            Context context = itemView.getContext();
            Intent intent = new Intent(context,GroupIncomeActivity.class);
            intent.putExtra("month",month);
            intent.putExtra("groupInfo", (Parcelable) group);
            intent.putExtra("superName", parentGroup.orgName);
            if(subList != null && !subList.isEmpty())
                intent.putParcelableArrayListExtra("subGoupList",subList);
            // Each drill-down starts a new activity on top of this one; going back returns to the
            // previous level.
            context.startActivity(intent);
        }

        public void setParentGroup(GroupInfo parentGroup) {
            this.parentGroup = parentGroup;
        }
    }

    /**
     * The single viewType is returned for every position, so all rows in a list are of the same
     * item class.
     */
    public static class SubGroupAdapter extends RecyclerView.Adapter<GroupItemViewHolder>{

        private int viewType;
        private int month;
        private List<GroupInfo> items;
        private GroupInfo currentGroup;

        @Override
        public GroupItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent,viewType);
        }

        public GroupItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            AbsGroupIncomeItemView itemView = null;

            // Type 1 creates sub-group rows and type 2 creates bred rows, and the value comes from
            // setType through setViewType.
            if(viewType == 1) itemView = new GroupIncomeSubGroupItem(parent.getContext());
            else if(viewType == 2) itemView = new GroupIncomeBredItem(parent.getContext());

            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            return new GroupItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GroupItemViewHolder holder, int position) {
            bindItem(holder,position);
        }

        public void bindItem(GroupItemViewHolder holder, int position) {
            GroupInfo groupInfo = items.get(position);
            holder.setMonth(month);
            holder.bindGroup(groupInfo);
            // The parent group is set on every bind because recycled holders may have been bound
            // under another group.
            holder.setParentGroup(currentGroup);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public int getItemCount() {
            // A null item list counts as empty, so the list can render before setItems is called.
            return items == null? 0:items.size();
        }

        public void setItems(List<GroupInfo> items) {
            this.items = items;
            // A full refresh rebinds every row, which also applies any month or current group set
            // before this call.
            notifyDataSetChanged();
        }

        /**
         * No refresh is triggered here, so the new month reaches a row only the next time it is
         * bound.
         */
        public void setMonth(int month) {
            this.month = month;
        }

        public void setViewType(int type) {
            this.viewType = type;
        }
    }
}

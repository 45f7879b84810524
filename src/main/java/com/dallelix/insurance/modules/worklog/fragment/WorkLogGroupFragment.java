/*
 * Shows a team's members in one RecyclerView, split into a direct section and a subordinate
 * section, each headed by a label row. The contract callbacks only store data or switch
 * visibility. showMembers and appendMembers keep the two lists, and showError keeps the text
 * placed into the subordinate label. hideProgress shows the no-result text, and clearMembers shows
 * the list and rebinds it. The adapter reads the fragment's fields directly, so new lists appear
 * once clearMembers calls notifyDataSetChanged. Tapping a member row opens WorkLogActivity for
 * that member.
 */
package com.dallelix.insurance.modules.worklog.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modules.worklog.WorkLogContract;
import com.dallelix.insurance.modules.worklog.activity.WorkLogActivity;
import com.dallelix.insurance.modules.worklog.bean.TeamMember;
import com.dallelix.insurance.widget.TeamMemberItemView;

import java.util.List;

public class WorkLogGroupFragment extends BaseFragment implements View.OnClickListener, WorkLogContract.TeamListView {
    private static final String TAG = WorkLogGroupFragment.class.getSimpleName();
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.no_result_textview)
    TextView noResultTextView;
    /**
     * Created in onActivityCreated, so clearMembers depends on the activity having been created
     * first.
     */
    private GroupAdapter adapter;
    /**
     * Replaced wholesale by showMembers; when null or empty, neither this section nor its label
     * row is counted or shown.
     */
    private List<TeamMember> directMembers;
    /**
     * Replaced wholesale by appendMembers, with the same null-or-empty rule as directMembers.
     */
    private List<TeamMember> subordinateMembers;
    /**
     * Filled into the subordinate label's format string; it stays null until showError is called.
     */
    private String leaderName;
    private WorkLogContract.WorkLogEditPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutResId(R.layout.fragment_work_log_group_log);
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Fills recyclerView and noResultTextView through WorkLogGroupFragment_ViewBinding; both
        // are used by setupRecycler and the visibility callbacks.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecycler();
    }

    /**
     * Runs from onActivityCreated, after onCreateView has bound recyclerView.
     */
    private void setupRecycler() {
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setPresenter(WorkLogContract.WorkLogEditPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMembers(List<TeamMember> members) {
        directMembers = members;
    }

    @Override
    public void appendMembers(List<TeamMember> members) {
        subordinateMembers = members;
    }

    @Override
    public void showError(String message) {
        leaderName = message;
    }

    @Override
    public void hideProgress() {
        noResultTextView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void clearMembers() {
        noResultTextView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Flattens both lists into one position range, with a label row before each non-empty section.
     * For example, 3 direct and 2 subordinate members give 0 label, 1-3 direct, 4 label, 5-6
     * subordinate.
     */
    class GroupAdapter extends RecyclerView.Adapter {

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Label rows are position 0 and, only when direct members exist, the row just after
            // them (4 in the 3-direct example). If there are no direct members, position 0 is the
            // subordinate label.
            if (position == 0 || (directMembers != null && !directMembers.isEmpty() && position == directMembers.size() + 1))
                return 1;
            return 2;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            fitItemLayout(viewHolder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GroupViewHolder viewHolder = ((GroupViewHolder) holder);
            bindItem(viewHolder, position);
        }

        @Override
        public int getItemCount() {
            // Each non-empty list adds its size plus one label row. 3 direct and 2 subordinate
            // give 4 + 3 = 7.
            int count = 0;
            if (directMembers != null && !directMembers.isEmpty())
                count += directMembers.size() + 1;
            if (subordinateMembers != null && !subordinateMembers.isEmpty())
                count += subordinateMembers.size() + 1;
            return count;
        }

        public GroupViewHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = null;
            // View type 1 is a label and 2 is a member row; only member rows get the fragment as
            // click listener, so onClick never sees labels.
            if (viewType == 1) {
                itemView = View.inflate(parent.getContext(), R.layout.label_work_log, null);
            } else {
                itemView = new TeamMemberItemView(parent.getContext());
                itemView.setOnClickListener(WorkLogGroupFragment.this);
            }
            return new GroupViewHolder(itemView, viewType);
        }

        /**
         * Inflated with no parent, the row carries no width or height from XML, so once attached
         * it is forced to full width. Labels get a fixed dimen30 height, and other rows wrap their
         * content.
         */
        public void fitItemLayout(GroupViewHolder viewHolder) {
            ViewGroup parent = ((ViewGroup) viewHolder.itemView.getParent());
            if (parent != null) {
                ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (viewHolder.viewType == 1)
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dimen30);
                parent.updateViewLayout(viewHolder.itemView, layoutParams);
            }
        }

        public void bindItem(GroupViewHolder viewHolder, int position) {
            Log.i(TAG,"position:"+position);
            int viewType = getItemViewType(position);
            if (viewType != 1) {
                int directMemberLength = 0;
                if (directMembers != null)
                    directMemberLength = directMembers.size();
                TeamMember member;
                // Positions 1 to directMemberLength map to direct members shifted by the leading
                // label. Later positions skip both that block and the second label, so in the
                // 3-direct example position 5 gives 5 - 1 - 3 - 1 = 0.
                if (position <= directMemberLength) {
                    member = directMembers.get(position - 1);
                } else {
                    // With no direct members there is only one label before the subordinates, so
                    // only one row is subtracted.
                    if (directMemberLength == 0) {
                        member = subordinateMembers.get(position - 1);
                    } else {
                        member = subordinateMembers.get(position - 1 - directMemberLength - 1);
                    }
                }
                viewHolder.memberView.setMember(member);
            } else {
                // Position 0 is the direct label only when direct members exist. Every other label
                // row is the subordinate label, formatted with leaderName.
                if (position == 0 && directMembers != null && !directMembers.isEmpty()) {
                    viewHolder.labelView.setText(R.string.work_log_group_direct_label);
                } else {
                    viewHolder.labelView.setText(getResources().getString(R.string.work_log_group_subordinate_label, leaderName));
                }
            }
        }
    }

    /**
     * Holds the row cast to its concrete type by view type: labelView for type 1, memberView
     * otherwise, leaving the other field null.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView labelView;
        public TeamMemberItemView memberView;
        private int viewType;

        public GroupViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == 1) {
                this.labelView = ((TextView) itemView);
            } else {
                this.memberView = (TeamMemberItemView) itemView;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only member rows are wired to this listener; the member is read back from the row bound
        // in bindItem.
        if (v instanceof TeamMemberItemView) {
            TeamMember member = ((TeamMemberItemView) v).getMember();
            Intent intent = new Intent(getContext(), WorkLogActivity.class);
            intent.putExtra("member", member);
            startActivity(intent);
        }
    }
}

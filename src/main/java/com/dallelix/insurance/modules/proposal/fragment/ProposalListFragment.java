/*
 * Shows the proposal list for a search keyword in a RecyclerView inside a NestedScrollView,
 * switching to an empty layout when there is nothing to show, and asks for more rows near the
 * bottom. Row actions reach the fragment as the adapter's listener and go to the presenter or open
 * a web page. Tapping an appointment starts the dialer and registers a phone-state receiver. When
 * the line goes idle, the appointment is marked called and reported to the presenter. When the
 * dialer returns, the receiver is dropped and that row is redrawn.
 */
package com.dallelix.insurance.modules.proposal.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modules.proposal.ProposalContract;
import com.dallelix.insurance.modules.proposal.presenter.ProposalPresenter;
import com.dallelix.insurance.modules.proposal.entry.AppointmentEntry;
import com.dallelix.insurance.modules.proposal.entry.ProposalEntry;
import com.dallelix.insurance.receiver.PhoneStateReciver;
import com.dallelix.insurance.util.WebViewRouter;
import com.dallelix.insurance.widget.DividerDecoration;
import com.dallelix.insurance.widget.ProposalListItemView;

import java.util.List;

public class ProposalListFragment extends BaseFragment implements ProposalContract.ProposalListView, PhoneStateReciver.CallStateListener, ProposalListItemView.OnItemActionListener {
	private static final String logTag = "ProposalListFragment";
	private String keyword;
	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;
	@BindView(R.id.empty_layout)
	View emptyLayout;
	@BindView(R.id.proposal_layout)
	NestedScrollView resultLayout;

	private ProposalListAdapter adapter;
	private ProposalContract.ProposalListPresenter presenter;
	/**
	 * Set by the copy, disable and edit actions and never cleared here; callers read it through
	 * isDataChanged.
	 */
	private boolean dataChanged = false;
	private PhoneStateReciver phoneReceiver;

	/**
	 * These three fields carry one call from onAppointmentClick through onPhoneStateEvent to
	 * onActivityResult; pendingPosition stays -1 until a matching idle event arrives.
	 */
	private ProposalEntry pendingEntry = null;      // 正在外呼的保单主体
	private AppointmentEntry pendingAppointment = null; // 正在外呼的外呼计划
	private int pendingPosition = -1;      // 正在外呼的保单位置

	@Override
	public void setPresenter(ProposalContract.ProposalListPresenter presetner) {
		attachPresenter((ProposalContract.ProposalListPresenter) presetner);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflated without a parent. The keyword must be read here because initRecyclerView, run
		// later from onActivityCreated, hands it to the new presenter.
		View contentView = inflater.inflate(R.layout.activity_proposal_list, null);

		Bundle bundle = getArguments();
		if (null != bundle) {
			keyword = bundle.getString("keyword");
		}
		ButterKnife.bind(this, contentView);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initRecyclerView();
	}

	/**
	 * Remembers the keyword so a later result carrying hasChange reruns the same search.
	 */
	public void search(String keyword) {
		this.keyword = keyword;
		presenter.searchKeyword(keyword);
	}

	private void initRecyclerView() {

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// The adapter and its listener are set before any view holder exists, since
		// onCreateViewHolder hands listener to each row view when that view is made.
		adapter = new ProposalListAdapter();
		adapter.listener = this;
		recyclerView.setAdapter(adapter);

		resultLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Upward scrolls, where scrollY is below oldScrollY, never trigger loading.
				if (scrollY < oldScrollY)
					return;
				loadMoreIfNeeded(recyclerView);
			}
		});
		recyclerView.addItemDecoration(new DividerDecoration(getResources(), R.color.divider_color, getResources().getDimensionPixelSize(R.dimen.dimen10), 1));
		// The new presenter object is not kept here; the presenter field is filled only through
		// setPresenter or attachPresenter.
		new ProposalPresenter(this, keyword);
	}

	public void attachPresenter(ProposalContract.ProposalListPresenter presenter) {
		this.presenter = presenter;
		this.presenter.start();
	}

	@Override
	public void showLoading(boolean visibility) {
		showProgress(visibility);
	}

	@Override
	public void showMessage(String msg) {
		showToast(msg);
	}

	@Override
	public void showProposalList(List<ProposalEntry> proposalEntries) {
		// A null or empty result only swaps the visible layout; the adapter keeps whatever entries
		// it had before.
		if (proposalEntries == null || proposalEntries.isEmpty()) {
			emptyLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
		} else {
			// The adapter keeps this list by reference and redraws every row.
			adapter.setEntries(proposalEntries);
			emptyLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
		}
	}

	private void loadMoreIfNeeded(RecyclerView recyclerView) {
		Rect rect = new Rect();
		recyclerView.getLocalVisibleRect(rect);
		// Loads more when the visible bottom is within 500 px of the list height. For example, a
		// height of 3000 and a visible bottom of 2600 give 3100 >= 3000, so loadProposals runs.
		// With no presenter yet, nothing happens.
		if ((rect.bottom + 500) >= recyclerView.getHeight() && presenter != null) {
			presenter.loadProposals();
		}
	}

	@Override
	public void onItemClick(ProposalEntry entry) {
		openDetail(entry);
	}

	@Override
	public void onAppointmentClick(ProposalEntry entry, AppointmentEntry appoint) {

		String phoneNo = appoint.appointmentPhone;
		// The entry and appointment are recorded before the number is checked; with an empty
		// number nothing else happens.
		pendingEntry = entry;
		pendingAppointment = appoint;

		if (!TextUtils.isEmpty(phoneNo)) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNo));

			PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			// With no activity able to handle ACTION_DIAL, the method returns before dialing or
			// listening.
			if (null == list || list.isEmpty())
				return;
			// Pins the intent to the first matching app; request code 1111 lets onActivityResult
			// recognise the dialer's return.
			intent.setPackage(list.get(0).activityInfo.packageName);
			startActivityForResult(intent, 1111);

			// Any earlier receiver is unregistered first, so only one listens for phone state
			// changes.
			if (phoneReceiver != null) {
				getContext().unregisterReceiver(phoneReceiver);
			}
			phoneReceiver = new PhoneStateReciver(this);
			IntentFilter connectFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			getContext().registerReceiver(phoneReceiver, connectFilter);
		}
	}

	@Override
	public void onCopyClick(ProposalEntry entry) {
		// The copy action is passed to the presenter's openProposal.
		presenter.openProposal(entry);
		dataChanged = true;
	}

	@Override
	public void onDisableClick(ProposalEntry entry) {
		presenter.deleteProposal(entry);
		dataChanged = true;
	}

	@Override
	public void onEditClick(ProposalEntry entry) {
		openDetail(entry);
		dataChanged = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning screen that sets hasChange to true reruns the current keyword search.
		if (data != null && data.getBooleanExtra("hasChange", false)) {
			presenter.searchKeyword(keyword);
		}
		// On the dialer's return, the receiver is released and the row recorded by
		// onPhoneStateEvent, if any, is redrawn to show its called state; the position then goes
		// back to -1.
		if (requestCode == 1111) {
			if (phoneReceiver != null) {
				getContext().unregisterReceiver(phoneReceiver);
			}
			phoneReceiver = null;
			if (pendingPosition != -1) {
				adapter.notifyItemChanged(pendingPosition);
			}
			pendingPosition = -1;
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters a receiver left from a call so it does not outlive the fragment.
		if (phoneReceiver != null) {
			getContext().unregisterReceiver(phoneReceiver);
			phoneReceiver = null;
		}
		super.onDestroy();
	}

	private void openDetail(ProposalEntry entry) {
		// Both opening and editing load the create-plan page for the entry's planId through the
		// web view router.
		WebViewRouter.instance.openUrl(getContext(), AppConfig.getCreatePlanUrl(entry.planId));
	}

	public boolean isDataChanged() {
		return dataChanged;
	}

	@Override
	public void onPhoneStateEvent(int stateCode, String phoneNo) {
		// Acts only for a pending call, only when the line becomes idle, and only when the
		// reported number is empty or equals the dialed one; any other state or number is ignored.
		if (pendingAppointment != null && pendingEntry != null &&
				stateCode == TelephonyManager.CALL_STATE_IDLE &&
				(TextUtils.isEmpty(phoneNo) || phoneNo.equals(pendingAppointment.appointmentPhone))) {

			pendingAppointment.setCalled();
			// Sends the plan id and the appointment's position in the entry's appointmentList,
			// then records the entry's row so onActivityResult can redraw it.
			presenter.openProposalAt(pendingEntry.planId, pendingEntry.appointmentList.indexOf(pendingAppointment));
			pendingPosition = adapter.indexOfEntry(pendingEntry);
		}
	}

	/**
	 * Keeps the row view with its concrete type so onBindViewHolder can call setProposal without a
	 * cast.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		private ProposalListItemView itemView;

		public ItemViewHolder(ProposalListItemView itemView) {
			super(itemView);
			this.itemView = itemView;
		}
	}

	/**
	 * Holds the entries shown in the list and forwards each row action to listener when one is
	 * set.
	 */
	public static class ProposalListAdapter extends RecyclerView.Adapter<ItemViewHolder> implements ProposalListItemView.OnItemActionListener {
		private List<ProposalEntry> entries;
		private ProposalListItemView.OnItemActionListener listener;

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ProposalListItemView itemView = new ProposalListItemView(parent.getContext());
			Log.i(logTag, "onCreateViewHolder:" + itemView);
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			itemView.setListener(listener);
			return new ItemViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			ProposalEntry entry = entries.get(position);
			holder.itemView.setProposal(entry);
		}

		public int indexOfEntry(ProposalEntry entry) {
			// Gives 0 when no list has been set; otherwise the position found by indexOf, or -1
			// when the entry is absent.
			if (entries == null)
				return 0;
			return entries.indexOf(entry);
		}

		@Override
		public int getItemCount() {
			return entries == null ? 0 : entries.size();
		}

		public void setEntries(List<ProposalEntry> entries) {
			this.entries = entries;
			notifyDataSetChanged();
		}

		@Override
		public void onItemClick(ProposalEntry entry) {
			if (listener != null) {
				listener.onItemClick(entry);
			}
		}

		@Override
		public void onAppointmentClick(ProposalEntry entry, AppointmentEntry appoint) {
			if (listener != null) {
				listener.onAppointmentClick(entry, appoint);
			}
		}

		@Override
		public void onCopyClick(ProposalEntry entry) {
			if (listener != null) {
				listener.onCopyClick(entry);
			}
		}

		@Override
		public void onDisableClick(ProposalEntry entry) {
			if (listener != null) {
				listener.onDisableClick(entry);
			}

		}

		@Override
		public void onEditClick(ProposalEntry entry) {
			if (listener != null) {
				listener.onEditClick(entry);
			}
		}
	}
}

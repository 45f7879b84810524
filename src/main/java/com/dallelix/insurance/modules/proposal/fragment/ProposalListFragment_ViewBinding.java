/*
 * Binds the fragment's three view fields to views found by id in the inflated layout, and clears
 * them again on unbind. Each lookup is required, so a layout missing one of the ids fails when
 * binding. unbind may run only once: a second call finds the fragment reference already null and
 * throws.
 */
package com.dallelix.insurance.modules.proposal.fragment;

import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class ProposalListFragment_ViewBinding implements Unbinder {
	private ProposalListFragment fragment;

	@UiThread
	public ProposalListFragment_ViewBinding(ProposalListFragment fragment, View source) {
		this.fragment = fragment;
		fragment.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
		fragment.emptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
		fragment.resultLayout = Utils.findRequiredViewAsType(source, R.id.proposal_layout, "field 'resultLayout'", NestedScrollView.class);
	}

	@Override
	public void unbind() {
		ProposalListFragment fragment = this.fragment;
		if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
		this.fragment = null;
		fragment.recyclerView = null;
		fragment.emptyLayout = null;
		fragment.resultLayout = null;
	}
}

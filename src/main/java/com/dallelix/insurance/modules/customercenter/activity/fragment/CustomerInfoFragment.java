/*
 * Shows one customer's phone, address and email. The data comes from the "data" argument read in
 * onCreate, or later from setCustomerInfo. onCreateView takes the view built by the base class and
 * fills it at once. Later calls to setCustomerInfo refill the same stored view. The address comes
 * from a DTO built by CustomerInfoMapper, while phone and email are read straight from
 * CustomerInfo.
 */
package com.dallelix.insurance.modules.customercenter.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerDTO;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.util.CustomerInfoMapper;
import com.minofen.appbasemodule.utils.ZALog;

public class CustomerInfoFragment extends BaseFragment {

	CustomerInfo customerInfo;

	private View rootView;

	private static String logTag = "a";

	public CustomerInfoFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutResId(R.layout.fragment_customerinfo);
		// The fragment must be created with an arguments bundle, or getArguments() is null here. A
		// missing "data" entry only leaves customerInfo null, and the views then stay unfilled.
		customerInfo = (CustomerInfo) getArguments().getSerializable("data");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ZALog.i(logTag,"onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ZALog.i(logTag,"onCreateView");
		// The base class supplies the inflated view. It is stored before refreshViews, which needs
		// it.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		refreshViews();
		return rootView;
	}

	private void refreshViews() {
		// Returns without changes when there is no data yet or no view yet. A setCustomerInfo call
		// before onCreateView therefore only stores the data.
		if (customerInfo == null || rootView == null) {
			return;
		}

		CustomerDTO dto = CustomerInfoMapper.toCustomerDTO(customerInfo);

		((TextView) rootView.findViewById(R.id.customer_item_phone)).setText(customerInfo.getTelphone());

		TextView addressView = rootView.findViewById(R.id.customer_item_address);
		// An empty province blanks the address. Otherwise the four parts are joined with no
		// separators and null parts become "". For example, provinceDesc "P", cityDesc null,
		// districtDesc "D" and detail "X" give "PDX".
		if (dto.addr ==null ||TextUtils.isEmpty(dto.addr.province)) {
			addressView.setText("");
		} else {
			addressView.setText(emptyIfNull(dto.addr.provinceDesc) + emptyIfNull(dto.addr.cityDesc) +
					emptyIfNull(dto.addr.districtDesc) + emptyIfNull(dto.addr.detail));

		}
		((TextView) rootView.findViewById(R.id.customer_item_email)).setText(customerInfo.getEmail());
	}

	/**
	 * Safe to call at any point in the lifecycle: the views refresh only if the root view already
	 * exists.
	 */
	public void setCustomerInfo(CustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
		refreshViews();
	}

	private String emptyIfNull(String str) {
		return str == null ? "" : str;
	}
}

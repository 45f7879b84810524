/*
 * Shows a vertical list of five rows, each inflated from the warranty item layout. The strings "0"
 * to "4" only set the row count, because bindItem writes nothing, so every row shows the layout's
 * own content. The layout id is handed to the base class in onCreate, and the list is built once
 * the view exists.
 */
package com.dallelix.insurance.modules.customercenter.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modules.appmain.activity.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomerDetailsFragment extends BaseFragment {
    public CustomerDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the id is in place before any view is created for this fragment.
        setLayoutResId(R.layout.fragment_customer_details);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        List<String> datas = new ArrayList<>();
        // Five placeholder strings, one per row; their values are never displayed.
        for (int i = 0; i < 5; i++) {
            datas.add("" + i);
        }
        // The anonymous subclass only supplies the required bindItem. The raw BaseRecyclerAdapter
        // type on the left drops the String type argument.
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<String>(getActivity(), R.layout.item_fragment_warranty, datas) {
            @Override
            public void bindItem(BaseViewHolder holder, String s) {
                // Rows keep the layout's default content.
            }
        };
        recyclerView.setAdapter(adapter);
    }
}

/*
 * Builds a balance list that mixes month headings with entry rows, where each item is a map whose
 * "type" picks the layout. getView inflates the matching layout, stores a fresh holder in the
 * shared holder field and calls bindDetail or bindMonth, which read that field. Those bind methods
 * therefore only work right after getView has set it. Entry rows show content, time, a signed
 * amount, and either a status text or a link that reports the entry to a DetailClickListener.
 */
package com.dallelix.insurance.modules.mydata.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.mydata.jsonbean.YuEDtoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows are either a month title or a balance detail entry, chosen by the "type" value of each item.
 */
public class YuEDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private List<Map<String, Object>> items = new ArrayList<>();
    /**
     * Items are expected to carry one of these two values as their "type" entry.
     */
    public static int titleType = 0;
    public static int detailType = 1;
    /**
     * Overwritten with the type of each row as it is bound, so it only reflects the most recently
     * drawn row.
     */
    public int currentType = titleType;
    private DetailClickListener detailClickListener;

    public YuEDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setDetailClickListener(DetailClickListener listener) {
        this.detailClickListener = listener;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the holder of the row currently being built, shared between getView and the bind
     * methods.
     */
    private DetailViewHolder holder;

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Map<String, Object> map = items.get(position);
        currentType = (Integer) map.get("type");

        if (currentType == titleType) {
            // A new view is inflated on every call instead of reusing convertView, so a recycled
            // heading is never handed a detail row or the other way round.
            v = inflater.inflate(R.layout.item_yue_detail_title, null);
        } else {
            v = inflater.inflate(R.layout.item_yue_detail, null);
        }

        holder = new DetailViewHolder();
        if(currentType == detailType) {
            holder.contentTv = v.findViewById(R.id.content);
            holder.amountTv = v.findViewById(R.id.amount);
            holder.createTimeTv = v.findViewById(R.id.create_time);
            holder.statusTv = v.findViewById(R.id.status);
            holder.checkDetailTv = v.findViewById(R.id.check_detail);
            bindDetail(map);
        } else {
            holder.monthTv = v.findViewById(R.id.month);
            bindMonth(map);
        }


        v.setTag(holder);
        return v;
    }

    public void bindDetail(Map<String, Object> map) {
        // For detail rows, the "dtoInfo" entry must hold a YuEDtoInfo.
        final YuEDtoInfo info = (YuEDtoInfo) map.get("dtoInfo");
        holder.contentTv.setText(info.getDetailContent());
        holder.createTimeTv.setText(info.getDetailTime());
        // An effective entry shows the check-detail link. Any other state hides it and shows the
        // state text, in red for the false state and in the content color otherwise.
        if (info.getBalanceState() == YuEDtoInfo.STATUS_EFFECT) {
            holder.checkDetailTv.setVisibility(View.VISIBLE);
            holder.statusTv.setVisibility(View.GONE);
        } else {
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.checkDetailTv.setVisibility(View.GONE);
            holder.statusTv.setText(info.getBalanceStateStr());
            if (info.getBalanceState() == YuEDtoInfo.STATUS_FALSE) {
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.occContent));
            }
        }
        String amount;
        // The sign follows the state rather than the number: an amount of 50 shows "+50" when
        // effective and "-50" in any other state.
        if(info.getBalanceState() == YuEDtoInfo.STATUS_EFFECT) {
            amount = "+" + info.getAmount();
        } else {
            amount = "-" + info.getAmount();
        }
        holder.amountTv.setText(amount);
        holder.checkDetailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; taps on the link do nothing until
                // setDetailClickListener has been called.
                if(detailClickListener != null) {
                    detailClickListener.onDetailClick(info);
                }
            }
        });
    }

    public void bindMonth(Map<String, Object> map) {
        holder.monthTv.setText((String) map.get("month"));
    }

    class DetailViewHolder {
        private TextView monthTv;
        private TextView contentTv;
        private TextView amountTv;
        private TextView createTimeTv;
        private TextView statusTv;
        private TextView checkDetailTv;
    }

    public void setItems(List<Map<String, Object>> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public interface DetailClickListener {
        public void onDetailClick(YuEDtoInfo info);
    }
}

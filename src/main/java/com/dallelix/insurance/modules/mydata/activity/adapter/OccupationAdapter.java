/*
 * Renders occupation entries from the list held by the base adapter as rows showing name, code and
 * life risk rating. Each row has two tap targets. One reports its position to a go-to-next
 * listener and the other to a select listener, so the owning screen decides what the position
 * means. Rows are recycled through a view holder kept in the view tag.
 */
package com.dallelix.insurance.modules.mydata.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;

import java.util.List;

public class OccupationAdapter extends BaseListAdapter<OccupationInfo> {

    private LayoutInflater mInflater;
    private OnGoToNextListener goToNextListener;
    private OnItemSelectListener selectListener;

    /**
     * Both listeners are called without a null check when a row is tapped, so callers need to pass
     * non-null instances.
     */
    public OccupationAdapter(Context context, List<OccupationInfo> list, OnGoToNextListener goToNextListener, OnItemSelectListener selectListener) {
        super(context, list);
        this.goToNextListener = goToNextListener;
        this.selectListener = selectListener;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OccupationViewHolder holder;
        // getItems comes from BaseListAdapter, and position must lie within that list.
        OccupationInfo info = getItems().get(position);

        if (convertView == null) {
            holder = new OccupationViewHolder();
            convertView = mInflater.inflate(R.layout.item_common_occ, null);
            holder.nameTv = convertView.findViewById(R.id.tv_name);
            holder.codeTv = convertView.findViewById(R.id.tv_code);
            holder.levelTv = convertView.findViewById(R.id.tv_level);
            holder.nextGroup = convertView.findViewById(R.id.occu_next_group);
            holder.selectArea = convertView.findViewById(R.id.occu_select);
            convertView.setTag(holder);
        } else {
            holder = (OccupationViewHolder) convertView.getTag();
        }

        // The level and code lines get fixed label prefixes in front of their values, while the
        // name is shown as is.
        holder.levelTv.setText("寿险风险等级：" + info.getLifeRating());
        holder.codeTv.setText("代码：" + info.getCode());
        holder.nameTv.setText(info.getName());

        // Listeners are set again on each bind, so a recycled row reports its current position
        // rather than the one it was created for.
        holder.nextGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextListener.goToNext(position);
            }
        });
        holder.selectArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectListener.select(position);
            }
        });
        return convertView;
    }

    class OccupationViewHolder {
        TextView nameTv;
        TextView codeTv;
        TextView levelTv;
        LinearLayout nextGroup;
        RelativeLayout selectArea;
    }

    public interface OnGoToNextListener {
        public void goToNext(int position);
    }

    public interface OnItemSelectListener {
        public void select(int position);
    }
}

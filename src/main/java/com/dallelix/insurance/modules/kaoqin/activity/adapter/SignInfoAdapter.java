/*
 * Binds sign-in records to list rows in one of three modes, chosen at construction and changeable
 * together with the data through updateData. getView first hides every optional section of a row,
 * then shows the parts the current mode needs: sign and address modes both show time and address,
 * while remedy mode shows only the date plus a button. Button taps are passed, with the row's
 * record, to the listener given at construction.
 */
package com.dallelix.insurance.modules.kaoqin.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.kaoqin.jsonbean.SignInfo;
import com.dallelix.insurance.util.DateTimeUtils;

import java.util.List;

public class SignInfoAdapter extends BaseAdapter {
    /**
     * Any mode value other than these three leaves all optional sections of a row hidden, since
     * getView then matches no branch.
     */
    public static int MODE_SIGN = 0;
    public static int MODE_ADDRESS = 1;
    public static int MODE_REMEDY = 2;

    int mode = 0;

    private LayoutInflater inflater;
    /**
     * May be null; getCount then reports zero rows.
     */
    private List<SignInfo> signInfos;
    private OnSignClickListener listener;
    Context context;

    public SignInfoAdapter(Context context, List<SignInfo> signInfos, int mode, OnSignClickListener listener){
        inflater = LayoutInflater.from(context);
        this.signInfos = signInfos;
        this.mode = mode;
        this.context = context;
        this.listener = listener;
    }
    @Override
    public int getCount() {
        if(signInfos != null)return signInfos.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SignInfo signInfo = signInfos.get(position);
        SignViewHolder holder;
        View view;
        if(convertView == null){
            holder = new SignViewHolder();
            view = inflater.inflate(R.layout.sign_item,null);
            holder.dateView = view.findViewById(R.id.sn_date);
            holder.addressView = view.findViewById(R.id.sn_address);
            holder.notDateView = view.findViewById(R.id.not_date);
            holder.signButton = view.findViewById(R.id.sign_bt);
            holder.addressLayout = view.findViewById(R.id.sn_rl);
            holder.lateLayout = view.findViewById(R.id.sn_ll);
            view.setTag(holder);
        }else{
            holder = (SignViewHolder)convertView.getTag();
            view = convertView;
        }
        // Resetting visibility first keeps a recycled row from showing sections left over from the
        // mode or record it last displayed.
        hideAllViews(holder);
        if(signInfos != null){
            if(mode == MODE_SIGN){
                holder.addressLayout.setVisibility(View.VISIBLE);
                holder.dateView.setText(DateTimeUtils.formatMillis("MM/dd HH:mm",signInfo.getSignTime()));
                holder.addressView.setText(signInfo.getAddress());
            }else if(mode == MODE_ADDRESS){
                holder.addressLayout.setVisibility(View.VISIBLE);
                holder.dateView.setText(DateTimeUtils.formatMillis("MM/dd HH:mm",signInfo.getSignTime()));
                holder.addressView.setText(signInfo.getAddress());
            }else if(mode == MODE_REMEDY){
                // Remedy mode shows only the date, without the time, in the late section, with
                // the remedy button.
                holder.lateLayout.setVisibility(View.VISIBLE);
                holder.signButton.setVisibility(View.VISIBLE);
                holder.notDateView.setText(DateTimeUtils.formatMillis("MM/dd",signInfo.getSignTime()));
            }
        }
        // A new listener is attached on every bind so that it captures this row's record; on a
        // recycled button it replaces the one holding the previous record.
        holder.signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no listener was given.
                if(listener != null){
                    listener.click(v,signInfo);
                }
            }
        });
        return view;
    }

    /**
     * Hides the button and both section layouts without clearing any text.
     */
    public void hideAllViews(SignViewHolder holder){
        holder.signButton.setVisibility(View.GONE);
        holder.addressLayout.setVisibility(View.GONE);
        holder.lateLayout.setVisibility(View.GONE);
    }

    /**
     * Swaps list and mode in one step before the redraw, so no row is drawn with the new mode
     * against the old data.
     */
    public void updateData(List<SignInfo> signInfos,int mode){
        this.signInfos = signInfos;
        this.mode = mode;
        notifyDataSetChanged();
    }

    class SignViewHolder{
        public TextView dateView;
        public  TextView addressView;
        public  TextView notDateView;
        public  TextView signButton;
        public LinearLayout lateLayout;
        public RelativeLayout addressLayout;
    }

    /**
     * Receives the clicked button view and the record of the row it belongs to.
     */
    public static interface OnSignClickListener {
        public void click(View v, SignInfo signInfo);
    }
}

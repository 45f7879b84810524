/*
 * Renders a ranking list in which each row shows an avatar with a circular border, a name, a rank
 * number, an optional location and an income value. Rows reuse convertView through a holder kept
 * in the view's tag. setData must be called before the list draws, because getView compares
 * sortField to choose the money format; appendData then adds later pages to the same list.
 */
package com.dallelix.insurance.modules.mydata.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.mydata.jsonbean.RankingDTO;
import com.dallelix.insurance.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends BaseAdapter {
	private List<RankingDTO> rankings = new ArrayList<>();
	private LayoutInflater inflater;
	Context context;
	private String sortField;

	/**
	 * When sortField equals incomeKey the value is shown as formatted money after a ¥ sign; any
	 * other field shows the raw text.
	 */
	private String incomeKey = "prepaidPrem";
	private String pointsKey = "hqPoints";

	public RankingAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return (rankings == null) ? 0 : rankings.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankingViewHolder viewHolder = null;
		RankingDTO item = rankings.get(position);
		// A null entry is replaced by a new RankingDTO before binding.
		if (item == null) {
			item = new RankingDTO();
		}

		if (convertView == null) {
			viewHolder = new RankingViewHolder();
			convertView = inflater.inflate(R.layout.mylist_item, null);
			viewHolder.crownView = convertView.findViewById(R.id.mylist_crown);
			viewHolder.iconView = convertView.findViewById(R.id.mylist_icon);
			viewHolder.nameView = convertView.findViewById(R.id.name);
			viewHolder.rangeView = convertView.findViewById(R.id.range);
			viewHolder.moneyView = convertView.findViewById(R.id.money);
			viewHolder.serialNoView = convertView.findViewById(R.id.serial_no);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RankingViewHolder) convertView.getTag();
		}

		// An empty rank string falls back to 100, which is past the crown cut-off, so the row gets
		// no crown and a white border; a rank that is not a number makes parseInt throw.
		int ranking = 100;
		if (!item.getRanking().equals("")) {
			ranking = Integer.parseInt(item.getRanking());
		}

		// The rounding params are read from the avatar's hierarchy, changed and then set back, so
		// the border colour follows the rank on every bind, including recycled rows.
		GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) viewHolder.iconView.getHierarchy();
		RoundingParams roundingParams = hierarchy.getRoundingParams();
		// Ranks 1, 2 and 3 get the golden, silver and coppery crown, each with a border of
		// matching colour and width 2.
		if (ranking < 4) {
			if (ranking == 1) {
				viewHolder.crownView.setVisibility(View.VISIBLE);
				viewHolder.crownView.setImageResource(R.mipmap.crown_golden);
                roundingParams.setBorder(convertView.getResources().getColor(
                        R.color.crown_golden), 2);
			} else if (ranking == 2) {
                viewHolder.crownView.setVisibility(View.VISIBLE);
                viewHolder.crownView.setImageResource(R.mipmap.crown_silver);
                roundingParams.setBorder(convertView.getResources().getColor(
                        R.color.crown_silver), 2);
            } else if (ranking == 3) {
                viewHolder.crownView.setVisibility(View.VISIBLE);
                viewHolder.crownView.setImageResource(R.mipmap.crown_coppery);
                roundingParams.setBorder(convertView.getResources().getColor(
                        R.color.crown_coppery), 2);
            }
		} else {
            viewHolder.crownView.setVisibility(View.GONE);
            roundingParams.setBorder(convertView.getResources().getColor(R.color.white), 2);
        }

        roundingParams.setRoundAsCircle(true);
        hierarchy.setRoundingParams(roundingParams);
		viewHolder.iconView.setImageURI(item.getImgHeader());
		viewHolder.nameView.setText(item.getName());
		viewHolder.serialNoView.setText(item.getRanking());

		// The location line is hidden when it is empty, so a recycled row does not keep an old
		// location.
		if (!item.getLocation().equals("")) {
			viewHolder.rangeView.setVisibility(View.VISIBLE);
			viewHolder.rangeView.setText(item.getLocation());
		} else {
			viewHolder.rangeView.setVisibility(View.GONE);
		}

		if (sortField.equals(incomeKey)) {
			String incomeText = TextUtil.formatMoney(item.getIncome());
			viewHolder.moneyView.setText("¥" + incomeText);
		} else {
			viewHolder.moneyView.setText(item.getIncome());
		}

		return convertView;
	}

	/**
	 * Adds a page to the held list; a null or empty page only triggers a redraw.
	 */
	public void appendData(List<RankingDTO> data) {
		if (rankings == null) {
			rankings = data;
		} else if (data != null && data.size() > 0) {
			rankings.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears the held list in place and fills it with the new data, so the first page is copied in
	 * rather than kept by reference.
	 */
	public void setData(List<RankingDTO> data, String sortField) {
	    this.sortField = sortField;
		rankings.clear();
		appendData(data);
	}

	class RankingViewHolder {
		private SimpleDraweeView iconView;
		private TextView nameView;
		private TextView rangeView;
		private TextView moneyView;
		private TextView serialNoView;
		private ImageView crownView;
	}

}

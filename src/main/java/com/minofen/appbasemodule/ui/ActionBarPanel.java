/*
 * Builds the item views for a left or right action bar panel and serves them as a list adapter.
 * Each addItem inflates one item with an optional icon and optional text, sets its margin, wires
 * throttled clicks and stores the view. getView tags each item with its position, and onClick
 * reads that tag back to report the index to the listener.
 */
package com.minofen.appbasemodule.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.utils.ViewClicks;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ActionBarPanel {
	public enum PanelType {
		LEFT,
		RIGHT
	}

	@SuppressWarnings("unused")
	public static class PanelAdapter extends BaseAdapter implements View.OnClickListener {
		Context context;
		Object tag;

		PanelType panelType;
		List<ViewGroup> panels;
		ItemClickListener listener;
		LayoutInflater inflater;

		@Override
		public void onClick(View v) {
			ZALog.d("pannel onclick = " + v);
			if (listener != null) {
				// The index is the tag that getView sets on the panel_item view, so getView must
				// have run for this position before a click can be reported.
				int index = (Integer) v.getTag();
				listener.onItemClick(panelType, this, v, index);
			}
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}

		public PanelAdapter(Context context, PanelType type) {
			this.context = context;
			this.panelType = type;
			this.panels = new ArrayList<ViewGroup>();
			this.inflater = LayoutInflater.from(context);
		}

		public void addItem(Object iconObj, String text, int color) {
			createItemView(iconObj, text, color);
		}
		public void addItem(Object iconObj, String text) {
			// -1 is the int form of 0xFFFFFFFF, so setTextColor makes the text opaque white.
			this.addItem(iconObj,text,-1);
		}

		private void createItemView(Object icon, String text, int color) {
			// An item with neither icon nor text adds no view, so it does not count toward
			// getCount or the positions of later items.
			if (icon == null && text == null) return; // no item

			ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.actionbar_panel_item, null);
			// The margin check below reads getCount before this item is added, so 0 means this is
			// the first item. Only the first item of a LEFT panel gets the first-item margin, and
			// every other item gets the regular one.
			RelativeLayout item = parent.findViewById(R.id.panel_item);
			// set left margin
			if (this.getCount() == 0 && this.panelType == PanelType.LEFT) {
				((RelativeLayout.LayoutParams) item.getLayoutParams()).leftMargin = (int)context.getResources().
					getDimension(R.dimen.actionbar_panel_first_margin);
			} else {
				((RelativeLayout.LayoutParams) item.getLayoutParams()).leftMargin = (int)context.getResources().
					getDimension(R.dimen.actionbar_panel_item_margin);
			}

			// Records whether text was set, so the item's width can be switched to wrap its
			// content.
			boolean txt = false;
			if (icon != null) {
				ImageView imgView = parent.findViewById(R.id.panel_item_icon);
				// The icon may be a Drawable, a Bitmap or an Integer resource id; any other type
				// leaves the image unset but still makes the view visible.
				if (icon instanceof Drawable) {
					imgView.setImageDrawable((Drawable) icon);
				} else if (icon instanceof Bitmap) {
					imgView.setImageBitmap((Bitmap) icon);
				} else if (icon instanceof Integer) {
					imgView.setImageResource((Integer) icon);
				}
				imgView.setVisibility(View.VISIBLE);
			}

			if (text != null) {
				TextView tv = parent.findViewById(R.id.panel_item_text);
				tv.setText(text);
				tv.setVisibility(View.VISIBLE);
				tv.setTextColor(color);
				txt = true;
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.getLayoutParams();
			if (txt) lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			// Clicks arrive through a throttled stream instead of a plain listener, and each click
			// that passes calls onClick with the item view.
			ViewClicks.throttledClicks(item).subscribe(new Action1<View>() {
				@Override public void call(View view) {
					onClick(view);
										   }
			});
			// The inflated root is stored rather than the inner item, so getItem and getView
			// return the root.
			panels.add(parent);
		}

		public void setItemVisible(int position, boolean visible) {
			// Positions at or past the count return without any change.
			if (position >= this.getCount()) return;
			View view = (View) getItem(position);
			// GONE hides the item and also removes the space it takes in the layout.
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		public interface ItemClickListener {
			void onItemClick(PanelType type, PanelAdapter panel, View view, int index);
		}

		public void setItemClickListener(ItemClickListener listener) {
			this.listener = listener;
		}

		public ItemClickListener getItemClickListener() {
			return this.listener;
		}

		//
		// Adapter methods
		//

		@Override
		public int getCount() { return panels.size(); }

		@Override
		public Object getItem(int position) { return panels.get(position); }

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, and the view stored for this position is always returned.
			ViewGroup item = panels.get(position);
			// Both branches tag panel_item with its position; onClick turns that tag into the
			// index it reports.
			if (this.panelType == PanelType.RIGHT)
				item.findViewById(R.id.panel_item).setTag(position);
			else
				item.findViewById(R.id.panel_item).setTag(position);
			return item;
		}

	}
}

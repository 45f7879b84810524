/*
 * Feeds a list of page bitmaps to a list-style view as one square ImageView per bitmap. Positions
 * double as item ids. The list passed to the constructor is kept and read directly, so a change to
 * it shows up once the owner notifies the adapter.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Thumbnails of the pages already written on the two-pane pad.
 */
public class SignThumbAdapter extends BaseAdapter {
    private final Context context;
    private final List<Bitmap> bitmaps;

    public SignThumbAdapter(Context context, List<Bitmap> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Before layout the parent reports height 0, so the side falls back to MATCH_PARENT; a
        // strip 120 pixels high gives 120 by 120 cells, and FIT_CENTER keeps each page's aspect
        // inside that square.
        int size = parent != null && parent.getHeight() > 0 ? parent.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageBitmap(bitmaps.get(position));
        return view;
    }
}

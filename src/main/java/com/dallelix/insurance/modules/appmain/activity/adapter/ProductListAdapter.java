/*
 * ListView adapter that shows products as rows with an image, a name, a description and a row of
 * tag labels. setProducts replaces the data and redraws only when isProductListChanged finds a
 * different set of ids. That check sorts both lists by id, using the adapter itself as the
 * Comparator. getView reuses rows through a ProductHolder stored in each view's tag.
 */
package com.dallelix.insurance.modules.appmain.activity.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.jsonbean.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProductListAdapter extends BaseAdapter implements Comparator {

    /**
     * setProducts assigns the caller's list object here directly; it is not copied.
     */
    private List<Product> fData = new ArrayList<Product>();

    private LayoutInflater mInflater;

    public ProductListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int compare(Object t1, Object t2) {
        return compareProducts((Product) t1, (Product) t2);
    }

    @Override
    public int getCount() {
        return fData == null ? 0 : fData.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductHolder commentsHolder;
        View view = convertView;
        // A new row is inflated once and its child views are cached in the tag. Recycled rows
        // reuse those cached views.
        if (view == null) {
            commentsHolder = new ProductHolder();
            view = mInflater.inflate(R.layout.product_item, null);
            commentsHolder.imageView = view.findViewById(R.id.img_p);
            commentsHolder.nameView = view.findViewById(R.id.ins_name);
            commentsHolder.descView = view.findViewById(R.id.ins_ad);
            commentsHolder.labelLayout = view.findViewById(R.id.ins_lable);
            view.setTag(commentsHolder);
        } else {
            commentsHolder = (ProductHolder) view.getTag();
        }
        if (fData == null || fData.size() == 0) {
            return view;
        }
        commentsHolder.imageView.setImageURI(Uri.parse(fData.get(position).getImgUrl()));
        commentsHolder.nameView.setText(fData.get(position).getName());
        commentsHolder.descView.setText(fData.get(position).getDesc());

        try {
            String label = fData.get(position).getLabel();
            commentsHolder.labelLayout.removeAllViews();
            if (label != null) {
                // Splits the label string on colons, one tag view per piece, so "A:B:C" gives
                // three tags. Every tag after the first gets a left margin of feedback_image_m.
                String[] labels = label.split(":");
                LinearLayout viewGroup = commentsHolder.labelLayout;
                viewGroup.removeAllViews();
                for (int i = 0; i < labels.length; i++) {
                    int left = getDimensionPx(view, R.dimen.dimen4);
                    TextView tv = new TextView(view.getContext());
                    tv = (TextView) mInflater.inflate(R.layout.view_product_tag, null);
                    tv.setText(labels[i]);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    if (i > 0) {
                        lp.setMargins(getDimensionPx(view, R.dimen.feedback_image_m), 0, 0, 0);
                    }
                    viewGroup.addView(tv, lp);
                }
            }
        } catch (Exception e) {
        }
        return view;
    }

    class ProductHolder {
        public SimpleDraweeView imageView;
        public TextView nameView;
        public TextView descView;
        public LinearLayout labelLayout;
    }

    public int getDimensionPx(View view, int px) {
        return (int) view.getResources().getDimension(px);
    }

    public void setProducts(List<Product> list) {
        if (!isProductListChanged(list)) {
            return;
        }
        this.fData = list;
        notifyDataSetChanged();
    }

    /**
     * 判断ProductList是否有更新
     *
     * @param list 请求返回的list
     * @return 如果更新请求true 否则请求false
     */
    private boolean isProductListChanged(List<Product> list) {
        // The same object, or two lists that are both null or empty, counts as unchanged.
        if (fData == list || isNullOrEmpty(fData) && isNullOrEmpty(list)) {
            return false;
        }
        // If exactly one side is null or empty, that counts as a change.
        if (isNullOrEmpty(fData) && !isNullOrEmpty(list)
                || !isNullOrEmpty(fData) && isNullOrEmpty(list)) {
            return true;
        }
        // A different size is a change, with no further checks.
        if (fData.size() != list.size()) {
            return true;
        }
        // Sorts both lists in place by id, which reorders both the displayed list and the caller's
        // list. Ids are then compared pair by pair, so [3,1] and [1,3] are treated as equal and
        // report no change.
        Collections.sort(fData, this);
        Collections.sort(list, this);
        for (int i = 0, length = fData.size(); i < length; i++) {
            Product productOld = fData.get(i);
            Product productNew = list.get(i);
            if (!productOld.getId().equals(productNew.getId())) {
                return true;
            }
        }
        return false;
    }

    private boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Orders products by id using the id's compareTo. An id must not be null.
     */
    public int compareProducts(Product t1, Product t2) {
        return t1.getId().compareTo(t2.getId());
    }

}

/*
 * ViewPager adapter that shows one product image per page and opens that product's detail URL when
 * the image is tapped. instantiateItem inflates each page and destroyItem removes it; the page
 * view itself is the key object. notifyDataSetChanged records the page count, and getItemPosition
 * then answers POSITION_NONE that many times, so existing pages are rebuilt after setProducts.
 */
package com.dallelix.insurance.modules.appmain.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.modules.appmain.jsonbean.Product;
import com.dallelix.insurance.util.ContentOpener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for the viewpager
 */
public class ProductPagerAdapter extends PagerAdapter {
    List<Product> products = new ArrayList<Product>();
    private Context context;
    private final LayoutInflater inflater;
    private Activity activity;
    /**
     * How many more getItemPosition calls will answer POSITION_NONE after the last
     * notifyDataSetChanged.
     */
    private int pendingUpdateCount = 0;

    public ProductPagerAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View imageLayout = inflater.inflate(R.layout.fragement_head_item, container, false);
        SimpleDraweeView imageView = imageLayout.findViewById(R.id.image);
        // A null or empty image URL leaves the image unset.
        if (products != null && products.get(position).getImgUrl() != null && !"".equals(products.get(position).getImgUrl())){
            imageView.setImageURI(Uri.parse(products.get(position).getImgUrl()));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (products == null || products.get(position) == null
                        || products.get(position).getDetailUrl() == null) {
                } else {
                    String url = products.get(position).getDetailUrl();
                    if (url != null && !"".equals(url)) {
                        // A relative detail URL is made absolute before opening, and the product
                        // is passed along with it.
                        ContentOpener.openUrl(activity, resolveUrl(url), null, null, products.get(position));
                    }
                }
            }
        });
        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setProducts(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    /**
     * Adds the base URL in front of any non-empty URL that does not start with "http". For
     * example, base B and "p/1" give B followed by "p/1". An empty URL, or one starting with
     * "http", is returned unchanged.
     */
    private String resolveUrl(String url) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            builder.append(AppConfig.getBaseUrl());
        }
        return builder.append(url)
                .toString();
    }

    @Override
    public void notifyDataSetChanged() {
        // The counter must be set before super.notifyDataSetChanged, because that call is what
        // makes the pager query getItemPosition.
        pendingUpdateCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // With 3 pages, the next three calls return POSITION_NONE, so each live page is destroyed
        // and recreated. Later calls fall back to the default answer.
        if (pendingUpdateCount > 0) {
            pendingUpdateCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}

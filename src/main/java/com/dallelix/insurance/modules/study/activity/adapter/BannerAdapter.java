/*
 * Feeds a ViewPager with one image page per BannerInfo, and tapping a page opens its link through
 * ContentOpener. setBanners swaps the list. The overridden notifyDataSetChanged and
 * getItemPosition share the previousCount counter so that the pager rebuilds its pages after a
 * swap instead of keeping views bound to the old list.
 */
package com.dallelix.insurance.modules.study.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.modules.appmain.jsonbean.Product;
import com.dallelix.insurance.modules.study.jsonbean.BannerInfo;
import com.dallelix.insurance.util.ContentOpener;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {

  /**
   * Null is tolerated here: getCount then reports 0, so the pager never asks for a page.
   */
  List<BannerInfo> banners = new ArrayList<>();
  private final LayoutInflater inflater;
  private Context context;
  private Activity activity;
  private int previousCount = 0;

  /**
   * The inflater uses the application context, while the activity itself is kept for launching
   * content when a banner is tapped.
   */
  public BannerAdapter(Activity activity) {
    this.activity = activity;
    this.context = activity.getApplicationContext();
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return banners == null ? 0 : banners.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object obj) {
    // Works because instantiateItem returns the page view itself as the key object.
    return view == obj;
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    View view = inflater.inflate(R.layout.fragement_head_item, container, false);
    SimpleDraweeView image = view.findViewById(R.id.image);
    if (banners != null) {
      // A banner's value is its image address; a null or empty value leaves the image unset.
      if (banners.get(position).getValue() != null && !"".equals(banners.get(position).getValue())) {
        image.setImageURI(banners.get(position).getValue());
      }
    }
    image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (banners == null) {
          return;
        }
        if (banners.get(position) == null) {
          return;
        }
        if (null != banners.get(position).getImgUrl()) {
          String url = banners.get(position).getImgUrl();
          if (url != null && !"".equals(url)) {
            Product product = new Product();
            product.setDetailUrl(url);
            product.setImgUrl(banners.get(position).getValue());
            ContentOpener.openUrl(activity, buildUrl(url), null, null, product);
          }
        }
      }
    });
    container.addView(view);
    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  /**
   * Records how many pages the old or new list holds, whichever is more, so that the
   * getItemPosition calls made by the superclass during this refresh can report them as changed.
   */
  @Override
  public void notifyDataSetChanged() {
    previousCount = Math.max(previousCount, getCount());
    super.notifyDataSetChanged();
  }

  /**
   * Returns POSITION_NONE for the next previousCount calls, which makes the pager destroy and
   * rebuild those pages with the new banners. Example: setBanners replacing 5 items with 3 gives
   * 5 rebuilds, then default behaviour resumes.
   */
  @Override
  public int getItemPosition(Object object){
    if (previousCount > 0) {
      previousCount--;
      return POSITION_NONE;
    }
    return super.getItemPosition(object);
  }

  /**
   * 重新设置子项列表
   */
  public void setBanners(List<BannerInfo> list) {
    // Captured before the list is replaced, because getCount reads the current list;
    // notifyDataSetChanged then raises it to the new size if that is larger.
    previousCount = getCount();
    banners = list;
    notifyDataSetChanged();
  }

  /**
   * 构造完成URL
   */
  private String buildUrl(String url) {
    StringBuilder sb = new StringBuilder();
    // Any string starting with "http", https included, is used as is. Other non-empty strings get
    // the configured base address prepended, so "news/7" becomes base + "news/7". An empty string
    // comes back unchanged.
    if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
      String prefix = AppConfig.getBaseUrl();
      sb.append(prefix);
    }

    sb.append(url);
    return sb.toString();
  }
}

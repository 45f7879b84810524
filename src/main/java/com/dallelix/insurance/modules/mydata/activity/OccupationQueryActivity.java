/*
 * Hosts two occupation search pages in a tabbed ViewPager, with category search at tab 0 and
 * keyword search at tab 1. The pager adapter supplies the fragments, setupWithViewPager creates
 * one tab per page, and the tabs are then labelled. When a started activity returns RESULT_OK, its
 * "data" extra becomes this activity's own result and the screen closes.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modules.mydata.activity.mine.OccupationCategoryFragment;
import com.dallelix.insurance.modules.mydata.activity.mine.OccupationKeywordFragment;
import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;
import com.minofen.appbasemodule.ui.ActionBarPanel;

public class OccupationQueryActivity extends ActivityBase {

  public static final int RESULT_OCC_ITEM = 100;

  TabLayout tabLayout;
  ViewPager viewPager;
  private OccupationPagerAdapter pagerAdapter;
  ActionBarPanel.PanelAdapter actionBarPanel;
  Activity activity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_occ_query);

    activity = this;
    showActionBar(true);
    setActionBarTitle("查询职业");
    setActionBarPanel();

    initView();
  }

  public void initView() {
    tabLayout = findViewById(R.id.tablayout);
    viewPager = findViewById(R.id.id_viewpager);

    pagerAdapter = new OccupationPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    // The tabs are created from the adapter here, so getTabAt(0) and getTabAt(1) below exist only
    // after this call, and only because getCount returns 2.
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.getTabAt(0).setText("分类查询");
    tabLayout.getTabAt(1).setText("关键字查询");
  }

  /**
   * Static, so it holds no reference to the activity; FragmentPagerAdapter calls getItem only for
   * a page whose fragment the manager does not already hold.
   */
  public static class OccupationPagerAdapter extends FragmentPagerAdapter {
    public OccupationPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      BaseFragment fragment = null;
      // A position other than 0 or 1 would return null, but getCount limits the pager to these
      // two.
      switch (position) {
        case 0:
          fragment = new OccupationCategoryFragment();
          break;
        case 1:
          fragment = new OccupationKeywordFragment();
          break;
      }

      return fragment;
    }

    @Override
    public int getCount() {
      return 2;
    }
  }

  public void setActionBarPanel() {
    actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
    Drawable drawable = getResources().getDrawable(R.mipmap.icon_back);
    actionBarPanel.addItem(drawable, "返回");

    actionBarPanel.setItemVisible(0, true);
    setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {

      @Override
      public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter panelAdapter, View view, int position) {
        if (panelType == ActionBarPanel.PanelType.LEFT && position == 0) {
          activity.finish();
        }
      }
    });
  }

  /**
   * requestCode is not checked, so every RESULT_OK result is forwarded. For example, an
   * OccupationInfo under "data" becomes this activity's RESULT_OK result under the same key, and
   * the activity finishes. Any other result code leaves this screen open.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    OccupationInfo item = (OccupationInfo) data.getSerializableExtra("data");
    Intent intent = new Intent();
    intent.putExtra("data", item);
    setResult(RESULT_OK, intent);
    finish();
  }

}

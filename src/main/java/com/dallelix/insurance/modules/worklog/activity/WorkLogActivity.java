/*
 * Hosts the work log screen: a ViewPager whose pages are a personal log list and, for permission
 * level 2 only, a group log, with two title labels acting as tabs. initViews builds the pager and
 * hands both fragments plus the intent's team member to WorkLogSchedulePresenter, which uses this
 * activity as its view. Page changes and label clicks both go through selectTab, which moves the
 * pager, tells the presenter and restyles the labels. The pager stays empty until setPremission
 * fills the adapter, and selectTab needs the presenter already set through setPresenter.
 */
package com.dallelix.insurance.modules.worklog.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.worklog.WorkLogContract;
import com.dallelix.insurance.modules.worklog.bean.TeamMember;
import com.dallelix.insurance.modules.worklog.fragment.SearchFragmentDialog;
import com.dallelix.insurance.modules.worklog.fragment.WorkLogGroupFragment;
import com.dallelix.insurance.modules.worklog.fragment.WorkLogListFragment;
import com.dallelix.insurance.modules.worklog.presenter.WorkLogSchedulePresenter;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelAdapter;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelType;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Shows the personal work log and, with permission 2, a group log as ViewPager pages selected by
 * title labels, and serves as the view for WorkLogSchedulePresenter.
 */
public class WorkLogActivity extends ActivityBase implements
        ViewPager.OnPageChangeListener, View.OnClickListener, WorkLogContract.WorkLogBaseView {

    private static final String TAG = WorkLogActivity.class.getSimpleName();
    private PanelAdapter rightPanel;
    private PanelAdapter leftPanel;
    private ConstraintLayout titleLayout;
    private TextView personalLogLabel;
    private TextView groupLogLabel;
    private ViewPager viewPager;
    private PagerFragmentAdapter pagerAdapter;
    private WorkLogListFragment listFragment;
    private WorkLogGroupFragment groupFragment;
    private WorkLogContract.WorkLogEditPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_log);
        initViews();
    }

    private void initViews() {
        this.titleLayout = findViewById(R.id.title_layout);

        this.personalLogLabel = findViewById(R.id.personal_log);
        this.groupLogLabel = findViewById(R.id.group_log);
        this.viewPager = findViewById(R.id.viewpager);
        this.pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.addOnPageChangeListener(this);
        this.personalLogLabel.setOnClickListener(this);
        // The integer tags on the labels are the pager positions they select; selectTab compares
        // each label's tag against the chosen index, so every TextView child of titleLayout must
        // carry an Integer tag.
        this.personalLogLabel.setTag(0);
        this.groupLogLabel.setOnClickListener(this);
        this.groupLogLabel.setTag(1);
        // After recreation the fragment manager has already restored the pager pages under the
        // tags FragmentPagerAdapter gives them, so those are reused instead of new instances.
        Fragment restoredList = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 0);
        Fragment restoredGroup = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 1);
        // Reusing the restored instances keeps the presenter wired to the fragments the pager
        // actually shows, because FragmentPagerAdapter returns a fragment it finds under its tag
        // rather than calling getItem.
        this.listFragment = restoredList instanceof WorkLogListFragment
                ? (WorkLogListFragment) restoredList : new WorkLogListFragment();
        this.groupFragment = restoredGroup instanceof WorkLogGroupFragment
                ? (WorkLogGroupFragment) restoredGroup : new WorkLogGroupFragment();

        // getSerializableExtra returns null when no "member" extra was sent, and that null is
        // passed on to the presenter unchanged.
        TeamMember teamMember = (TeamMember) getIntent().getSerializableExtra("member");
        new WorkLogSchedulePresenter(this, groupFragment, listFragment, teamMember);
    }

    @Override
    public void setActionBarPanel(boolean showSearch) {
        leftPanel = new PanelAdapter(this, PanelType.LEFT);
        rightPanel = new PanelAdapter(this, PanelType.RIGHT);

        Drawable backDrawable = getResources().getDrawable(R.mipmap.icon_back);
        Drawable searchDrawable = getResources().getDrawable(R.mipmap.icon_me_bur_search);

        leftPanel.addItem(backDrawable, "返回");
        leftPanel.setItemVisible(0, true);
        rightPanel.addItem(searchDrawable, null);
        rightPanel.setItemVisible(0, showSearch);

        setActionBarPanel(leftPanel, rightPanel, new PanelAdapter.ItemClickListener() {
            @Override public void onItemClick(PanelType type, PanelAdapter panelAdapter, View v, int position) {
                if (type == PanelType.LEFT) {
                    if (position == 0) { WorkLogActivity.this.finish(); }
                } else if (type == PanelType.RIGHT) {
                    if (position == 0) {
                        SearchFragmentDialog searchFragmentDialog = new SearchFragmentDialog();
                        presenter.bindView(searchFragmentDialog);
                        searchFragmentDialog.show(getSupportFragmentManager(), "search_dialog");
                    }
                }
            }
        });
    }

    @Override
    public void setPresenter(WorkLogContract.WorkLogEditPresenter presenter) {
        this.presenter = presenter;
        presenter.start();
    }

    @Override
    public void setPremission(int premission) {
        pagerAdapter.addFragment(listFragment, 0);
        if (premission == 2) {
            pagerAdapter.addFragment(groupFragment, -1);
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        // Tells the pager its count changed from 0, so the pages added above are created before
        // page 0 is selected.
        pagerAdapter.notifyDataSetChanged();

        selectTab(0);
    }

    @Override
    public void showDialog(boolean visible) {
        ZALog.i("showDialog:" + visible);
        boolean result = showProgressDialog(visible);
        ZALog.i("result:" + result);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.personal_log:
            case R.id.group_log: {
                // The selected flag set in selectTab makes a tap on the current label a no-op.
                if (!v.isSelected()) {
                    int tag = (int) v.getTag();
                    selectTab(tag);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Pager, presenter and label styles are updated together here; when setCurrentItem actually
     * changes the page, onPageSelected calls back into this method with the same index, and that
     * second call leaves the pager in place because the page no longer changes.
     */
    private void selectTab(final int index) {
        viewPager.setCurrentItem(index);
        presenter.selectTab(index);

        // Highlights the title label whose tag matches the selected page.
        Observable.range(0, titleLayout.getChildCount())
          .map(new Func1<Object, Object>() {
              @Override public Object call(Object o) {
                  return getChildView((Integer) o);
              }

              public View getChildView(Integer integer) {
                  return titleLayout.getChildAt(integer);
              }
          })
          .filter(new Func1<Object, Boolean>() {
              @Override public Boolean call(Object o) {
                  return isTextView((View) o);
              }

              public Boolean isTextView(View v) {
                  return v instanceof TextView;
              }
          })
          .map(new Func1<Object, Object>() {

              @Override public Object call(Object o) {
                  return asTextView((View) o);
              }

              public TextView asTextView(View v) {
                  return (TextView) v;
              }
          })
          .subscribeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<Object>() {
              @Override public void call(Object o) {
                  applyStyle((TextView) o);
              }

              public void applyStyle(TextView textView) {
                  if (index == (Integer) textView.getTag()) {
                      textView.setTextAppearance(getApplication(),R.style.work_log_personal_log_label_selected_style);
                      textView.setSelected(true);
                  } else {
                      textView.setTextAppearance(getApplication(),R.style.work_log_personal_log_label_normal_style);
                      textView.setSelected(false);
                  }
              }
          });
    }

    @Override
    public void setTitle(String title) {
        setActionBarTitle(title);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.i(TAG, "onPageSelected:" + position);
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Holds the pages in a lazily created list; getCount reports 0 until the first addFragment, so
     * the pager has no pages before setPremission runs.
     */
    static class PagerFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public PagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called only for positions that have no restored fragment under their tag.
         */
        @Override public Fragment getItem(int position) { return fragments.get(position); }

        @Override public int getCount() { return fragments == null ? 0 : fragments.size(); }

        /**
         * A negative index appends; any other index inserts at that position and shifts later
         * pages right, which is how page 0 is kept for the personal list.
         */
        public void addFragment(Fragment fragment, int index) {
            if (fragments == null) { fragments = new ArrayList<>(); }
            if (index < 0) {
                fragments.add(fragment);
            } else {
                fragments.add(index, fragment);
            }
        }
    }

    /**
     * Only logs the request and result codes after passing them to the superclass.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZALog.i(TAG, "onActivityResult requestCode:" + requestCode + "\tresultCode:" + resultCode);
    }
}

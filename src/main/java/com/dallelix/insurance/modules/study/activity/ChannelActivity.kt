/*
 * Shows one tabbed pager page per label for a menu chosen by the launching intent's menuType and
 * menuId extras. onCreate inflates the layout and wires the pager to the tabs. It then sets the
 * title and back button and builds a ChannelPresenterImpl with this view. A presenter handed back
 * through setPresenter is started at once and stopped in onDestroy. Labels arrive in setMenuList,
 * which fills the tabs and passes the list to LabelPagerAdapter, whose pages are StudyListFragment
 * instances keyed by each label's key; showEmpty swaps tabs and pager for the empty view.
 */
package com.dallelix.insurance.modules.study.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Toast

import com.dallelix.insurance.R
import com.dallelix.insurance.appbase.ActivityBase
import com.dallelix.insurance.modules.study.StudyMenuView
import com.dallelix.insurance.modules.study.StudyPresenter
import com.dallelix.insurance.modules.study.jsonbean.LableDto
import com.dallelix.insurance.modules.study.list.StudyListFragment
import com.dallelix.insurance.modules.study.presenter.ChannelPresenterImpl
import com.minofen.appbasemodule.ui.ActionBarPanel


class ChannelActivity : ActivityBase(), StudyMenuView {

    private var presenter: StudyPresenter? = null
    private var pagerAdapter: LabelPagerAdapter? = null
    /**
     * These getters look the view up on every access, so they work only after setContentView has
     * run in onCreate.
     */
    private val tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
    private val viewPager: ViewPager get() = findViewById(R.id.viewPager)
    private val empty: View get() = findViewById(R.id.empty)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_listview)
        // Runs before the presenter is built so pagerAdapter is non-null when labels arrive;
        // updatePages skips the update while it is null.
        initView()
        val menuType = intent.getStringExtra("menuType")
        val menuId = intent.getStringExtra("menuId")
        setActionBarTitle(intent.getStringExtra("title"))
        setActionBarPanel()
        ChannelPresenterImpl(this, menuType, menuId)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.stop()
    }

    fun initView() {
        pagerAdapter = LabelPagerAdapter(supportFragmentManager)
        // Keeps up to two pages on each side of the current one alive, so nearby
        // StudyListFragments are not rebuilt on every swipe.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = pagerAdapter
        // Tab taps drive the pager here and page swipes drive the tabs below, so both stay on the
        // same index; a null tab falls back to page 0.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                viewPager.currentItem = tab?.position ?: 0
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })

        viewPager.run {
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    tabLayout.getTabAt(position)?.select()
                }
            })
        }
    }

    fun setActionBarPanel() {
        val leftPanel = ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT)
        leftPanel.addItem(resources.getDrawable(R.mipmap.icon_back), "返回")
        // Index 0 is the single back item just added, and the click handler below finishes the
        // activity for that same index.
        leftPanel.setItemVisible(0, true)
        super.setActionBarPanel(leftPanel, null, object : ActionBarPanel.PanelAdapter.ItemClickListener {
            override fun onItemClick(type: ActionBarPanel.PanelType, panel: ActionBarPanel.PanelAdapter,
                                     view: View, position: Int) {
                if (type == ActionBarPanel.PanelType.LEFT) {
                    when (position) {
                        0 -> {
                            finish()
                        }
                    }
                }
            }
        })
    }

    override fun showEmpty() {
        empty.visibility = View.VISIBLE
        tabLayout.visibility = View.GONE
        viewPager.visibility = View.GONE
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showDialog(show: Boolean) {
        showProgressDialog(show)
    }

    /**
     * Starts the presenter as soon as it is set; the ChannelPresenterImpl built in onCreate is not
     * stored, so this field is the only handle used for stop() in onDestroy.
     */
    override fun setPresenter(presenter: StudyPresenter?) {
        this.presenter = presenter
        this.presenter?.start()
    }

    override fun setMenuList(menuList: List<LableDto>) {
        // Both views are made visible first; addTabs may then hide the tab strip again when there
        // is one label or none.
        tabLayout.visibility = View.VISIBLE
        viewPager.visibility = View.VISIBLE
        empty.visibility = View.GONE
        addTabs(menuList.map { it.value })
        updatePages(menuList)
    }

    private fun addTabs(list: List<String>) {
        tabLayout.removeAllTabs()
        // A single label needs no tab strip: one label gives GONE, two or more give VISIBLE, and
        // the pager still shows the lone page.
        tabLayout.visibility = if (list.size > 1) View.VISIBLE else View.GONE
        list.map { tabLayout.newTab().apply { text = it } }
            .forEach { tabLayout.addTab(it) }
        // With an empty list getTabAt(0) is null and nothing is selected.
        tabLayout.getTabAt(0)?.select()
    }

    private fun updatePages(list: List<LableDto>) {
        pagerAdapter?.setLabels(list)
    }


    class LabelPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private var labels: List<LableDto>? = null

        /**
         * Replacing the list and calling notifyDataSetChanged makes the pager read the new count
         * from getCount.
         */
        fun setLabels(list: List<LableDto>) {
            labels = list
            notifyDataSetChanged()
        }

        /**
         * FragmentPagerAdapter calls this only for positions that have no fragment yet, so each
         * page's id comes from the label at that index when the page is first created; the id is
         * null if no labels are set.
         */
        override fun getItem(position: Int): Fragment? {
            val tag = labels?.get(position)
            val fragment = StudyListFragment()
            val bundle = Bundle()
            bundle.putString("id", tag?.key)
            fragment.arguments = bundle
            return fragment
        }

        override fun getCount(): Int {
            return labels?.size ?: 0
        }
    }

}

/*
 * Shows the study content for one id as a tabbed pager, with one tab per NewsInfo entry and one
 * StudyListPageFragment page per entry's StudyDTO list. onCreate reads the "id" argument, builds a
 * NewsListPresenter for this view and subscribes to the shared RxBus for item clicks;
 * onViewCreated wires the pager and tabs. The presenter is started in onStart and stopped in
 * onDestroyView, while the bus subscription lasts until onDestroy. showNews, refreshComplete and
 * showLoading switch between the pager, the empty view and a progress indicator, and returning
 * with a matching request code reloads the news.
 */
package com.dallelix.insurance.modules.study.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.dallelix.insurance.BasePresenter
import com.dallelix.insurance.R
import com.dallelix.insurance.modulebase.BaseFragment
import com.dallelix.insurance.modules.study.NewsPresenter
import com.dallelix.insurance.modules.study.NewsView
import com.dallelix.insurance.modules.study.StudyUtil
import com.dallelix.insurance.modules.study.jsonbean.NewsInfo
import com.dallelix.insurance.modules.study.jsonbean.StudyDTO
import com.dallelix.insurance.modules.study.presenter.NewsListPresenter
import com.dallelix.insurance.util.RxBus


import rx.Subscription
import rx.functions.Action1

class StudyListFragment : BaseFragment(), NewsView {

    companion object

    private var studyId: String? = null
    private var presenter: NewsPresenter? = null
    private var pagerAdapter: StudyPagerAdapter? = null
    /**
     * These use view!!, so they may only be touched between onCreateView and onDestroyView;
     * outside that window they throw.
     */
    private val tabLayout: TabLayout get() = view!!.findViewById(R.id.tabLayout)
    private val viewPager: ViewPager get() = view!!.findViewById(R.id.viewPager)
    private val empty: View get() = view!!.findViewById(R.id.empty)
    private var studyUtil: StudyUtil? = null
    private var subscription: Subscription? = null

    /**
     * Accepts only a NewsPresenter or null.
     */
    override fun setPresenter(presenter: NewsPresenter?) {
        setStudyPresenter(presenter)
    }

    /**
     * Only stores the presenter; unlike ChannelActivity, starting it is left to onStart.
     */
    fun setStudyPresenter(presenter: NewsPresenter?) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i("CommentListFragment", "onCreate\t" + this)
        super.onCreate(savedInstanceState)
        studyUtil = StudyUtil(activity as Activity)
        studyId = arguments?.getString("id")
        // A missing "id" argument is passed as an empty string; the new presenter is not stored
        // here, and the presenter field is filled only through setPresenter.
        NewsListPresenter(this, studyId ?: "")
        // Subscribed in onCreate and released in onDestroy, so the subscription stays active while
        // the view is torn down and rebuilt.
        subscribeDetailEvents()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i("CommentListFragment", "onCreateView\t" + this)
        return inflater.inflate(R.layout.common_listview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.i("CommentListFragment", "onViewCreated\t" + this)
        super.onViewCreated(view, savedInstanceState)
        initPager()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the list when a screen started with either request code returns, whatever the
        // resultCode.
        if (requestCode == StudyUtil.ACTION_READ || requestCode == StudyUtil.PDF_REQUEST_CODE) {
            presenter?.loadNews()
        }
    }

    fun initPager() {
        viewPager.offscreenPageLimit = 2
        // childFragmentManager is used because the pages are fragments nested inside this
        // fragment.
        pagerAdapter = StudyPagerAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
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

    // Opens the detail screen for item clicks raised by pages belonging to this fragment
    private fun subscribeDetailEvents() {
        // Every object posted on the bus is cast to RxBus.BusEvent; only OnItemClickEvent is acted
        // on, and anything else falls to the empty else.
        subscription = RxBus.getInstance().toObservable().subscribe(object : Action1<Any?> {
            override fun call(o: Any?) {
                onDetailEvent(o as RxBus.BusEvent?)
            }

            fun onDetailEvent(event: RxBus.BusEvent?) {
                when (event) {
                    is StudyListPageFragment.OnItemClickEvent -> {
                      // The bus is shared, and ChannelActivity can hold several StudyListFragments
                      // at once, one per label; matching the event's parent lets only the fragment
                      // that owns the clicked page open the detail screen.
                      if (event.parent == this@StudyListFragment) {
                          studyUtil?.startActivityForDetail(event.study.contentId, event.study.type)
                      }
                    }
                    else -> {}
                }
            }
        })

    }

    private fun unsubscribeDetail() {
        // A null subscription gives null here rather than false, so nothing is called; an already
        // released subscription is skipped too.
        if (subscription?.isUnsubscribed == false) {
            subscription?.unsubscribe()
        }
    }

    override fun onStart() {
        super.onStart()
        Log.i("CommentListFragment", "onStart\t" + this)
        presenter?.start()
    }

    override fun onDestroy() {
        Log.i("CommentListFragment", "onDestroy\t" + this)
        super.onDestroy()
        unsubscribeDetail()
    }


    override fun showNews(content: List<NewsInfo>) {
        Log.i("CommentListFragment", "setStudyContent\t" + content.size + "\t" + this)
        tabLayout.visibility = View.VISIBLE
        viewPager.visibility = View.VISIBLE
        empty.visibility = View.GONE
        // Tab i is titled by content[i].key and page i lists content[i].value, so three entries
        // give three tabs and three pages in the same order.
        setTabs(content.map { it.key })
        setPages(content.map { it.value })
    }

    /**
     * Shows the empty view in place of the tabs and pager.
     */
    override fun refreshComplete() {
        Log.i("CommentListFragment", "showEmpty\t" + this)
        empty.visibility = View.VISIBLE
        tabLayout.visibility = View.GONE
        viewPager.visibility = View.GONE
    }

    override fun showError(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun showLoading(show: Boolean) {
        showProgress(show)
    }

    private fun setTabs(list: List<String>) {
        tabLayout.removeAllTabs()
        // One entry or none hides the tab strip; two or more show it.
        tabLayout.visibility = if (list.size > 1) View.VISIBLE else View.GONE
        list.map { tabLayout.newTab().apply { text = it } }
            .forEach { tabLayout.addTab(it) }
        tabLayout.getTabAt(0)?.select()
    }

    private fun setPages(list: List<List<StudyDTO>>) {
        pagerAdapter?.setPages(list)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onStart loads again when the view is rebuilt.
        presenter?.stop()
    }

    /**
     * Because getItemPosition always returns POSITION_NONE, each notifyDataSetChanged from
     * setPages drops every existing page and builds it again from the new lists.
     */
    class StudyPagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
        private var pages: List<List<StudyDTO>>? = null

        fun setPages(list: List<List<StudyDTO>>) {
            pages = list
            notifyDataSetChanged()
        }

        override fun getItem(position: Int): Fragment? {
            val fragment = StudyListPageFragment()
            val bundle = Bundle()
            val list = pages?.get(position)
            if (list != null) {
                // putSerializable needs a Serializable, so the inner list must be an ArrayList at
                // runtime for this cast to succeed.
                bundle.putSerializable("studyList", list as ArrayList)
            }
            fragment.arguments = bundle
            return fragment
        }

        override fun getCount(): Int {
            return pages?.size ?: 0
        }

        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

}

/*
 * Shows poster images full-screen in a pager, with a title bar, previous/next arrows and share
 * buttons that together form the chrome. The image URLs and start page come from the intent's
 * "images" and "position" extras and go to a FolderPresenterImpl. The presenter received through
 * setPresenter can later replace the list through setImageList. Tapping an image posts a
 * PagerItemClickEvent on RxBus, and the activity's bus subscription toggles the chrome. Each time
 * the chrome is shown, a 5-second timer hides it again.
 */
package com.dallelix.insurance.modules.folder.activity

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.transition.TransitionManager
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.dallelix.insurance.R
import com.dallelix.insurance.appbase.ActivityBase
import com.dallelix.insurance.modules.folder.FolderContract
import com.dallelix.insurance.modules.folder.presenter.FolderPresenterImpl
import com.dallelix.insurance.util.RxBus
import com.dallelix.insurance.util.StatusBarUtil
import com.dallelix.insurance.webview.ZAWebView
import com.dallelix.insurance.widget.ViewPagerIndicator
import com.dallelix.insurance.widget.ZoomDraweeView
import com.tbruyelle.rxpermissions.RxPermissions
import com.tencent.mm.opensdk.utils.Log
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class ProductPosterActivity: ActivityBase(), FolderContract.FolderView {

    private lateinit var rxPermissions: RxPermissions
    private lateinit var presenterImpl: FolderContract.FolderPresenter
    private lateinit var adapter: PosterAdapter
    /**
     * True while the title bar, arrows and share buttons are hidden. Every RxBus.BusEvent received
     * flips it.
     */
    private var chromeHidden = false
    /**
     * At most one timer is pending, because startAutoHideTimer cancels the previous one before it
     * stores a new one.
     */
    private var timerSubscription: Subscription? = null
    private var busSubscription: Subscription? = null

    override fun getContext(): Context {
        return this
    }

    /**
     * Any pending timer is always cancelled. Only showing the chrome restarts the countdown, so no
     * timer runs while the chrome is hidden.
     */
    private fun setChromeHidden(hidden: Boolean) {
        chromeHidden = hidden
        updateChromeVisibility()
        cancelAutoHideTimer()
        if (!hidden) {
            startAutoHideTimer()
        }
    }

    override fun setImageList(index: Int, vararg imageUrlList: String) {
        // The vararg is copied into a new array before the pager is notified, so the jump to index
        // happens after the new count is known.
        adapter.urls = Array(imageUrlList.size) { imageUrlList[it] }
        adapter.notifyDataSetChanged()
        findViewById<ViewPager>(R.id.viewPager).currentItem = index
    }

    override fun setWaterMark(vararg marks: String) {
    }

    override fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun requestPermission(): Observable<Boolean> {
        // Uses RxPermissions, which emits true when the user grants storage-write access.
        return rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
    }

    override fun setPresenter(presenter: FolderContract.FolderPresenter?) {
        // A null presenter throws at this line. start() runs as soon as the presenter is attached.
        presenterImpl = presenter!!
        presenterImpl.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_poster)
        showActionBar(false)
        findViewById<RelativeLayout>(R.id.titleLayout).setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        rxPermissions = RxPermissions(this)
        // Any BusEvent type toggles the chrome, not just PagerItemClickEvent. Events are observed
        // on the main thread because they change views.
        busSubscription = RxBus.getInstance().toObservable().ofType(RxBus.BusEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { _: RxBus.BusEvent -> setChromeHidden(!chromeHidden) }

        // This runs before the adapter is set, so updateChromeVisibility sees a count of 0 and the
        // auto-hide timer starts right away.
        setChromeHidden(false)

        adapter = PosterAdapter()

        findViewById<ViewPagerIndicator>(R.id.indicator).bindViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<ViewPager>(R.id.viewPager).currentItem = intent.getIntExtra("position", 0)


        // Each page change refreshes the chrome, so the arrow at the first or last page is hidden
        // again.
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateChromeVisibility()
            }
        })
        findViewById<ImageButton>(R.id.prevImage).setOnClickListener { goToPage(findViewById<ViewPager>(R.id.viewPager).currentItem - 1) }
        findViewById<ImageButton>(R.id.nextImage).setOnClickListener { goToPage(findViewById<ViewPager>(R.id.viewPager).currentItem + 1) }
        // Each share button passes its own type (1, 3 or 4), together with the URL of the current
        // page.
        findViewById<TextView>(R.id.shareTypeOne).setOnClickListener { shareImage(1, adapter.getUrl(findViewById<ViewPager>(R.id.viewPager).currentItem)) }
        findViewById<TextView>(R.id.shareTypeThree).setOnClickListener { shareImage(3, adapter.getUrl(findViewById<ViewPager>(R.id.viewPager).currentItem)) }
        findViewById<TextView>(R.id.shareTypeFour).setOnClickListener { shareImage(4, adapter.getUrl(findViewById<ViewPager>(R.id.viewPager).currentItem)) }

        val position = intent.getIntExtra("position", 0)
        val imageUrlList = intent.getStringArrayListExtra("images")
        // Each URL is wrapped in a PosterInfo with only url set, and the list goes to the
        // presenter with the start position.
        val posters = ArrayList<ZAWebView.PosterInfo>()
        for (imgUrl in imageUrlList) {
            val posterInfo = ZAWebView.PosterInfo()
            posterInfo.url = imgUrl
            posters.add(posterInfo)
        }
        FolderPresenterImpl(this, position, posters)
        findViewById<TextView>(R.id.back).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        busSubscription?.unsubscribe()
        super.onDestroy()
    }

    private fun shareImage(type: Int, url: String) {
        // The page index is read from the pager again here rather than taken from the caller.
        presenterImpl.onSaveResult(type, url, findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    private fun updateChromeVisibility() {
        val visibility = if (chromeHidden) View.GONE else View.VISIBLE
        // This falls back to 0 when the pager has no adapter yet.
        val viewCount = findViewById<ViewPager>(R.id.viewPager).adapter?.count ?: 0
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.rootLayout))
        constraintSet.setVisibility(R.id.indicator, View.GONE)
        constraintSet.setVisibility(R.id.titleLayout, visibility)
        // The previous arrow is hidden on the first page and the next arrow on the last. For
        // example, with 3 pages and current item 2, next is GONE while prev follows visibility.
        constraintSet.setVisibility(R.id.prevImage, if (findViewById<ViewPager>(R.id.viewPager).currentItem == 0) View.GONE else visibility)
        constraintSet.setVisibility(R.id.nextImage, if (findViewById<ViewPager>(R.id.viewPager).currentItem == viewCount - 1) View.GONE else visibility)
        constraintSet.setVisibility(R.id.buttonLayout, visibility)
        // Starting the delayed transition before applyTo makes the visibility changes animate
        // instead of jumping.
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.rootLayout))
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.rootLayout))
    }

    private fun goToPage(index: Int) {
        // The target is clamped to 0 at the low end and to the item count at the high end. With 3
        // items, -1 becomes 0 and 5 becomes 3. With no adapter, any index above -1 becomes 0.
        var position = if (index >= 0) index else 0
        if (index > findViewById<ViewPager>(R.id.viewPager).adapter?.count ?: -1) {
            position = findViewById<ViewPager>(R.id.viewPager).adapter?.count ?: 0
        }
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(position)
    }

    private fun startAutoHideTimer() {
        Log.i("ProductPosterActivity", "subscribe")
        cancelAutoHideTimer()
        // The timer fires once after 5000 ms and is observed on the main thread because it hides
        // views.
        timerSubscription = Observable.timer(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Log.i("ProductPosterActivity", "do subscribe")
                    cancelAutoHideTimer()
                    setChromeHidden(true)
                }
    }

    private fun cancelAutoHideTimer() {
        // A null subscription compares as null rather than false, so nothing happens when no timer
        // was ever started.
        if (timerSubscription?.isUnsubscribed == false) {
            timerSubscription?.unsubscribe()
        }
    }

    /**
     * Creates one zoomable image view per page directly from urls. The count is 0 while urls is
     * null.
     */
    class PosterAdapter : PagerAdapter() {

        var urls: Array<String>? = null

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return urls?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ZoomDraweeView(container.context)
            // The click posts the page position and its URL, or an empty string when urls is null.
            // The activity turns this event into a chrome toggle.
            imageView.setOnClickListener { view: View -> RxBus.getInstance().post(PagerItemClickEvent(position, urls?.get(position) ?: "")) }
            imageView.setPlaceholderImageRes(R.mipmap.banner)
            imageView.setScaleType(ImageView.ScaleType.FIT_START)
            imageView.setFailureImageRes(R.mipmap.banner)
            imageView.loadImage(urls?.get(position))
            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            if (obj is View) container.removeView(obj)
        }

        fun getUrl(index: Int): String {
            // Returns an empty string when no list is set. An index outside a set array still
            // throws.
            return urls?.get(index) ?: ""
        }
    }

    /**
     * Two events are equal when position and url match, and hashCode mixes the same fields. For
     * example, position 2 gives 62 plus the url's hash.
     */
    class PagerItemClickEvent(private val position: Int, private val url: String) : RxBus.BusEvent {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is PagerItemClickEvent) return false

            return position == other.position &&  url == other.url
        }

        override fun hashCode(): Int {
            var result = position
            result = 31 * result + url.hashCode()
            return result
        }

        override fun toString(): String {
            return "OnPagerItemClickEvent(position=$position, url=$url)"
        }
    }

    companion object {
        const val TAG = "ProductPosterActivity"
    }
}

/*
 * Shows a full-screen pager of update images taken from an UpdateInfo passed in the launching
 * intent, with a page indicator and a button that opens the download URL. onCreate fills
 * ImagePagerAdapter with the image list, binds the indicator and registers a page listener. Every
 * page change, plus one call at startup, runs updatePageControls, which switches the indicator and
 * button visibility through a ConstraintSet on the root ConstraintLayout. Each page is a
 * ZoomDraweeView built on demand by the adapter.
 */
package com.dallelix.insurance.modules.usercenter.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintSet
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import com.dallelix.insurance.R
import com.dallelix.insurance.appbase.ActivityBase
import com.dallelix.insurance.appbase.UrlResolver
import com.dallelix.insurance.modules.appmain.jsonbean.UpdateInfo
import com.dallelix.insurance.widget.ZoomDraweeView
import com.dallelix.insurance.widget.ViewPagerIndicator
import android.support.constraint.ConstraintLayout

class UpdateDetailActivity : ActivityBase() {

    /**
     * Assigned in onCreate before the first updatePageControls call, which reads its count.
     */
    lateinit var adapter: UpdateDetailActivity.ImagePagerAdapter
    /**
     * These getters call findViewById on every access, so they only work after setContentView and
     * return whatever view currently has that id.
     */
    private val viewPager get() = findViewById<ViewPager>(R.id.viewPager)
    private val indicator get() = findViewById<ViewPagerIndicator>(R.id.indicator)
    private val updateButton get() = findViewById<View>(R.id.updateButton)
    private val cl get() = findViewById<ConstraintLayout>(R.id.cl)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_update_view_pager)
        findViewById<View>(R.id.activity_base).background = ColorDrawable(Color.TRANSPARENT)

        // A missing or differently typed extra makes this non-null cast throw, so callers must
        // always supply an UpdateInfo under this key.
        val update = intent.getSerializableExtra("update") as UpdateInfo

        showActionBar(false)
        adapter = UpdateDetailActivity.ImagePagerAdapter()
        // A null file list becomes an empty list; with count 0 the button stays hidden because
        // currentItem 0 never equals -1.
        adapter.imageUrlList = update.versionFileList ?: listOf<String>()
        viewPager.adapter = adapter
        indicator
            .bindViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                updatePageControls()
            }
        })
        viewPager.currentItem =0
        adapter.notifyDataSetChanged()

        updateButton.setOnClickListener {
            val intent = Intent("android.intent.action.VIEW")
            intent.data = Uri.parse(update.downloadURL)
            startActivity(intent)
        }

        // onPageSelected does not fire for the first page shown, so the controls are set once here
        // by hand.
        updatePageControls()
    }

    // Hides the indicator for a single page and shows the update button only on the last page.
    private fun updatePageControls(){
        val currentConstraint = ConstraintSet()

        // Example: with 3 images and currentItem 2, this is true and the button is shown; with 1
        // image it is true at once and the indicator is hidden.
        val lastOne =
            viewPager.currentItem == adapter.count - 1

        // Cloning copies the layout's current constraints, so only the two visibilities below
        // change.
        currentConstraint.clone(cl)
        currentConstraint.setVisibility(R.id.indicator, if (adapter.count ==1) View.GONE else View.VISIBLE)
        currentConstraint.setVisibility(R.id.updateButton, if (lastOne) View.VISIBLE else View.GONE)
        // On API 19 and above the visibility change is animated; on older versions it is applied
        // instantly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(cl)
        }
        currentConstraint.applyTo(cl)
    }


    override fun shouldQueryTask(): Boolean {
        return false
    }

    /**
     * Gives each page a new image view; imageUrlList must be set before the pager asks for the
     * count.
     */
    class ImagePagerAdapter : PagerAdapter() {
        lateinit var imageUrlList: List<String>

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            if (obj is View)
                container.removeView(obj)
        }

        /**
         * Returns the view itself as the page key, which is why isViewFromObject compares by
         * equality and destroyItem removes obj directly.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = ZoomDraweeView(container.context)
            view.setPlaceholderImageRes(R.mipmap.banner)
            view.setFailureImageRes(R.mipmap.banner)
            view.background = ColorDrawable(Color.TRANSPARENT)

            view.loadImage(UrlResolver.resolveUrl(imageUrlList[position]))
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            view.layoutParams = layoutParams
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return obj == view
        }

        override fun getCount(): Int {
            return imageUrlList.size
        }
    }
}

/*
 * Lists a vertical run of images, with URLs from the "images" string array extra, each as wide as
 * the screen and loaded through Fresco. onCreate measures the display width, sets a back item in
 * the left action bar panel that finishes the activity, and hands the URLs and width to
 * ImageAdapter. Each row starts at a fixed height derived from the width, then ImageLoadListener
 * resets the row height to the loaded image's aspect ratio once the final image is set.
 */
package com.dallelix.insurance.modules.usercenter.activity

import android.graphics.Point
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ProgressBarDrawable
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.dallelix.insurance.R
import com.dallelix.insurance.appbase.ActivityBase
import com.dallelix.insurance.appbase.UrlResolver
import com.minofen.appbasemodule.ui.ActionBarPanel

class VersionDetailActivity : ActivityBase() {
    private val recyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)
    companion object {
        const val TAG = "VersionDetailActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version_detail)
        setActionBarTitle("详情介绍")
        // The display width in pixels becomes the fixed width of every row.
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        // One left item at index 0 is made visible; the listener finishes the activity for any
        // click, whatever the position.
        setActionBarPanel(
            ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT).also {
                it.addItem(resources.getDrawable(R.mipmap.icon_back), "返回")
                it.setItemVisible(0, true)
            },
            null,
            object : ActionBarPanel.PanelAdapter.ItemClickListener {
                override fun onItemClick(
                    panelType: ActionBarPanel.PanelType?,
                    adapter: ActionBarPanel.PanelAdapter?,
                    view: View?,
                    position: Int
                ) {
                    finish()
                }
            }
        )
        recyclerView.run {
            layoutManager = LinearLayoutManager(this@VersionDetailActivity)
            // Declaring a non-null type makes Kotlin throw here if the intent carries no such
            // extra.
            val images: Array<String> = intent.getStringArrayExtra("images")
            adapter = ImageAdapter(images,size.x)
        }
    }

    class ImageViewHolder(imageView: SimpleDraweeView) : RecyclerView.ViewHolder(imageView)

    class ImageAdapter(private var imageUrls: Array<String>,private val imageWidth:Int) : RecyclerView.Adapter<ImageViewHolder>() {
        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) = bindHolder(holder, position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createHolder(parent, viewType)

        fun createHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val imageWidth = imageWidth
            // Initial height before the image loads; integer math truncates, e.g. width 1080 gives
            // 1080 * 431 / 749 = 621.
            val imageHeight = imageWidth * 431 /749
            return ImageViewHolder(
                SimpleDraweeView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(imageWidth, imageHeight)
                    scaleType = ImageView.ScaleType.FIT_START
                    hierarchy.setPlaceholderImage(R.mipmap.banner)
                    hierarchy.setFailureImage(R.mipmap.banner)
                    hierarchy.setProgressBarImage(ProgressBarDrawable())
                }
            )
        }

        override fun getItemCount() = imageUrls.size

        /**
         * Passing the old controller lets Fresco reuse it when a recycled holder is bound to a new
         * URL; a new listener is attached each bind so it resizes this view.
         */
        fun bindHolder(holder: ImageViewHolder, pos: Int) {
            val view = holder.itemView as SimpleDraweeView
            val pipelineDraweeControllerBuilder: PipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder()
            pipelineDraweeControllerBuilder.setOldController(view.controller)
            pipelineDraweeControllerBuilder.setControllerListener(ImageLoadListener(view))
            pipelineDraweeControllerBuilder.setUri(UrlResolver.resolveUrl(imageUrls[pos]))
            // A failed load can be retried by tapping, and animated images start playing on their
            // own.
            pipelineDraweeControllerBuilder.setTapToRetryEnabled(true)
            pipelineDraweeControllerBuilder.setAutoPlayAnimations(true)
            view.controller = pipelineDraweeControllerBuilder.build()
        }
    }

    class ImageLoadListener(private val targetView: View) : BaseControllerListener<ImageInfo>() {

        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            applyImageSize(id, imageInfo, animatable)
        }

        /**
         * Logs the final image info, then recomputes the view height from its current width.
         */
        fun applyImageSize(s: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            Log.i(TAG, "onFinalImageSet\t" + s + "\t" + imageInfo)
            // When the view has no layout params yet, fresh params with MATCH_PARENT width and
            // WRAP_CONTENT height are used.
            val layoutParams = targetView.layoutParams ?:ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Example: a 1080 px wide row showing an 800x600 image gets height 1080 * 600 / 800 =
            // 810; with no image info the height becomes 0.
            layoutParams.height = (layoutParams.width * (imageInfo?.height?:0) / (imageInfo?.width?:1))
            targetView.layoutParams = layoutParams
        }

        /**
         * Only logs; the view keeps showing the failure image set on its hierarchy.
         */
        override fun onFailure(id: String?, throwable: Throwable?) {
            Log.e(TAG,"onFailure",throwable)
        }

    }
}

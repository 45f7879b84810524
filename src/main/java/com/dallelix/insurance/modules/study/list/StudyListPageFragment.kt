/*
 * Shows a list of StudyDTO items, taken from the fragment arguments, in a RecyclerView, or shows
 * an empty-state text when the list is missing or empty. The adapter binds each DTO to an inflated
 * row and stores the DTO in the row's tag. The view holder's click listener reads that tag back
 * and posts an OnItemClickEvent on RxBus, carrying the DTO and the parent fragment. The list must
 * be put under the key "studyList" as an ArrayList before the fragment is attached, because it is
 * read in onActivityCreated.
 */
package com.dallelix.insurance.modules.study.list

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.dallelix.insurance.R
import com.dallelix.insurance.appbase.UrlResolver
import com.dallelix.insurance.modulebase.BaseFragment
import com.dallelix.insurance.modules.study.activity.adapter.StudyNewsListAdapter
import com.dallelix.insurance.modules.study.jsonbean.StudyDTO
import com.dallelix.insurance.util.RxBus
import com.dallelix.insurance.util.TextUtil
import com.dallelix.insurance.widget.DividerDecoration

class StudyListPageFragment : BaseFragment() {

    private var studyList: List<StudyDTO>? = null

    companion object {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_study_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing arguments bundle or key leaves studyList null, and the empty check below
        // treats that the same as an empty list.
        studyList = arguments?.getSerializable("studyList") as ArrayList<StudyDTO>?

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerDecoration(resources, R.color.divider_color, 1, 1))

        // A null list counts as empty: null?.isEmpty() yields null, so the elvis falls back to
        // true.
        val isEmpty = ( studyList?.isEmpty() ?: true )
        view!!.findViewById<TextView>(R.id.empty).visibility = if (isEmpty) View.VISIBLE else View.GONE
        recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE

        // The adapter is set only when the list is non-empty, which keeps the !! from ever seeing
        // null. parentFragment goes into each event so a listener can tell which hosting fragment
        // the click came from.
        if (!isEmpty) recyclerView.adapter = RecyclerViewAdapter(studyList!!, parentFragment)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    data class RecyclerViewAdapter(private var studyDTOList: List<StudyDTO>,
                                   private var parent: Fragment? ) :
            RecyclerView.Adapter<ItemViewHolder>() {

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bindItemViewHolder(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return parent.createItemViewHolder(viewType)
        }

        private fun ViewGroup.createItemViewHolder(viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.study_news_item, this, false)
            // The qualified this is required here: inside this ViewGroup extension, a plain parent
            // would resolve to the ViewGroup's own parent view rather than the adapter's fragment.
            return ItemViewHolder(view, this@RecyclerViewAdapter.parent)
        }

        override fun getItemCount(): Int {
            return studyDTOList.size
        }

        private fun ItemViewHolder.bindItemViewHolder(position: Int) {
            var study = studyDTOList.get(position)
            itemView.findViewById<SimpleDraweeView>(R.id.image_logo).setImageURI(
                    UrlResolver.resolveUrl(study.pic))
            itemView.findViewById<TextView>(R.id.news_name).setText(study.title)
            // Rows are recycled, so tag views from an earlier bind are cleared first; otherwise a
            // reused row would keep the previous item's label.
            itemView.findViewById<LinearLayout>(R.id.taglayout).removeAllViews()
            // A null or empty label adds no tag view and leaves the tag layout empty.
            if (!TextUtils.isEmpty(study.label)) {
                val textView = LayoutInflater.from(itemView.context).inflate(R.layout.view_news_tag,
                        itemView.findViewById<LinearLayout>(R.id.taglayout), false) as TextView
                textView.setText(study.label)
                itemView.findViewById<LinearLayout>(R.id.taglayout).addView(textView,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT))
            }
            itemView.findViewById<TextView>(R.id.name).setText(study.trainerName)
            // For articles, the formatted reading count gets one suffix and the video badge is
            // hidden. Every other type shows the same reading field with a different suffix and
            // shows the badge.
            if (study.type == StudyNewsListAdapter.TYPE_ARTICLE) {
                itemView.findViewById<TextView>(R.id.num).setText( TextUtil.formatWanAmount(study.reading) + "次阅读")
                itemView.findViewById<ImageView>(R.id.type_video).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.num).setText( TextUtil.formatWanAmount(study.reading) + "次播放")
                itemView.findViewById<ImageView>(R.id.type_video).visibility = View.VISIBLE
            }
            // The listener is attached only once, in ItemViewHolder, so storing the DTO on each
            // bind makes a click report the item bound now, not the one from when the holder was
            // created.
            itemView.tag = study
        }
    }

    class ItemViewHolder(itemView: View, fragment: Fragment?) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                val study = it.tag as StudyDTO
                RxBus.getInstance().post(OnItemClickEvent(study, fragment))
            }
        }
    }




    /**
     * Posted on RxBus for each row click. parent is null when this page has no parent fragment.
     */
    data class OnItemClickEvent(val study: StudyDTO,
                                val parent: Fragment?):
            RxBus.BusEvent




}

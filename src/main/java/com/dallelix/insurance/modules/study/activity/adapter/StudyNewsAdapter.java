/*
 * Feeds a ListView with a flat list of section headers and study content rows, which addSection
 * builds from a title and a list of StudyDTO objects. getView reads the row map at the position
 * and inflates the header or the content layout according to its "type" entry. It then fills a new
 * NewsViewHolder and hands off to bindHeader or bindItem. Those bind methods read the fields
 * holder and currentItem that getView has just set, so they only produce a correct row when called
 * from getView. A tap on a content row reports its content id and type to the registered
 * OnItemClickListener.
 */
package com.dallelix.insurance.modules.study.activity.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.study.jsonbean.StudyDTO;
import com.dallelix.insurance.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyNewsAdapter extends BaseAdapter {
    /**
     * Content type codes held as strings; bindItem compares dto.getType() only with TYPE_ARTICLE,
     * so any other code takes the play-count and video-icon branch.
     */
    public static String TYPE_LIVE = "3";
    public static String TYPE_ARTICLE = "1";
    public static String TYPE_VIDEO = "2";
    /**
     * Row kinds stored as Integer under the "type" key of each items map and compared in getView.
     */
    public static int TYPE_HEADER = 0;
    public static int TYPE_ITEM = 1;
    private OnItemClickListener itemClickListener;
    /**
     * Shared with bindHeader and bindItem; getView replaces it on every call, so it always belongs
     * to the row being built.
     */
    private NewsViewHolder holder;
    /**
     * Compared with dto.getStatus(); a match shows the overdue icon and hides the count.
     */
    public String overdueStatus = "1";
    public int viewType = TYPE_HEADER;
    /**
     * Each map holds "type" (TYPE_HEADER or TYPE_ITEM) and "value" (a String title for headers, a
     * StudyDTO for content rows); addSection is the only writer shown.
     */
    List<Map<String, Object>> items = new ArrayList<>();
    /**
     * Overwritten by getView before each bind call, so it only reflects the last row drawn.
     */
    public Map<String, Object> currentItem = new HashMap<>();
    private LayoutInflater inflater;
    private Context context;

    private String keyword;

    public StudyNewsAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        currentItem = items.get(position);
        // The cast unboxes the Integer that addSection stored; a map without a "type" entry would
        // throw here.
        viewType = (int) currentItem.get("type");
        if (viewType == TYPE_HEADER) {
            // A new view is inflated on every call and convertView is not reused, so the holder
            // below always starts empty.
            convertView = inflater.inflate(R.layout.collection_item, null);
        } else {
            convertView = inflater.inflate(R.layout.study_news_item, null);
        }
        Log.e("test_swipe", "" + position);
        holder = new NewsViewHolder();
        if (viewType == TYPE_ITEM) {
            holder.image = convertView.findViewById(R.id.img_n);
            holder.title = (TextView) convertView.findViewById(R.id.news_name);
            holder.labelLayout = convertView.findViewById(R.id.news_lable);
            holder.trainerName = convertView.findViewById(R.id.name);
            holder.readCount = convertView.findViewById(R.id.num);
            holder.videoIcon = convertView.findViewById(R.id.type_video);
            holder.itemView = convertView.findViewById(R.id.itemview);
            holder.overdueIcon = convertView.findViewById(R.id.type_overdue);
            bindItem(position);
        } else {
            holder.headerTitle = convertView.findViewById(R.id.title);
            bindHeader(position);
        }
        return convertView;
    }

    public void bindHeader(int position) {
        // Headers keep their title as a String in "value", so this cast matches what addSection
        // stores.
        holder.headerTitle.setText((String) currentItem.get("value"));
    }

    public void bindItem(final int position) {
        // Content rows keep a StudyDTO in "value"; calling this for a header row would fail on
        // this cast.
        final StudyDTO dto = (StudyDTO) currentItem.get("value");

        // A non-empty keyword renders the title through TextUtil.highlightText with the given
        // color; a null or empty keyword shows the plain title.
        if (keyword != null && !"".equals(keyword)) {
            SpannableString string = TextUtil.highlightText("#00a4ff", dto.getTitle(), keyword);
            holder.title.setText(string);
        } else holder.title.setText(dto.getTitle());

        // Clearing first keeps at most one tag view in the label layout.
        holder.labelLayout.removeAllViews();

        // Only an exactly empty label skips the tag.
        if (!"".equals(dto.getLabel())) {
            TextView label = new TextView(context);
            label = (TextView) inflater.inflate(R.layout.view_news_tag, null);
            label.setText(dto.getLabel());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.labelLayout.addView(label, params);
        }

        // Progressive rendering lets the cover show partial scans while loading; passing the old
        // controller lets Fresco reuse it for this drawee.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(dto.getPic()))
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(holder.image.getController())
                .build();
        holder.image.setController(controller);

        holder.trainerName.setText(dto.getTrainerName());
        // Articles show a read count and no video icon; every other type shows a play count and
        // the video icon.
        if (dto.getType().equals(TYPE_ARTICLE)) {
            holder.readCount.setText(TextUtil.formatWanAmount(dto.getReading()) + "次阅读");
            holder.videoIcon.setVisibility(View.GONE);
        } else {
            holder.readCount.setText(TextUtil.formatWanAmount(dto.getReading()) + "次播放");
            holder.videoIcon.setVisibility(View.VISIBLE);
        }

        // An overdue row swaps its count for the overdue icon.
        if (dto.getStatus().equals(overdueStatus)) {
            holder.overdueIcon.setVisibility(View.VISIBLE);
            holder.readCount.setVisibility(View.GONE);
        } else {
            holder.overdueIcon.setVisibility(View.GONE);
            holder.readCount.setVisibility(View.VISIBLE);
        }
        // With no listener set, taps are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(dto.getContentId(), dto.getType());
            }
        });

    }

    /**
     * Does not call notifyDataSetChanged; the list redraws on the next addSection or an explicit
     * notify.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * A null or empty list adds nothing, so no header appears without content; a title with three
     * DTOs appends four rows, one header then three items, and notifies once.
     */
    public void addSection(String title, List<StudyDTO> sectionItems) {
        if (sectionItems == null || sectionItems.size() == 0) return;
        Map<String, Object> map = new HashMap<>();
        map.put("type", StudyNewsAdapter.TYPE_HEADER);
        map.put("value", title);
        items.add(map);
        for (int i = 0; i < sectionItems.size(); i++) {
            Map<String, Object> dto = new HashMap<>();
            dto.put("type", StudyNewsAdapter.TYPE_ITEM);
            dto.put("value", sectionItems.get(i));
            items.add(dto);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next getView; no redraw is triggered here.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    class NewsViewHolder {
        public TextView headerTitle;
        public SimpleDraweeView image;
        public TextView title;
        public LinearLayout labelLayout;
        public TextView trainerName;
        public TextView readCount;
        public ImageView videoIcon;
        public ImageView overdueIcon;
        public RelativeLayout itemView;
    }

    public interface OnItemClickListener {
        public void onItemClick(String contentId, String type);
    }

}

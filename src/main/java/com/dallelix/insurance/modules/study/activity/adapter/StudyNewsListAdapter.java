/*
 * Feeds a ListView with StudyDTO rows in one flat list without headers, optionally capped to a
 * maximum count. getView reuses a recycled row through its tag-stored ListViewHolder and points
 * the holder field at it. It then calls bindItem, which fills the title with keyword highlighting,
 * the label tag, the cover image, the trainer name and the read or play count. addItems appends
 * and replaceItems clears then appends, and both end in notifyDataSetChanged. Taps go to the
 * OnItemClickListener with the content id and type.
 */
package com.dallelix.insurance.modules.study.activity.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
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
import java.util.List;

public class StudyNewsListAdapter extends BaseAdapter {
    /**
     * Content type codes as strings; bindItem compares dto.getType() only with TYPE_ARTICLE.
     */
    public static String TYPE_LIVE = "3";
    public static String TYPE_ARTICLE = "1";
    public static String TYPE_VIDEO = "2";
    private OnItemClickListener itemClickListener;
    /**
     * Points at the holder of the row currently being bound; getView sets it right before bindItem
     * reads it.
     */
    private ListViewHolder holder;
    private List<StudyDTO> items = new ArrayList<>();
    /**
     * Zero means no cap; see getCount.
     */
    private int maxCount = 0;
    private boolean selectable = false;
    private float textSize = 0;
    /**
     * When non-empty, titles are highlighted with TextUtil.highlightText.
     */
    private String keyword;

    private LayoutInflater inflater;
    private Context context;

    public StudyNewsListAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;

    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // Only limits the shown count when more than two items are loaded.
    public void setMaxCount(int maxCount) {
        // Does not call notifyDataSetChanged, so a new cap shows on the next redraw.
        if (items.size() > 2)
            this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // A positive maxCount caps the real size. The cap survives replaceItems. setMaxCount(0)
        // with more than two items loaded removes it.
        return maxCount > 0 ? Math.min(maxCount, items == null ? 0 : items.size()) : (items == null ? 0 : items.size());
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row gets its holder stored as the view tag; a recycled row gets it back from the
        // tag, so lookups by id happen once per view.
        if (convertView == null) {
            holder = new ListViewHolder();
            convertView = inflater.inflate(R.layout.study_news_item, null);
            holder.image = convertView.findViewById(R.id.img_n);
            holder.title = convertView.findViewById(R.id.news_name);
            holder.labelLayout = convertView.findViewById(R.id.news_lable);
            holder.trainerName = convertView.findViewById(R.id.name);
            holder.readCount = convertView.findViewById(R.id.num);
            holder.itemView = convertView.findViewById(R.id.itemview);
            holder.videoIcon = convertView.findViewById(R.id.type_video);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }
        bindItem(position);
        return convertView;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * position comes from getView and stays below getCount, which the cap keeps within the loaded
     * items.
     */
    public void bindItem(final int position) {
        final StudyDTO dto = items.get(position);

        if (keyword != null && !"".equals(keyword)) {
            SpannableString string = TextUtil.highlightText("#00a4ff", dto.getTitle(), keyword);
            holder.title.setText(string);
        } else holder.title.setText(dto.getTitle());

        // Recycled rows still hold the previous row's tag, so it is removed before a new one is
        // added.
        holder.labelLayout.removeAllViews();

        // Only an exactly empty label skips the tag.
        if (!"".equals(dto.getLabel())) {
            TextView label = new TextView(context);
            label = (TextView) inflater.inflate(R.layout.view_news_tag, null);
            label.setText(dto.getLabel());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.labelLayout.addView(label, params);
        }

        // Passing the old controller lets Fresco reuse it for a recycled drawee; progressive
        // rendering shows partial scans while loading.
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
        // Both branches set the video icon's visibility so a recycled row never keeps the previous
        // row's icon.
        if (dto.getType().equals(TYPE_ARTICLE)) {
            holder.readCount.setText(TextUtil.formatWanAmount(dto.getReading()) + "次阅读");
            holder.videoIcon.setVisibility(View.GONE);
        } else {
            holder.readCount.setText(TextUtil.formatWanAmount(dto.getReading()) + "次播放");
            holder.videoIcon.setVisibility(View.VISIBLE);
        }
        // Set on every bind so a recycled row reports its current DTO, not the one it showed
        // before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(dto.getContentId(), dto.getType());
            }
        });

    }

    /**
     * A null or empty list appends nothing but still notifies; for example three loaded items plus
     * two new DTOs gives five items.
     */
    public void addItems(List<StudyDTO> studyDTOs) {
        List<StudyDTO> dtos = new ArrayList<>();
        if (studyDTOs == null) dtos = new ArrayList<>();
        else if (studyDTOs != null && studyDTOs.size() > 0) dtos = studyDTOs;

        for (StudyDTO dto : dtos)
            items.add(dto);
        notifyDataSetChanged();
    }

    /**
     * Only one notification happens, from addItems after the clear.
     */
    public void replaceItems(List<StudyDTO> studyDTOs){
        items.clear();
        addItems(studyDTOs);
    }

    /**
     * Row widgets looked up once per inflated view and kept as its tag.
     */
    class ListViewHolder {
        public SimpleDraweeView image;
        public TextView title;
        public LinearLayout labelLayout;
        public TextView trainerName;
        public TextView readCount;
        public RelativeLayout itemView;
        public ImageView videoIcon;
    }

    public interface OnItemClickListener {
        public void onItemClick(String contentId, String type);
    }

}

/*
 * Drives a grouped list of collected study content in which each content row can be swiped to
 * reveal a delete action and, in edit mode, selected by section or one by one. Rows are maps
 * holding "type", "value", "select" and "parent", and addSection appends a header plus its items
 * under one parent value. getView inflates a fresh row, registers content rows with the swipe
 * manager and passes to bindHeader or bindNewsItem through the shared holder and currentItem
 * fields. Select taps only flip "select" flags and fire OnSelectChangeListener.
 * refreshSelectionState then rebuilds the header flags and selectedIds, and a redraw needs
 * notifyDataSetChanged.
 */
package com.dallelix.insurance.modules.study.activity.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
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

public class SwipeCollectionAdapter extends BaseAdapter implements SwipeAdapterInterface {
    /**
     * Content type codes as strings; bindNewsItem compares dto.getType() only with TYPE_ARTICLE.
     */
    public static String TYPE_LIVE = "3";
    public static String TYPE_ARTICLE = "1";
    public static String TYPE_VIDEO = "2";
    /**
     * Row kinds stored as Integer under the "type" key of each items map.
     */
    public static int TYPE_HEADER = 0;
    public static int TYPE_ITEM = 1;
    private OnItemClickListener itemClickListener;
    private OnDeleteListener deleteListener;
    private OnSelectChangeListener selectChangeListener;
    /**
     * Shared with the bind methods; getView replaces it on every call.
     */
    private CollectionViewHolder holder;
    /**
     * In edit mode rows show select icons, swiping is turned off, and surface taps and the overdue
     * delete button are ignored.
     */
    private boolean editMode = false;
    /**
     * Flipped by toggleSelectAll and recomputed by refreshSelectionState.
     */
    private boolean allSelected = false;
    /**
     * Compared with dto.getStatus(); a match marks the row overdue and blocks opening it.
     */
    public String overdueStatus = "1";
    private boolean swipeOpen = false;

    public int viewType = TYPE_HEADER;
    /**
     * Tracks which rows are swiped open; getView registers each content row through bind and
     * closeSwipeItem closes one by position.
     */
    protected SwipeItemAdapterMangerImpl swipeManager = new SwipeItemAdapterMangerImpl(this);
    /**
     * Each map holds "type", "value" (title String or StudyDTO), "select" (Boolean) and "parent"
     * (the section's int id), as written by addSection.
     */
    List<Map<String, Object>> items = new ArrayList<>();
    /**
     * Filled only by refreshSelectionState.
     */
    List<String> selectedIds = new ArrayList<>();
    /**
     * Set by getView before each bind call; the bind methods read the row from here.
     */
    public Map<String, Object> currentItem = new HashMap<>();
    private LayoutInflater inflater;
    private Context context;

    public SwipeCollectionAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setSelectChangeListener(OnSelectChangeListener selectChangeListener) {
        this.selectChangeListener = selectChangeListener;
    }

    @Override
    public int getCount() {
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
        viewType = (int) currentItem.get("type");
        // A new view is inflated on every call and convertView is not reused, so the holder starts
        // empty each time.
        if (viewType == TYPE_HEADER) {
            convertView = inflater.inflate(R.layout.collection_item, null);
        } else {
            convertView = inflater.inflate(R.layout.collection_news_item, null);
        }
        Log.e("test_swipe", "" + position);
        holder = new CollectionViewHolder();
        if (viewType == TYPE_ITEM) {
            // Registers this row with the swipe manager before its swipe layout is configured.
            swipeManager.bind(convertView, position);
            // The swipe layout is found through the id getSwipeLayoutResourceId(position) returns, so
            // collection_news_item must contain R.id.swiplyout.
            holder.swipeLayout = convertView.findViewById(getSwipeLayoutResourceId(position));
            // PullOut moves the bottom view in alongside the surface, and the bottom view is found
            // by its "Bottom" tag and attached to the right edge.
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeLayout.findViewWithTag("Bottom"));
            holder.image = holder.swipeLayout.findViewById(R.id.img_n);
            holder.title = (TextView) holder.swipeLayout.findViewById(R.id.news_name);
            holder.labelLayout = holder.swipeLayout.findViewById(R.id.news_lable);
            // The select icon is looked up on the whole row rather than inside the swipe layout.
            holder.selectIcon = convertView.findViewById(R.id.select);
            holder.trainerName = holder.swipeLayout.findViewById(R.id.name);
            holder.readCount = holder.swipeLayout.findViewById(R.id.num);
            holder.deleteButton = (LinearLayout) holder.swipeLayout.findViewById(R.id.delete);
            holder.videoIcon = holder.swipeLayout.findViewById(R.id.type_video);
            holder.overdueIcon = holder.swipeLayout.findViewById(R.id.type_overdue);
            holder.subDeleteButton = holder.swipeLayout.findViewById(R.id.sub_delete);
            bindNewsItem(position);
        } else {
            // Header rows only need the section select icon and the title.
            holder.listSelectIcon = convertView.findViewById(R.id.select_list);
            holder.headerTitle = convertView.findViewById(R.id.title);
            bindHeader(position);
        }
        return convertView;
    }

    public void bindHeader(final int position) {
        // The section select icon is shown only in edit mode.
        if (editMode) {
            holder.listSelectIcon.setVisibility(View.VISIBLE);
        } else holder.listSelectIcon.setVisibility(View.GONE);
        holder.headerTitle.setText((String) currentItem.get("value"));
        // Headers built by addSection always carry a Boolean "select", so this unboxing is safe
        // for them.
        if ((boolean)currentItem.get("select")) {
            holder.listSelectIcon.setImageResource(R.mipmap.icon_user_select_c);
        } else
            holder.listSelectIcon.setImageResource(R.mipmap.icon_user_select_n);
        // Tapping the header flips every item in its section; nothing is redrawn here, so the
        // listener is expected to refresh state and the list.
        holder.listSelectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChildren(position);
                if (selectChangeListener != null) selectChangeListener.onSelectChanged();
            }
        });
    }

    public void bindNewsItem(final int position) {
        final StudyDTO dto = (StudyDTO) currentItem.get("value");
        // Entering edit mode closes any open swipe on this row and turns swiping off so selection
        // taps are not taken as drags.
        if (editMode) {
            swipeOpen = false;
            closeSwipeItem(position);
            holder.swipeLayout.setSwipeEnabled(false);
            holder.selectIcon.setVisibility(View.VISIBLE);
            // Captured when the row binds; the click handler writes its opposite into the row's
            // "select" entry.
            final boolean selected = (boolean)currentItem.get("select");
            if (selected)
                holder.selectIcon.setImageResource(R.mipmap.icon_user_select_c);
            else
                holder.selectIcon.setImageResource(R.mipmap.icon_user_select_n);
            holder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replacing the value of an existing key in a HashMap is not a structural
                    // change, so writing during this entry loop does not throw
                    // ConcurrentModificationException.
                    for (Map.Entry<String, Object> entry : items.get(position).entrySet()) {
                        if (entry.getKey().equals("select"))
                            if (selected)
                                items.get(position).put(entry.getKey(), false);
                            else
                                items.get(position).put(entry.getKey(), true);
                    }
                    if (selectChangeListener != null) selectChangeListener.onSelectChanged();
                }
            });
        } else {
            swipeOpen = true;
            holder.swipeLayout.setSwipeEnabled(true);
            holder.selectIcon.setVisibility(View.GONE);
        }
        // Closes the open swipe before reporting, so the row is not left open if the listener
        // removes it.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSwipeItem(position);
                if (deleteListener != null)
                    deleteListener.onDelete(dto.getContentId());
            }
        });
        // Opening content is blocked for overdue rows and while in edit mode.
        holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && !dto.getStatus().equals(overdueStatus) && !editMode)
                    itemClickListener.onItemClick(dto.getContentId(), dto.getType());
            }
        });

        // No keyword highlighting is applied in this list.
        holder.title.setText(dto.getTitle());

        holder.labelLayout.removeAllViews();

        // Only an exactly empty label skips the tag.
        if (!"".equals(dto.getLabel())) {
            TextView label = new TextView(context);
            label = (TextView) inflater.inflate(R.layout.view_news_tag, null);
            label.setText(dto.getLabel());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.labelLayout.addView(label, params);
        }

        // Passing the old controller lets Fresco reuse it for this drawee; progressive rendering
        // shows partial scans while loading.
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
        // Articles show a read count without the video icon; every other type shows a play count
        // with it.
        if (dto.getType().equals(TYPE_ARTICLE)) {
            holder.readCount.setText(TextUtil.formatWanAmount(dto.getReading()) + "次阅读");
            holder.videoIcon.setVisibility(View.GONE);
        } else {
            holder.readCount.setText(TextUtil.formatWanAmount(dto.getReading()) + "次播放");
            holder.videoIcon.setVisibility(View.VISIBLE);
        }

        // Overdue rows cannot be swiped and instead show the secondary delete button, so deletion
        // stays possible.
        if (dto.getStatus().equals(overdueStatus)) {
            holder.overdueIcon.setVisibility(View.VISIBLE);
            holder.swipeLayout.setEnabled(false);
            holder.readCount.setVisibility(View.GONE);
            holder.swipeLayout.setSwipeEnabled(false);
            holder.subDeleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.overdueIcon.setVisibility(View.GONE);
            holder.readCount.setVisibility(View.VISIBLE);
            holder.swipeLayout.setEnabled(true);
            // This block runs after the edit-mode branch, so re-enabling only outside edit mode
            // keeps swiping off while editing.
            if (!editMode) holder.swipeLayout.setSwipeEnabled(true);
            holder.subDeleteButton.setVisibility(View.GONE);
        }
        // The secondary delete button only reports outside edit mode, but it always closes the
        // swipe first.
        holder.subDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSwipeItem(position);
                if (deleteListener != null && !editMode)
                    deleteListener.onDelete(dto.getContentId());
            }
        });
    }

    /**
     * Leaving edit mode sets allSelected to true and then toggles it, so every "select" flag
     * becomes false and the list redraws; entering edit mode does not redraw.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        if (!edit) {
            allSelected = true;
            toggleSelectAll();
        }
    }

    // Flips the select flag of every item in the same section as the given header.
    public void selectChildren(int position) {
        // Must be a header position, since its "parent" and "select" entries drive the loop.
        Map<String, Object> item = items.get(position);
        int parentId = (int)item.get("parent");
        // The header's current flag decides the new value: a false header sets all its items true,
        // a true header sets them false; the header flag itself is left for refreshSelectionState.
        boolean selected = (boolean)item.get("select");
        for (int i = 0; i < items.size(); i++) {
            int type = (int)items.get(i).get("type");
            int parent = (int)items.get(i).get("parent");
            // Headers are skipped, so only content rows of the same parent change.
            if (type != TYPE_HEADER && parent == parentId) {
                for (Map.Entry<String, Object> entry : items.get(i).entrySet()) {
                    if (entry.getKey().equals("select"))
                        if (selected)
                            items.get(i).put(entry.getKey(), false);
                        else
                            items.get(i).put(entry.getKey(), true);
                }
            }
        }
    }

    /**
     * Headers are flipped too, so section icons match their items; for example a call with
     * allSelected false sets every row to true and redraws.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        for (int i = 0; i < items.size(); i++) {
            for (Map.Entry<String, Object> entry : items.get(i).entrySet()) {
                if (entry.getKey().equals("select"))
                    if (allSelected)
                        items.get(i).put(entry.getKey(), true);
                    else
                        items.get(i).put(entry.getKey(), false);
            }
        }
        notifyDataSetChanged();
    }

    // Collects the selected content ids, marks each header selected when all its items are,
    // and returns whether every item is selected.
    public boolean refreshSelectionState() {
        // Outside edit mode it returns false and leaves selectedIds as they were.
        if (items == null || !editMode) return false;
        selectedIds.clear();
        // Cleared below as soon as any content row is unselected; an empty list returns true.
        allSelected = true;
        int currentParent = -1;
        Map<String, Object> currentHeader = new HashMap<>();
        int headerIndex = -1;
        int count = 0;
        int selectedCount = 0;
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> item = items.get(i);
            int type = (int)item.get("type");
            if (type == TYPE_HEADER) {
                int parent = (int)item.get("parent");
                // currentParent keeps the first header's parent for the whole loop, so a header is
                // seen as a new section only when its parent differs from the first section's.
                if (currentParent == -1) currentParent = parent;
                if (headerIndex == -1) headerIndex = i;
                if (currentHeader.isEmpty()) currentHeader = item;

                // On reaching the next section, its predecessor's header is marked selected when
                // all its counted items were; for example 2 of 2 selected sets it true, 1 of 2
                // sets it false.
                if (parent != currentParent) {
                    for (Map.Entry<String, Object> entry : items.get(headerIndex).entrySet()) {
                        if (entry.getKey().equals("select"))
                            if (count == selectedCount)
                                items.get(headerIndex).put(entry.getKey(), true);
                            else
                                items.get(headerIndex).put(entry.getKey(), false);
                    }
                    headerIndex = i;
                    selectedCount = 0;
                    count = 0;
                }
            } else {
                boolean select = (boolean) item.get("select");
                if (select) {
                    selectedCount++;
                    StudyDTO dto = (StudyDTO) item.get("value");
                    selectedIds.add(dto.getContentId());
                } else allSelected = false;
                count++;
            }

            // The last row closes the final section the same way; for example a header A with two
            // selected items followed by a header B with one unselected item leaves A true, B
            // false, two ids in selectedIds and a false result.
            if (i == items.size() - 1) {
                for (Map.Entry<String, Object> entry : items.get(headerIndex).entrySet()) {
                    if (entry.getKey().equals("select"))
                        if (count == selectedCount)
                            items.get(headerIndex).put(entry.getKey(), true);
                        else
                            items.get(headerIndex).put(entry.getKey(), false);
                }
                headerIndex = i;
                selectedCount = 0;
                count = 0;
            }
        }
        return allSelected;
    }

    public void addSection(String title, List<StudyDTO> sectionItems, int currentParent) {
        // A null or empty list adds nothing, so every header is followed by at least one item.
        if (sectionItems == null || sectionItems.size() == 0) return;
        Map<String, Object> map = new HashMap<>();
        map.put("type", TYPE_HEADER);
        map.put("value", title);
        map.put("select", false);
        // The same parent value is written to the header and its items; selectChildren and
        // refreshSelectionState group rows by it.
        map.put("parent", currentParent);
        items.add(map);
        for (int i = 0; i < sectionItems.size(); i++) {
            Map<String, Object> dto = new HashMap<>();
            dto.put("type", TYPE_ITEM);
            dto.put("value", sectionItems.get(i));
            dto.put("select", false);
            dto.put("parent", currentParent);
            items.add(dto);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Does not call notifyDataSetChanged or clear selectedIds.
        items.clear();
    }

    class CollectionViewHolder {
        public TextView headerTitle;
        public ImageView listSelectIcon;
        public SimpleDraweeView image;
        public TextView title;
        public LinearLayout labelLayout;
        public ImageView selectIcon;
        public TextView trainerName;
        public TextView readCount;
        public SwipeLayout swipeLayout;
        public LinearLayout deleteButton;
        public ImageView videoIcon;
        public ImageView overdueIcon;
        public ImageView subDeleteButton;
    }

    public List<String> getSelectedIds() {
        // Returns the adapter's own list, which refreshSelectionState clears and refills.
        return selectedIds;
    }

    @Override
    public void notifyDatasetChanged() {
        super.notifyDataSetChanged();
    }

    // Id of the swipe layout inside each item view.
    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same id is returned for every position.
        return R.id.swiplyout;
    }

    public void closeSwipeItem(int position) {
        // Delegates to the swipe manager, which knows rows only by the positions passed to bind in
        // getView.
        swipeManager.closeItem(position);
    }

    public interface OnDeleteListener {
        public void onDelete(String contentId);
    }

    public interface OnItemClickListener {
        public void onItemClick(String contentId, String type);
    }

    public interface OnSelectChangeListener {
        public void onSelectChanged();
    }

}

/*
 * The private constructor builds everything from a Builder's fields: a vertical layout with a
 * centred title and a single-choice ListView, in a full-width window anchored to the bottom. It
 * flattens the item tree into two lists, items and labels, filled in step so that a list position
 * maps straight back to its dictionary item, both for the checked row and for the click callback.
 * Builder.show() is the only path to an instance, and it shows the dialog at once.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minofen.appbasemodule.datadictionary.HQDataDicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom panel listing dictionary items (relationships, each under its group) with a title; the selected item is checked.
 * Tapping an item reports it to the listener. Built with createBuilder(context).
 */
public class RelationShipDialog extends Dialog {

    public interface OnRelationSelectedListener {
        void onRelationSelected(RelationShipDialog dialog, HQDataDicItem item);
    }

    private final View contentView;
    /**
     * Taken from the builder; when true, FLAG_FULLSCREEN is added to the window and isFullScreen
     * reports it.
     */
    private final boolean fullScreen;

    private RelationShipDialog(Builder builder) {
        super(builder.context);
        this.fullScreen = builder.fullScreen;
        // Requested before setContentView below, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(builder.context);
        titleView.setText(builder.title);
        titleView.setGravity(Gravity.CENTER);
        // Raw pixels, 30 above and 30 below the title.
        titleView.setPadding(0, 30, 0, 30);
        layout.addView(titleView);

        // a two-level tree (relatives, friends) offers the relations under each group, named with it
        final List<HQDataDicItem> items = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // A null item list gives a dialog with only the title and an empty list.
        for (HQDataDicItem group : builder.items == null ? new ArrayList<HQDataDicItem>() : builder.items) {
            // A group with no children becomes a row of its own; a group with children is not
            // listed itself, only its children are. For example, group A with children B and C
            // gives rows "A · B" and "A · C", while a childless group D gives the row "D".
            if (group.getItemList() == null || group.getItemList().isEmpty()) {
                items.add(group);
                labels.add(group.getValue());
            }
            // A null child list is treated as empty, so the group contributes only the row added
            // above.
            for (HQDataDicItem item : group.getItemList() == null ? new ArrayList<HQDataDicItem>() : group.getItemList()) {
                items.add(item);
                labels.add(group.getValue() + " · " + item.getValue());
            }
        }
        ListView listView = new ListView(builder.context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(builder.context, android.R.layout.simple_list_item_single_choice, labels));
        if (builder.selectedItem != null) {
            for (int i = 0; i < items.size(); i++) {
                // Matches by key, not by identity. Items with a null key never match, and since
                // single-choice mode keeps one checked row, the last matching index wins.
                if (items.get(i).getKey() != null && items.get(i).getKey().equals(builder.selectedItem.getKey())) {
                    listView.setItemChecked(i, true);
                }
            }
        }
        // Copied to a final local so the anonymous click listener can capture it.
        final OnRelationSelectedListener listener = builder.listener;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The index lines up because items and labels were filled together. The dialog
                    // does not close itself on a tap; the listener gets the dialog so it can
                    // dismiss it.
                    listener.onRelationSelected(RelationShipDialog.this, items.get(position));
                }
            }
        });
        layout.addView(listView);
        contentView = layout;
        setContentView(layout);

        Window window = getWindow();
        // The window is transparent, so the visible panel is the white layout.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // MATCH_PARENT width with WRAP_CONTENT height, together with bottom gravity, gives a
        // full-width bottom panel as tall as its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Null listeners are passed through as given.
        setOnShowListener(builder.onShowListener);
        setOnDismissListener(builder.onDismissListener);
    }

    public static Builder createBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public View getContentView() {
        return contentView;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private List<HQDataDicItem> items;
        private HQDataDicItem selectedItem;
        private OnRelationSelectedListener listener;
        private boolean fullScreen;
        private OnShowListener onShowListener;
        private OnDismissListener onDismissListener;

        /**
         * Package-private, so outside callers go through createBuilder.
         */
        Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(List<HQDataDicItem> items) {
            this.items = items;
            return this;
        }

        public Builder setSelectedItem(HQDataDicItem selectedItem) {
            this.selectedItem = selectedItem;
            return this;
        }

        public Builder setListener(OnRelationSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setOnShowListener(OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        /**
         * Each call constructs and shows a new dialog from the current fields; the dialog is
         * returned so the caller can dismiss it later.
         */
        public RelationShipDialog show() {
            RelationShipDialog dialog = new RelationShipDialog(this);
            dialog.show();
            return dialog;
        }
    }
}

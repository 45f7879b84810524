/*
 * Bottom-sheet dialog fragment that lets the user pick one object from a list on a WheelView.
 * Items are shown through their toString text, while the listener receives the original object.
 * The fragment registers itself as its own callback, so createView builds the content and
 * setupDialog styles the window. The selectedIndex passed to show is clamped and applied to the
 * wheel; wheel moves update selectedItem, and OK reports it or falls back to the preselected
 * entry.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.WheelView;
import com.minofen.appbasemodule.ui.region.CallbackDialogFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Bottom-anchored wheel picker. setData() and show() must run before the view is created, because
 * createView reads items, title and selectedIndex.
 */
public class WheelPickerDialog extends CallbackDialogFragment implements CallbackDialogFragment.DialogCallback {
    WheelView wheelView;
    /**
     * Null until the wheel reports a selection; OK then substitutes the preselected item.
     */
    private Object selectedItem;
    OnItemSelectListener itemSelectListener;
    List items;
    TextView titleText;
    String title;
    private int selectedIndex = 0;

    /**
     * Cancelable, with the bottomDialog style; setCallback(this) routes view and window setup to
     * this class's DialogCallback methods.
     */
    public WheelPickerDialog() {
        setStyle(STYLE_NORMAL, R.style.bottomDialog);
        setCancelable(true);
        setCallback(this);
    }

    @Override
    public View createView(CallbackDialogFragment callbackDialogFragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_customer_source, container, false);

        TextView ok = v.findViewById(R.id.css_ok);
        TextView cancel = v.findViewById(R.id.css_cancel);
        titleText = v.findViewById(R.id.customer_source_title);
        titleText.setText(title);
        wheelView = v.findViewById(R.id.wheel_view_wv);

        wheelView.setOffset(1);
        clampSelection();
        // A null list becomes an empty array, so the wheel still gets an empty list.
        Object[] objects = new Object[items != null ? items.size() : 0];
        if (items != null) {
            items.toArray(objects);
        }
        // Maps each item to its toString text and collects them into one list for setItems;
        // emission from a plain array is synchronous, so the wheel is filled before createView
        // returns.
        Observable.from(objects)
                .map(new Func1() {
                    @Override
                    public Object call(Object obj) {
                        return toText(obj);
                    }

                    public String toText(Object obj) {
                        return obj.toString();
                    }
                })
                .toList()
                .subscribe(new Action1() {
                    @Override
                    public void call(Object obj) {
                        fillWheel((List<String>) obj);
                    }

                    public void fillWheel(List<String> strings) {
                        wheelView.setItems(strings);
                    }
                });

        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int i, String item) {
                // The wheel index is treated as one ahead of the list because of offset 1: a
                // report of 3 reads items.get(2), and 0 stays 0.
                if (i > 0) {
                    i--;
                }
                selectedItem = items.get(i);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the wheel was never moved, OK falls back to the preselected item. With an empty
                // list the listener gets null.
                if ((selectedItem == null || "".equals(selectedItem)) && items != null && items.size() > 0) {
                    // An out-of-range index, such as -1, falls back to the first item.
                    selectedItem = items.get(selectedIndex >= 0 && selectedIndex < items.size() ? selectedIndex : 0);
                }
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(selectedItem);
                }
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void setupDialog(Dialog dialog, Bundle savedInstanceState) {
        // Turns the window into a full-width strip at the bottom: no title bar, no background or
        // decor padding, match-parent width and wrap-content height. requestFeature has to come
        // before content is set on the window.
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(null);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    /**
     * Normalizes input so createView never sees null: a null title becomes empty, and a null or
     * empty list becomes a new empty list.
     */
    public void setData(List items, String title) {
        if (title != null) {
            this.title = title;
        } else {
            this.title = "";
        }
        if (items != null && items.size() > 0) {
            this.items = items;
        } else {
            this.items = new ArrayList();
        }
    }

    /**
     * Resets an index past the last item to 0: with 3 items and currentIndex 5, the last index is
     * 2 and the selection becomes 0. For an empty list the last index is -1, so 0 stays 0;
     * negative indexes are not changed here.
     */
    private void clampSelection() {
        int size = items == null ? 0 : items.size();
        --size;
        if (selectedIndex > size) {
            selectedIndex = 0;
        }
        if (wheelView != null) {
            wheelView.setSelection(selectedIndex);
        }
    }

    public void show(FragmentManager manager, String tag, int currentIndex) {
        // Stored before showing, since createView reads it when the fragment builds its view.
        this.selectedIndex = currentIndex;
        super.show(manager, tag);
    }

    public interface OnItemSelectListener {
        void onItemSelected(Object data);
    }

}

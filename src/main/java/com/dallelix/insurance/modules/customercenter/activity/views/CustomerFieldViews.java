/*
 * Finds and fills the common child views of a customer form row. A type code selects which title,
 * value or label TextView to write, and buildItemList turns a string array into the
 * selectable-item maps used by the tag grids.
 */
package com.dallelix.insurance.modules.customercenter.activity.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelix.insurance.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerFieldViews {

    /**
     * TYPE_EDIT_TITLE has no initializer, so it is 0, distinct from the other codes 1 to 5.
     */
    public static int TYPE_EDIT_TITLE;
    public static int TYPE_TITLE = 1;
    public static int TYPE_NONE = 2;
    public static int TYPE_SELECT_1 = 3;
    public static int TYPE_SELECT_2 = 4;
    public static int TYPE_LABEL = 5;


    /**
     * Returns the TextView chosen by type after setting its text. It returns null when the type
     * has no mapping, as with TYPE_NONE or any unknown code, or when the row lacks that child.
     */
    public TextView bindTextView(View view, String label, int type) {
        TextView field = null;
        if (type == TYPE_TITLE) {
            field = view.findViewById(R.id.cais_title);
        } else if (type == TYPE_EDIT_TITLE) {
            field = view.findViewById(R.id.caie_title);
        } else if (type == TYPE_SELECT_1) {
            field = view.findViewById(R.id.cais_select_1_value);
        } else if (type == TYPE_SELECT_2) {
            field = view.findViewById(R.id.cais_select_2_value);
        } else if (type == TYPE_LABEL) {
            field = view.findViewById(R.id.customer_add_lable_title);
        }
        if (field != null) {
            field.setText(label);
        }
        return field;
    }

    /**
     * Clears the text first so the hint becomes visible.
     */
    public void setHintForType(View view, String label, int type) {
        TextView tv = bindTextView(view, "", type);
        if (tv != null) {
            tv.setHint(label);
        }
    }

    /**
     * For example, {"A", "", "B"} gives two maps, each with click=false and text "A" or "B".
     */
    public List<Map<String, Object>> buildItemList(String[] data) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (String s : data) {
            if (s != null && !"".equals(s)) {
                Map<String, Object> map = new HashMap<>();
                map.put("click", false);
                map.put("text", s);
                items.add(map);
            }
        }
        return items;
    }

    public EditText bindEditHint(View view, String hint) {
        EditText edit = view.findViewById(R.id.customer_add_edit_value);
        edit.setHint(hint);
        return edit;
    }

    public void showTextView(View view, int id) {
        TextView tv = view.findViewById(id);
        tv.setVisibility(View.VISIBLE);
    }
}

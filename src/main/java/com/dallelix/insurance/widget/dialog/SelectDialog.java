/*
 * Three-choice AlertDialog for picking a scope: nationwide, province or city. Each TextView
 * reports its fixed string code to the optional OnSelectListener, and a tap does not close the
 * dialog, which stays open after a selection.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallelix.insurance.R;

public class SelectDialog extends AlertDialog {

    OnSelectListener selectListener;

    /**
     * Codes sent to onSelected: the nationwide tap sends "3", province "2", city "1". The values
     * are strings, so compare them with equals.
     */
    public static String VALUE_NATIONWIDE = "3";
    public static String VALUE_PROVINCE = "2";
    public static String VALUE_CITY = "1";

    public SelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selectdialog);

        TextView nationWide = findViewById(R.id.sd_nationwide);
        TextView city = findViewById(R.id.sd_city);
        TextView province = findViewById(R.id.sd_province);
        nationWide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after show; with none set
                // the taps do nothing.
                if (selectListener != null) {
                    selectListener.onSelected(VALUE_NATIONWIDE);
                }
            }
        });
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSelected(VALUE_CITY);
                }
            }
        });
        province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSelected(VALUE_PROVINCE);
                }
            }
        });
    }

    public void setSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    /**
     * type is one of the three VALUE_ constants above.
     */
    public interface OnSelectListener {
        void onSelected(String type);
    }
}

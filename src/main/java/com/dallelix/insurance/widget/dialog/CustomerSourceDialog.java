package com.dallelix.insurance.widget.dialog;

/**
 * The bottom wheel picker of WheelPickerDialog, reporting the chosen label as a String.
 */
public class CustomerSourceDialog extends WheelPickerDialog {

    public interface OnSourceSelectedListener {
        void onSourceSelected(String item);
    }

    public void setCallback(final OnSourceSelectedListener listener) {
        setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(Object data) {
                listener.onSourceSelected(data == null ? null : data.toString());
            }
        });
    }
}

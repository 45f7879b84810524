package com.dallelix.insurance.widget.fragment;

/**
 * The single-line editor of EditTextFragment ("original_text" and "key_type" in, "result_value" out).
 */
public class InputFragment extends EditTextFragment {
}

/*
 * Shows one work-log entry as a row: a colored divider, a title with every occurrence of the
 * current keyword tinted, and a time label. Callers must call setKeyword before setProfile,
 * because the highlighting is applied only once, when the title text is set. The row keeps the
 * profile so a click handler can get it back.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.worklog.bean.WorkLogProfile;

public class WorkLogDetailItem extends ConstraintLayout implements View.OnClickListener {

    @BindView(R.id.item_work_log_detail_divider)
    View dividerView;

    @BindView(R.id.item_work_log_detail_text)
    TextView detailTextView;

    @BindView(R.id.item_work_log_detail_time)
    TextView timeTextView;

    @BindColor(R.color.item_team_income_month_income_text_text_color)
    int keywordTextColor;

    private WorkLogProfile profile;
    private String keyword;

    public WorkLogDetailItem(Context context) {
        super(context);
        init(context);
        // Only this constructor registers the view as its own click listener, and its onClick does
        // nothing. A container that calls setOnClickListener later replaces it.
        setOnClickListener(this);
    }

    public WorkLogDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkLogDetailItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.item_work_log_detail, this);
        ButterKnife.bind(this);
    }

    public void setDetailText(String text) {
        Spannable spannable = buildHighlightText(text);
        detailTextView.setText(spannable);
    }

    private Spannable buildHighlightText(String text) {
        Spannable spannable = new SpannableStringBuilder(text);
        highlightKeyword(text, spannable, 0);
        return spannable;
    }

    /**
     * Recurses over the text after each match, with start tracking the offset of that substring
     * within the full text. For "ab ab" with keyword "ab", the first call spans 0..2, and the
     * second call works on " ab" with start 2 and spans 3..5. The third call works on "" and
     * returns at once.
     */
    private void highlightKeyword(String text, Spannable spannable, int start) {
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(text)) {
            return;
        }
        int position = text.indexOf(keyword);
        if (position == -1) {
            return;
        }
        int end = keyword.length() + position;
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(keywordTextColor);
        spannable.setSpan(colorSpan, start + position, end + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The search resumes after the end of the match, so matches never overlap. For "aaa" with
        // keyword "aa", only 0..2 is tinted.
        highlightKeyword(text.substring(end), spannable, start + end);
    }

    public void setTimeText(String text) {
        timeTextView.setText(text);
    }

    public void setDividerColor(int color) {
        dividerView.setBackgroundColor(color);
    }

    /**
     * The profile must be non-null. The divider color, title and time all come from it, and the
     * title is highlighted with whatever keyword is set at this moment.
     */
    public void setProfile(WorkLogProfile profile) {
        this.profile = profile;
        setDividerColor(this.profile.getColor());
        setDetailText(this.profile.title);
        setTimeText(this.profile.getTime());
    }

    @Override
    public void onClick(View view) {

    }

    public WorkLogProfile getProfile() {
        return profile;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}

/*
 * Base row for group income lists. Each constructor inflates the layout a subclass names through
 * getLayoutId into this ConstraintLayout, then binds the five shared TextViews. The setters push
 * the title, month total, month label, year total and generation badge into those views.
 * Subclasses choose the layout and may add views or change the month label, so every layout they
 * return must contain all five view ids.
 */
package com.dallelix.insurance.modules.income.view;

import android.content.Context;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;

public abstract class AbsGroupIncomeItemView extends ConstraintLayout {

    @BindView(R.id.item_team_income_title)
    TextView bredTitleTextView;
    @BindView(R.id.item_team_bred_generation_label)
    TextView bredGenerationTextView;
    @BindView(R.id.item_team_income_month_income_label)
    TextView monthTotalLabelTextView;
    @BindView(R.id.item_team_income_month_income_text)
    TextView monthTotalTextView;
    @BindView(R.id.item_team_income_year_total_text)
    TextView yearTotalTextView;

    public AbsGroupIncomeItemView(Context context) {
        super(context);
        initView(context);
    }

    public AbsGroupIncomeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AbsGroupIncomeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called from the superclass constructor before subclass fields are initialised, so
     * implementations should return a constant resource id without touching instance state.
     */
    public abstract int getLayoutId();

    private void initView(Context context) {
        View.inflate(context, getLayoutId(), this);
        // Binding must follow inflation, because it looks the views up among the children just
        // inflated; a missing required id fails here.
        ButterKnife.bind(this);
    }

    public void setBredTitle(String title) {
        bredTitleTextView.setText(title);
    }

    public void setMonthTotal(String monthTotal) {
        monthTotalTextView.setText(monthTotal);
    }

    /**
     * The month number is passed to the string resource as text; for example, 3 becomes the
     * argument "3".
     */
    public void setMonthTotalLabel(int month) {
        monthTotalLabelTextView.setText(getResources().getString(R.string.income_team_income_month_income_label_text, String.valueOf(month)));
    }

    /**
     * Unknown codes fall back to NONE, which hides the badge. For example, 2 selects the
     * second-generation background, text and style and then shows the badge. For NONE,
     * textAppearance stays -1, so the show step is skipped.
     */
    public void setBredGeneration(int bredGeneration) {
        BredGeneration bredGen = BredGeneration.valueOf(bredGeneration);
        int textAppearance = -1;
        switch (bredGen){
            case NONE:
                bredGenerationTextView.setVisibility(GONE);
                break;
            case FIRST_GENERATION:
                bredGenerationTextView.setBackgroundResource(R.drawable.income_bred_first_generation_bg);
                bredGenerationTextView.setText(R.string.income_team_bred_first_generation_text);
                textAppearance = R.style.IncomeBredFirstGenerationStyle;
                break;
            case SECOND_GENERATION:
                bredGenerationTextView.setBackgroundResource(R.drawable.income_bred_second_generation_bg);
                bredGenerationTextView.setText(R.string.income_team_bred_second_generation_text);
                textAppearance = R.style.IncomeBredSecondGenerationStyle;
                break;
        }
        if(textAppearance != -1){
            // The int-only setTextAppearance exists from API 23; older versions need the Context
            // overload.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bredGenerationTextView.setTextAppearance(textAppearance);
            }else{
                bredGenerationTextView.setTextAppearance(getContext(), textAppearance);
            }
            bredGenerationTextView.setVisibility(VISIBLE);
        }
    }

    public void setYearTotal(String yearTotal) {
        yearTotalTextView.setText(yearTotal);
    }

    public enum BredGeneration {
        NONE(0, null), FIRST_GENERATION(1, "1 代"), SECOND_GENERATION(2, "2 代");

        int code;
        String desc;

        BredGeneration(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        /**
         * Searches the constants linearly by code and returns NONE instead of throwing when no
         * code matches.
         */
        public static BredGeneration valueOf(int code) {
            BredGeneration[] values = values();
            for (BredGeneration gen : values) {
                if (gen.code == code) {
                    return gen;
                }
            }
            return NONE;
        }
    }
}

/*
 * Constant aliases to the generated styleable arrays, so that widget code reads its attributes
 * through these names. Each field holds the same array reference as the R.styleable field it
 * names. A renamed or removed styleable in the resources must be changed here too.
 */
package com.dallelix.insurance;

/**
 * Styleable arrays the custom widgets read, by the names the widgets use.
 * Each entry is the generated R.styleable array declared in res/values/widget.xml.
 */
public final class ResourceIds {

    public static final int[] SIDE_BAR = R.styleable.SideBar;

    /**
     * Holds constants only, so no instance can be made.
     */
    private ResourceIds() {
    }

    /**
     * Groups the arrays of the other widgets. The field names keep their mixed casing as they
     * stand, since widget code refers to them by these exact names.
     */
    public static final class AttrStyleables {
        public static final int[] autoTextView = R.styleable.AutoTextView;
        public static final int[] chartView = R.styleable.ChartView;
        public static final int[] CIRCLE_PROGRESS_BAR = R.styleable.CircleProgressBar;
        public static final int[] CIRCLE_PROGRESS_BAR_ANIMATE = R.styleable.CircleProgressBarAnimate;
        public static final int[] DragConstraintLayout = R.styleable.DragConstraintLayout;
        public static final int[] GenderSelect = R.styleable.GenderSelect;
        public static final int[] GridPasswordView = R.styleable.GridPasswordView;
        public static final int[] HORIZONTAL_LINER_LAYOUT = R.styleable.HorizontalLinerLayout;
        public static final int[] HQ_VIDEO_VIEW = R.styleable.HQVideoView;
        public static final int[] INCOME_DETAIL_ITEM = R.styleable.IncomeDetailItem;
        public static final int[] lineChartViewAttrs = R.styleable.LineChartView;
        public static final int[] PieChartView = R.styleable.PieChartView;
        public static final int[] ViewPagerIndicator = R.styleable.ViewPagerIndicator;

        private AttrStyleables() {
        }
    }
}

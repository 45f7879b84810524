/*
 * Shows a pie chart of income entries with a total in its centre and one detail row per entry
 * beneath it. setData runs its steps in a fixed order: it first appends a percentage to each
 * entry's label, then fills the chart, the detail rows and the total from the same entries. As a
 * result, the chart and the rows both show the percentage.
 */
package com.dallelix.insurance.modules.income.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.ChartView;
import com.dallelix.insurance.widget.PieChartView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class IncomePiechatViewLayout extends LinearLayout {

    private PieChartView pieChart;
    private LinearLayout listLayout;

    /**
     * Formats with two decimal places and grouping; for example, 1234.5 becomes 1,234.50 in a
     * locale that groups with commas.
     */
    private DecimalFormat amountFormat = new DecimalFormat(",##0.00");


    public IncomePiechatViewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IncomePiechatViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.item_pie_layout,this);

        pieChart = this.findViewById(R.id.pie_chart);
        listLayout = this.findViewById(R.id.linear_layout);
    }

    /**
     * Labels are rewritten in place on the caller's entries, so each call appends another
     * percentage to whatever label an entry already carries.
     */
    public void setData(List<ChartView.ChartEntry> dataList){
        //循环当前所有的数据，得到每个数据各自占用的百分比
        formatPercent(dataList);
        pieChart.setData(dataList);
        showDetails(dataList);
        showTotal(dataList);
    }

    //循环当前所有的数据，得到每个数据各自占用的百分比
    private void formatPercent(List<ChartView.ChartEntry> dataList){
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(2);

        if(dataList != null){
            double totalValues = 0;
            for (ChartView.ChartEntry dataItem : dataList){
                totalValues += dataItem.value;
            }
            for(ChartView.ChartEntry dataItem : dataList){
                // Each share is the entry's value over the sum. For example, values 30 and 70 give
                // 0.3 and 0.7, shown as 30.00% and 70.00%. A zero sum yields 0 for every entry
                // instead of dividing by zero.
                double prec =(totalValues == 0 ? 0 : ((double)dataItem.value / totalValues));
                String text = percentFormat.format(prec);
                dataItem.label = dataItem.label + " " + text;
            }
        }

    }

    private void showTotal(List<ChartView.ChartEntry> dataList){
        double sum = 0D;
        // A null list counts as empty, which gives a centre text of 0.00 followed by the currency
        // unit on a new line.
        int count = dataList == null ? 0 : dataList.size();

        for(int i=0; i<count; i++){
            sum += dataList.get(i).value;
        }
        pieChart.setText(amountFormat.format(sum) + "\n(元)");        //设置为保留两位小数
    }

    public PieChartView getPieChart(){
        return this.pieChart;
    }

    private void showDetails(List<ChartView.ChartEntry> dataList){
        int count = dataList == null ? 0 : dataList.size();
        // Old rows are removed first, so repeated setData calls replace the list rather than
        // extend it.
        listLayout.removeAllViews();
        ChartView.ChartEntry[] array = new ChartView.ChartEntry[count];
        if(dataList != null){
            dataList.toArray(array);
        }

        final int margin = getResources().getDimensionPixelSize(R.dimen.income_annual_commission_ditail_item_margin_top_and_bottom);
        // With no scheduler, Observable.from emits synchronously on subscribe, so all rows are
        // added in list order before the visibility check below.
        Observable.from(array).subscribe(new Action1() {
            @Override
            public void call(Object dataItem) {
                addDetailView((ChartView.ChartEntry) dataItem);
            }

            /**
             * 将收入分配明细项添加到列表中
             */
            public void addDetailView(ChartView.ChartEntry dataItem) {
                IncomDetailItemView detailView = createDetailView(dataItem);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Only rows after the first get a top margin, which spaces the rows without adding
                // a gap above the first.
                if(listLayout.getChildCount() != 0){
                    lp.setMargins(0, margin, 0, 0);
                }
                listLayout.addView(detailView, lp);
            }
        });
        if(count == 0){
            listLayout.setVisibility(GONE);
        }else{
            listLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置收入仪表盘中的小数点、颜色
     */
    private IncomDetailItemView createDetailView(ChartView.ChartEntry dataItem) {
        if(dataItem == null){
            return null;
        }
        IncomDetailItemView itemView = new IncomDetailItemView(getContext());
        itemView.setLabel(dataItem.label);
        // The amount shows as ¥ plus the two-decimal value, for example ¥1,234.50, while the label
        // already carries the percentage from formatPercent.
        itemView.setText("¥" + amountFormat.format(dataItem.value));        //设置为保留两位小数
        itemView.setIconColor(dataItem.color);
        return itemView;
    }
}

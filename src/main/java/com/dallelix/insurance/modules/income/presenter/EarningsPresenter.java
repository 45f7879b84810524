/*
 * Loads one month's earnings and turns them into formatted amounts, a detail list and a colored
 * distribution chart for the view. onDateSelected formats the date as yyyyMM, shows the dialog on
 * the main thread, fetches on the computation scheduler and hands the result to showEarnings.
 * setDistributionColors must supply a non-empty color array before a result arrives, because
 * toChartItem cycles through it. colorIndex is shared state that is reset each time a chart is
 * built.
 */
package com.dallelix.insurance.modules.income.presenter;

import rx.schedulers.Schedulers;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.income.IncomeContract;
import com.dallelix.insurance.modules.income.data.IncomeRepository;
import com.dallelix.insurance.modules.income.bean.Earnings;
import com.dallelix.insurance.modules.income.bean.Entry;
import com.dallelix.insurance.widget.ChartView.ChartEntry;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;

public class EarningsPresenter implements IncomeContract.IncomeDetailPresenter {

  private IncomeContract.IncomeDetailView view;
  private IncomeRepository dataControl;

  private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
  /**
   * Groups thousands and keeps two decimals, so 12345.6 becomes "12,345.60".
   */
  private DecimalFormat decimalFormat = new DecimalFormat(",##0.00");

  private int[] colors;
  /**
   * Position in colors for the next chart slice; toChartData resets it so every chart starts from
   * the first color.
   */
  private int colorIndex = 0;

  public EarningsPresenter(IncomeContract.IncomeDetailView view) {
    this.view = view;
    view.setPresenter(this);
    dataControl = (IncomeRepository) HQAppManager.getModuleDataControl("income");
  }

  @Override public void start() {

  }

  @Override public void stop() {

  }

  @Override public void onDateSelected(Calendar date) {
    Observable.just(monthFormat.format(date.getTime()))
       .observeOn(AndroidSchedulers.mainThread())
       .map(new Func1<String, String>() {
         @Override public String call(String date) {
           view.showDialog(true);
           return date;
         }
       })
       .observeOn(Schedulers.computation())
       .flatMap(new Func1<String, Observable<Earnings>>() {
         @Override public Observable<Earnings> call(String date) {
           return dataControl.getEarnings(date);
         }
       })
       .subscribeOn(AndroidSchedulers.mainThread())
       .subscribe(new Subscriber<Earnings>() {
         @Override public void onCompleted() {
           view.showDialog(false);
         }

         @Override public void onError(Throwable e) {
           view.showDialog(false);
           // On failure the view only switches to its error state; no amounts are set.
           view.showError(true);
         }

         @Override public void onNext(Earnings earnings) {
           view.showError(false);
           showEarnings(earnings);
         }
       });
  }

  @Override public void setDistributionColors(int[] colors) {
    this.colors = colors;
  }

  private void showEarnings(Earnings earnings) {
    view.setPretaxIncome(decimalFormat.format(earnings.monthEarning));
    view.setActualIncome(decimalFormat.format(earnings.actualEarning));
    view.setAnnualCommision(decimalFormat.format(earnings.firstYearCommi));
    // The detail button appears only when the first-year commission is positive.
    view.showDetailButton(earnings.firstYearCommi>0);
    view.setAlreadyWithdraw(decimalFormat.format(earnings.alreadyWithdraw));
    toEntries(earnings.earningDetail)
        .map(new Func1<Entry, Entry>() {
          @Override public Entry call(Entry entry) {
            if (entry==null) return null;
            // Detail values arrive as strings and are reparsed and reformatted, so "1234.5"
            // becomes "1,234.50" and text that cannot be parsed becomes "0.00".
            double val = parseAmount(entry.value);
            entry.value = decimalFormat.format(val);
            return entry;
          }
        })
        .filter(new Func1<Entry, Boolean>() {
          @Override public Boolean call(Entry earnings) {
            // Null entries pass through; the entry whose key equals the fixed label is dropped
            // from the detail list.
            return earnings==null||!earnings.key.equals("初年度佣金");
          }
        })
        .toList()
        .subscribe(new Action1<List<Entry>>() {
          @Override public void call(List<Entry> entries) {
            view.setIncomeDetail(entries);
          }
        });
    // Rankings are fractions scaled to whole percents and truncated, so 0.456 becomes 45.
    view.setNationalRankings((int) (earnings.countryRanking*100));
    view.setCityRankings((int) (earnings.cityRanking*100));
    toChartData(earnings.earningDistribution)
        .subscribe(new Action1<List<ChartEntry>>() {
          @Override public void call(List<ChartEntry> chartEntries) {
            view.setIncomeDistribution(chartEntries);
          }
        });
  }

  /**
   * Emits the list's elements in order, null elements included, and emits nothing when the list is
   * null.
   */
  private Observable<Entry> toEntries(final List<Entry> earningDetail) {
    final int total = earningDetail==null?0:earningDetail.size();
    Entry[] array = new Entry[total];
    if (earningDetail!=null)
      earningDetail.toArray(array);
    //将返回中的null数据作为有效数据执行下去，到分配颜色时再处理
    return Observable.range(0, total)
              .map(new Func1<Integer, Entry>() {
                @Override public Entry call(Integer index) {
                    // The bounds check keeps get within the size captured when the Observable was
                    // built.
                    return earningDetail!=null&&index<total?earningDetail.get(index):null;
                }
              });
  }

  /**
   * Returns 0 for null or non-numeric text instead of throwing, so one bad value does not end the
   * whole stream with an error.
   */
  private double parseAmount(String value) {
    double val = 0;
    try {
      val = Double.parseDouble(value);
    } catch (Exception ignored) {
    }
    return val;
  }

  private Observable<List<ChartEntry>> toChartData(final List<Entry> earningDistribution) {
    colorIndex = 0;
    return toEntries(earningDistribution)
        .map(new Func1<Entry, ChartEntry>() {
          @Override public ChartEntry call(Entry entry) {
            // A null entry stays null in the chart list and does not use up a color.
            return entry!=null?toChartItem(entry):null;
          }
        }).toList();
  }

  private ChartEntry toChartItem(Entry entry) {
    // Colors repeat in a cycle: with three colors, the fourth slice gets colors[0] again.
    int color = colors[colorIndex%colors.length];
    colorIndex++;
    double value = parseAmount(entry.value);
    return new ChartEntry(color, entry.key, value);
  }
}

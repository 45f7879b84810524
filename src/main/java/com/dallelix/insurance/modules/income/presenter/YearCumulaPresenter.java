/*
 * Loads a year's cumulative income and shows the total, a month list with the newest month first,
 * and a twelve-bar chart. loadMonthIncome shows the dialog on the main thread and fetches on the
 * computation scheduler; on failure it shows the message and then renders an empty YearCumula.
 * showYearCumula hides the list when there are no months, but it always builds the chart from
 * fillMonths, which pads missing months with zero entries in the requested year. Month strings use
 * yyyyMM throughout and go through parseCalendar.
 */
package com.dallelix.insurance.modules.income.presenter;

import rx.schedulers.Schedulers;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.income.IncomeContract;
import com.dallelix.insurance.modules.income.data.IncomeRepository;
import com.dallelix.insurance.modules.income.bean.MonthIncome;
import com.dallelix.insurance.modules.income.bean.YearCumula;
import com.dallelix.insurance.widget.ChartView.ChartEntry;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;

public class YearCumulaPresenter implements IncomeContract.MonthIncomePresenter {

  private IncomeContract.MonthIncomeView view;
  private IncomeRepository dataControl;

  private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
  /**
   * Formats a parsed month as a two-digit number plus a suffix, so a yyyyMM string ending in 07
   * gives "07月".
   */
  private SimpleDateFormat monthLabelFormat = new SimpleDateFormat("MM月");
  private DecimalFormat decimalFormat = new DecimalFormat(",##0.00");

  public YearCumulaPresenter(IncomeContract.MonthIncomeView view) {
    this.view = view;
    view.setPresenter(this);
    dataControl = (IncomeRepository) HQAppManager.getModuleDataControl("income");
  }

  @Override public void start() {

  }

  @Override public void stop() {

  }

  @Override public void loadMonthIncome(final Calendar calendar) {
    // Only the year is sent to the repository; the full Calendar is kept so empty months can be
    // built in that year.
    final int year = calendar.get(Calendar.YEAR);
    Observable.just(year)
       .observeOn(AndroidSchedulers.mainThread())
       .map(new Func1<Integer, String>() {
         @Override public String call(Integer year) {
           view.showDialog(true);
           return String.valueOf(year);
         }
       })
       .observeOn(Schedulers.computation())
       .flatMap(new Func1<String, Observable<YearCumula>>() {
         @Override public Observable<YearCumula> call(String year) {
           return dataControl.getYearCumula(year);
         }
       })
       .subscribeOn(AndroidSchedulers.mainThread())
       .subscribe(new Subscriber<YearCumula>() {
         @Override public void onCompleted() {
           view.showDialog(false);
         }

         @Override public void onError(Throwable e) {
           view.showDialog(false);
           view.showMessage(e.getMessage());
           // An empty result hides the list while the chart still receives twelve zero entries.
           showYearCumula(new YearCumula(), calendar);
         }

         @Override public void onNext(YearCumula yearCumula) {
           showYearCumula(yearCumula, calendar);
         }
       });
  }

  @Override public String getMonthLabel(String yearMon) {
    // Text that cannot be parsed falls back to the current time, so the label shows the current
    // month.
    Calendar calendar = parseCalendar(yearMon);
    return monthLabelFormat.format(calendar.getTime());
  }

  @Override public void selectMonth(String yearMon) {
    Calendar calendar = parseCalendar(yearMon);
    view.showMonthDetail(calendar);
  }

  private void showYearCumula(YearCumula yearCumula, Calendar calendar) {
    view.setTotal(decimalFormat.format(yearCumula.totalEarnings));
    if (yearCumula.map==null||yearCumula.map.isEmpty())
      view.hideMonthIncome();
    else
      toMonthIncomes(yearCumula.map)
          .toList()
          .subscribe(new Action1<List<MonthIncome>>() {
            @Override public void call(List<MonthIncome> list) {
              // Sorts the emitted list in place so that later months come first.
              sortByMonthDesc(list);
              view.showMonthIncome(list);
            }
          })
      ;
    // Runs even when the map is empty, so the chart always receives exactly twelve entries, one
    // per calendar month.
    toChartData(fillMonths(yearCumula.map, calendar))
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<ChartEntry>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            e.printStackTrace();
          }

          @Override public void onNext(List<ChartEntry> chartEntries) {
            showChart(chartEntries);
          }

          private void showChart(List<ChartEntry> chartEntries) {
            view.setYearCumula(chartEntries);
          }
        })
    ;
  }

  private Observable<MonthIncome> toMonthIncomes(List<MonthIncome> incomes) {
    MonthIncome[] array = new MonthIncome[incomes==null?0:incomes.size()];
    if (incomes!=null)
      incomes.toArray(array);
    return Observable.from(array);
  }

  private Observable<List<ChartEntry>> toChartData(List<MonthIncome> list) {
    return toMonthIncomes(list)
        .map(new Func1<MonthIncome, ChartEntry>() {
          @Override public ChartEntry call(MonthIncome monthIncome) {
            Calendar calendar = parseCalendar(monthIncome.yearMon);
            // Color 0 is passed and the label is the one-based month, so a yyyyMM string ending in
            // 05 gives the label "5".
            return new ChartEntry(0, String.valueOf(calendar.get(Calendar.MONTH)+1),
                monthIncome.monthEarning);
          }
        })
        .toList();
  }

  private List<MonthIncome> sortByMonthDesc(List<MonthIncome> values) {
    // A newer month sorts ahead: when lhs is earlier than rhs the comparator returns 1, placing
    // lhs after rhs.
    Collections.sort(values, new Comparator() {
      @Override public int compare(Object lhs, Object rhs) {
        return compareMonths((MonthIncome) lhs, (MonthIncome) rhs);
      }

      public int compareMonths(MonthIncome lhs, MonthIncome rhs) {
        return parseCalendar(lhs.yearMon).before(parseCalendar(rhs.yearMon))?1:-1;
      }
    });
    return values;
  }

  /**
   * Index i runs from 0 for January to 11 for December. It takes the server's entry for that month
   * when there is one and a zero entry otherwise.
   */
  private List<MonthIncome> fillMonths(List<MonthIncome> yearCumulas, Calendar calendar) {
    List<MonthIncome> list = new ArrayList<>();
    Map<Integer, MonthIncome> index = indexByMonth(yearCumulas);
    for (int i = 0; i<12; i++) {
      MonthIncome monthIncome = index.get(i);
      if (monthIncome==null)
        monthIncome = createEmptyMonth(calendar, i);
      list.add(monthIncome);
    }
    return list;
  }

  /**
   * Sets day 1 before setting the month, so a calendar on the 31st set to month index 1 does not
   * roll over into March.
   */
  private MonthIncome createEmptyMonth(Calendar calendar, int i) {
    MonthIncome monthIncome = new MonthIncome();
    monthIncome.monthEarning = 0;
    Calendar calendar1 = Calendar.getInstance();
    calendar1.setTime(calendar.getTime());
    calendar1.set(Calendar.DAY_OF_MONTH, 1);
    calendar1.set(Calendar.MONTH, i);
    monthIncome.yearMon = monthFormat.format(calendar1.getTime());
    return monthIncome;
  }

  /**
   * Keys are zero-based Calendar months; a later entry for the same month replaces an earlier one.
   */
  private Map<Integer, MonthIncome> indexByMonth(List<MonthIncome> incomes) {
    Map<Integer, MonthIncome> map = new HashMap<>();
    if (incomes!=null)
      for (MonthIncome income : incomes) {
        Calendar calendar = parseCalendar(income.yearMon);
        map.put(calendar.get(Calendar.MONTH), income);
      }
    return map;
  }

  /**
   * Falls back to the current time when the string cannot be parsed, so an unparsable yearMon maps
   * to the current month.
   */
  private Calendar parseCalendar(String date) {
    Calendar calendar = Calendar.getInstance();
    try {
      calendar.setTime(monthFormat.parse(date));
    } catch (Exception ignored) {
    }
    return calendar;
  }
}

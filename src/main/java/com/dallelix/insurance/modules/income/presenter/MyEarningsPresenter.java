/*
 * Loads earnings for the previous calendar month and shows the total, the first-year commission,
 * the month's income and whether the group-income entry is visible. start hides that entry,
 * renders zero values for the month and shows the dialog, then fetches on the computation
 * scheduler. On success it renders the response; on failure it renders zeros again and shows the
 * error message.
 */
package com.dallelix.insurance.modules.income.presenter;

import rx.schedulers.Schedulers;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.income.IncomeContract;
import com.dallelix.insurance.modules.income.data.IncomeRepository;
import com.dallelix.insurance.modules.income.bean.Earnings;
import com.dallelix.insurance.modules.income.bean.MyEarnings;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;

public class MyEarningsPresenter implements IncomeContract.IncomeMainPresenter {

  private IncomeContract.IncomeMainView view;
  private IncomeRepository dataControl;

  private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
  private DecimalFormat decimalFormat = new DecimalFormat(",##0.00");

  /**
   * Earnings part of the latest successful response.
   */
  private Earnings earnings;

  public MyEarningsPresenter(IncomeContract.IncomeMainView view) {
    this.view = view;
    view.setPresenter(this);
    dataControl = (IncomeRepository) HQAppManager.getModuleDataControl("income");
  }

  @Override public void start() {
    view.showGroupIncome(false);
    Calendar calendar = Calendar.getInstance();
    // Always targets the previous month. Calendar months are zero-based, so the +1 below turns
    // index 0 into 1.
    calendar.add(Calendar.MONTH, -1);
    final String month = monthFormat.format(calendar.getTime());
    final int iMonth = calendar.get(Calendar.MONTH)+1;
    Observable.just(month)
       .observeOn(AndroidSchedulers.mainThread())
       .map(new Func1<String, String>() {
         @Override public String call(String date) {
           // Shows zeros before the request, so earlier values are not on screen while loading.
           renderEarnings(iMonth, null);
           view.showDialog(true);
           return date;
         }
       })
       .observeOn(Schedulers.computation())
       .flatMap(new Func1<String, Observable<MyEarnings>>() {
         @Override public Observable<MyEarnings> call(String date) {
           return dataControl.getMyEarnings(date);
         }
       })
       .subscribeOn(AndroidSchedulers.mainThread())
       .subscribe(new Subscriber<MyEarnings>() {
         @Override public void onCompleted() {
           view.showDialog(false);
         }

         @Override public void onError(Throwable e) {
           view.showDialog(false);
           renderEarnings(iMonth, null);
           view.showMessage(e.getMessage());
           e.printStackTrace();
         }

         @Override public void onNext(MyEarnings myEarnings) {
           // Stored before rendering; renderEarnings receives the whole response.
           earnings = myEarnings.myEarning;
           renderEarnings(iMonth, myEarnings);
         }
       });
  }

  @Override public void stop() {

  }

  private void renderEarnings(int month, MyEarnings value) {
    // A null response or missing earnings are replaced by new empty beans, so the view always
    // receives formatted values.
    if (value==null) value = new MyEarnings();
    Earnings myEarning = value.myEarning;
    if (myEarning==null) myEarning = new Earnings();
    view.setMonth(month);
    view.setAmountIncome(decimalFormat.format(myEarning.totalEarnings));
    view.setAnnualCommission(decimalFormat.format(myEarning.firstYearCommi));
    view.setMonthIncome(decimalFormat.format(myEarning.monthEarning));
    // Group-income visibility comes from the response and stays hidden whenever an empty bean is
    // rendered.
    view.showGroupIncome(value.isShowGroup());
  }
}

/*
 * Pages through annual commission records for a chosen month, twenty at a time, and passes them to
 * the view. onMonthChanged has to run before loadNextPage, because it sets the month and resets
 * the page counter to 1. Each load formats the month as yyyyMM, shows the dialog on the main
 * thread, fetches on the computation scheduler and renders in the subscriber. The first page
 * replaces the list or shows the empty state, later pages are appended, and a short page marks the
 * end.
 */
package com.dallelix.insurance.modules.income.presenter;

import rx.schedulers.Schedulers;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.income.IncomeContract;
import com.dallelix.insurance.modules.income.data.IncomeRepository;
import com.dallelix.insurance.modules.income.bean.AnnualCommission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;

public class AnnualCommissionListPresenter implements IncomeContract.AnnualCommissionPresenter {

  /**
   * Month being paged. It is set by onMonthChanged and read by every loadPage call.
   */
  private Calendar date;
  private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
  /**
   * One-based page number. loadNextPage, the error handler and showList all use it, and showList
   * relies on it to tell the first page from appended ones.
   */
  private int pageIndex = 1;

  private IncomeContract.AnnualCommissionView view;
  private IncomeRepository dataControl;

  public AnnualCommissionListPresenter(IncomeContract.AnnualCommissionView view) {
    this.view = view;
    view.setPresenter(this);
    dataControl = (IncomeRepository) HQAppManager.getModuleDataControl("income");
  }

  @Override public void start() {

  }

  @Override public void stop() {

  }

  @Override public void onMonthChanged(Calendar calendar) {
    date = calendar;
    pageIndex = 1;
    view.isLastPage(false);
    loadPage();
  }

  @Override public void loadNextPage() {
    // Incremented before the request; if the request fails, onError steps it back so the next call
    // asks for the same page again.
    pageIndex++;
    loadPage();
  }

  private void loadPage() {
    Observable.just(monthFormat.format(date.getTime()))
       .observeOn(AndroidSchedulers.mainThread())
       .map(new Func1<String, String>() {
         @Override public String call(String date) {
           view.showDialog(true);
           return date;
         }
       })
       .observeOn(Schedulers.computation())
       .flatMap(new Func1<String, Observable<List<AnnualCommission>>>() {
         @Override public Observable<List<AnnualCommission>> call(String date) {
           return dataControl.getAnnualCommission(date, pageIndex, 20);
         }
       })
       .subscribeOn(AndroidSchedulers.mainThread())
       .subscribe(new Subscriber<List<AnnualCommission>>() {
         @Override public void onCompleted() {
           view.showDialog(false);
         }

         @Override public void onError(Throwable e) {
           view.showDialog(false);
           // A failed later page rolls the counter back, for example from 3 to 2. A failed first
           // page is shown as an empty list, which leads to the no-data view and the last-page
           // flag.
           if (pageIndex != 1)
             pageIndex--;
           else
             showList(new ArrayList<AnnualCommission>());
         }

         @Override public void onNext(List<AnnualCommission> commissions) {
           showList(commissions);
         }
       });
  }

  private void showList(List<AnnualCommission> commissions) {
    if (pageIndex==1)
      if (commissions==null||commissions.isEmpty()) view.showNoDate();
      else view.setData(commissions);
    else
      view.updateData(commissions);
    // A page shorter than the page size of 20, for example 7 items, means no more pages remain.
    if (commissions.size()<20) view.isLastPage(true);
  }
}

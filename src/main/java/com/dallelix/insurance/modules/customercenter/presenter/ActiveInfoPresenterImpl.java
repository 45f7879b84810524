/*
 * Loads a list of activity details together with an activity count and shows both in one detail
 * view, with a dialog open while loading. The constructor stores a count given by the caller and
 * registers with the view. start shows that count at once and then calls loadActiveDetails, whose
 * result replaces it with the count from getActiveCount. The details list and the count are joined
 * by zipWith into one ActiveInfo, so the view is updated only after both have arrived. An error
 * from either source closes the dialog and shows its message instead.
 */
package com.dallelix.insurance.modules.customercenter.presenter;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.data.CustomerDataSource;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveDetail;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveInfo;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.Subscriber;

public class ActiveInfoPresenterImpl implements CustomerContrack.ActiveDetailPresenter {

    /**
     * The caller's count, read only by start, which shows it until the loaded count arrives.
     */
    private int pageCount;
    private CustomerContrack.ActiveDetailView view;
    private CustomerDataSource dataControl;

    public ActiveInfoPresenterImpl(CustomerContrack.ActiveDetailView view , int count) {
        this.view = view;
        pageCount = count;
        view.setPresenter(this);
        dataControl = (CustomerDataSource) HQAppManager.getModuleDataControl("customercenter");
    }

    @Override
    public void start() {
        view.setActiveGuestCount(pageCount);
        loadActiveDetails();
    }

    /**
     * Each call starts a new chain and opens the dialog again. Nothing cancels an earlier chain,
     * so repeated calls can update the view more than once.
     */
    @Override
    public void loadActiveDetails() {
        // just(null) only starts the chain. The first map shows the dialog on AndroidSchedulers.mainThread() before
        // the fetch is switched to Schedulers.computation().
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                view.showDialog(true);
                return null;
            }
        }).observeOn(Schedulers.computation()).flatMap(new Func1<Object, Observable<List<ActiveDetail>>>() {
            @Override
            public Observable<List<ActiveDetail>> call(Object o) {
                return dataControl.getActiveDetails();
            }
        }).zipWith(dataControl.getActiveCount() , new Func2<List<ActiveDetail>, Integer, ActiveInfo>() {
            @Override
            public ActiveInfo call(List<ActiveDetail> activeDetailList, Integer activeCount) {
                ActiveInfo activeInfo = new ActiveInfo();
                activeInfo.activeNum = activeCount;
                activeInfo.activeDetailList = activeDetailList;
                return activeInfo;
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ActiveInfo>() {
            @Override
            public void onCompleted() {
                view.showDialog(false);
            }

            @Override
            public void onError(Throwable e) {
                view.showDialog(false);
                view.showMessage(e.getMessage());
            }

            @Override
            public void onNext(ActiveInfo activeInfo) {
                showActiveInfo(activeInfo);
            }

            public void showActiveInfo(ActiveInfo activeInfo) {
                // The server count overwrites the count that start set from pageCount.
                view.setActiveGuestCount(activeInfo.activeNum);
                view.setActiveDetailList(activeInfo.activeDetailList);
            }
        });
    }



    @Override
    public void stop() {

    }
}

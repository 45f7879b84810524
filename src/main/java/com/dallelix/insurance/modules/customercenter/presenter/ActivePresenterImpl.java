/*
 * Loads one activity by the id given to the constructor and shows it in a view, with a dialog open
 * while the request is pending. start calls loadActive, which opens the dialog on the calling
 * thread and receives getActive's result on AndroidSchedulers.mainThread().
 */
package com.dallelix.insurance.modules.customercenter.presenter;

import rx.android.schedulers.AndroidSchedulers;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.data.CustomerDataSource;
import com.dallelix.insurance.modules.customercenter.jsonbean.Active;

import rx.Subscriber;

public class ActivePresenterImpl implements CustomerContrack.ActivePresenter {
    private String activeId;
    private CustomerContrack.ActiveView view;
    private CustomerDataSource dataControl;

    public ActivePresenterImpl(String active, CustomerContrack.ActiveView view) {
        activeId = active;
        this.view = view;
        dataControl = (CustomerDataSource) HQAppManager.getModuleDataControl("customercenter");
        view.setPresenter(this);
    }

    @Override
    public void start() {
        loadActive();
    }

    @Override
    public void stop() {

    }

    public void loadActive() {
        // Opened synchronously on the thread that calls start, before the request is subscribed.
        view.showDialog(true);

        dataControl.getActive(activeId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Active>() {
            @Override
            public void onNext(Active active) {
                showActive(active);
            }

            @Override
            public void onCompleted() {
                view.showDialog(false);
            }

            @Override
            public void onError(Throwable e) {
                view.showDialog(false);
                view.showMessage(e.getMessage());
                // On failure the view still receives an Active, a newly created one, after the
                // error message has been shown.
                view.setActive(new Active());

                e.printStackTrace();
            }

            private void showActive(Active active) {
                view.setActive(active);
            }
        });
    }
}

/*
 * Handles the search page. A submitted keyword is either run as a proposal-list search in the view
 * or posted over RxBus as a selection for another screen, depending on proposalType. Clearing
 * history runs the synchronous data-source delete on an io thread and empties the view's history
 * list on the main thread.
 */
package com.dallelix.insurance.modules.proposal.presenter;

import android.text.TextUtils;

import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.proposal.ProposalContract;
import com.dallelix.insurance.modules.proposal.data.ProposalDataRepository;
import com.dallelix.insurance.modules.proposal.data.ProposalDataSource;
import com.dallelix.insurance.modules.proposal.event.SelectionEvent;
import com.dallelix.insurance.util.RxBus;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ProposalSearchPresenter implements ProposalContract.SearchPresenter {

  private ProposalContract.SearchPageView view;
  private ProposalDataSource dataSource;
  private String proposalType;
  private String value;

  public ProposalSearchPresenter(ProposalContract.SearchPageView view, String proposalType, String value) {
    this.view = view;
    this.proposalType = proposalType;
    this.value = value;
    this.dataSource = (ProposalDataSource) HQAppManager.getModuleDataControl("proposal_module");
    view.setPresenter(this);
  }

  @Override
  public void searchHistoryItem(final String keyword) {
    // An empty keyword stops here with a prompt built from the view's hint; nothing is searched or
    // posted.
    if (TextUtils.isEmpty(keyword)) {
      view.showMessage("请输入" + view.getHint());
      return;
    }

    Observable.just(keyword).map(new Func1<String, Void>() {
      @Override
      public Void call(String s) {
        return null;
      }
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe();
    // A type equal to ProposalDataRepository.proposalType searches in place. Any other non-empty
    // type posts a SelectionEvent and closes the page. An empty type does neither.
    if (!TextUtils.isEmpty(proposalType) && ProposalDataRepository.proposalType.equals(proposalType)) {
      view.search(keyword);
    } else if (!TextUtils.isEmpty(proposalType)) {
      RxBus.getInstance().post(new SelectionEvent(proposalType, value, keyword));
      view.close();
    }
  }

  @Override
  public void clearHistory() {
    // The delete runs inside the Observable so that subscribeOn moves the Room call off the main
    // thread.
    Observable.create(new Action1<Emitter<Void>>() {
      @Override
      public void call(Emitter<Void> voidEmitter) {
        dataSource.deleteEntry(proposalType);
        voidEmitter.onNext(null);
        voidEmitter.onCompleted();
      }
    }, Emitter.BackpressureMode.LATEST)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Void>() {
          @Override
          public void onCompleted() {
            // Runs after the single onNext. If the delete throws, onError runs instead and the
            // view's history list stays as it was.
            view.setHistoryList(null);
          }

          @Override
          public void onError(Throwable throwable) {

          }

          @Override
          public void onNext(Void aVoid) {
            onCleared(aVoid);
          }

          void onCleared(Void v) {

          }
        });
  }

  @Override
  public void start() {

  }

  @Override
  public void stop() {

  }
}

/*
 * Drives the paged proposal list. It fetches pages from the module's data source on an io thread,
 * handles them on the main thread, and keeps an accumulated entries list that it hands to the
 * view. The loading and reachedEnd flags gate loadProposals, so only one page request runs at a
 * time and none runs after a short page; searchKeyword resets that state and starts over. Copy and
 * delete update the same list after the server confirms. openProposalAt only records a dialed
 * flag.
 */
package com.dallelix.insurance.modules.proposal.presenter;

import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.proposal.ProposalContract;
import com.dallelix.insurance.modules.proposal.data.ProposalDataSource;
import com.dallelix.insurance.modules.proposal.entry.ProposalEntry;
import com.minofen.appbasemodule.utils.ZALog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ProposalPresenter implements ProposalContract.ProposalListPresenter {

  private static final String TAG = "a";

  /**
   * Formats the current time, to the minute, as the updateTime of a copied entry.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

  private ProposalContract.ProposalListView view;
  private ProposalDataSource dataSource;
  /**
   * Sent as the list's name filter on each page request; searchKeyword replaces it with the search
   * keyword.
   */
  private String proposalType;

  /**
   * Holds only the latest page request, so searchKeyword can cancel it before starting a new
   * search.
   */
  private Subscription subscription;

  /**
   * Page length requested from the server; a page shorter than this marks the end of the list.
   */
  private int pageSize = 20;
  /**
   * 1-based page counter, advanced only after a full page arrives.
   */
  private int pageNum = 1;
  private List<ProposalEntry> entries = new ArrayList<>();
  private boolean reachedEnd = false;
  private boolean loading = false;

  public ProposalPresenter(ProposalContract.ProposalListView view, String proposalType) {
    this.view = view;
    this.dataSource = (ProposalDataSource) HQAppManager.getModuleDataControl("proposal_module");
    this.proposalType = proposalType;
    view.setPresenter(this);
  }

  @Override
  public void start() {
    loadProposals();
  }

  @Override
  public void stop() {

  }

  @Override
  public void loadProposals() {
    // Skips the call while a page is in flight or after the last page. For example, with pageSize
    // 20, pages of 20, 20 and then 7 entries move pageNum from 1 to 2 to 3 and then set
    // reachedEnd, so a fourth call returns at once.
    if (reachedEnd || loading) return;

    ZALog.i(TAG, "loadNextPage");
    loading = true;
    view.showLoading(true);
    // subscribeOn starts the request from an io thread, and observeOn moves the callbacks to the
    // main thread, so loading, entries and the view are changed there.
    subscription = dataSource.queryProposalList(proposalType, pageSize, pageNum)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<ProposalEntry>>() {
          @Override
          public void onNext(List<ProposalEntry> proposalEntries) {
            onPageLoaded(proposalEntries);
          }

          @Override
          public void onCompleted() {
            view.showLoading(false);
          }

          @Override
          public void onError(Throwable throwable) {
            // Clearing loading lets the user retry. reachedEnd and pageNum stay as they were, so a
            // retry asks for the same page. The view receives null rather than the list loaded so
            // far.
            loading = false;
            view.showLoading(false);
            view.showMessage(throwable.getMessage());
            view.showProposalList(null);
          }

          void onPageLoaded(List<ProposalEntry> proposalEntries) {
            // A null page leaves pageNum and reachedEnd unchanged but still refreshes the view.
            loading = false;
            if (proposalEntries != null) {
              entries.addAll(proposalEntries);
              if (proposalEntries.size() < pageSize) {
                reachedEnd = true;
              } else pageNum++;
            }
            view.showProposalList(entries);
          }
        });
  }

  @Override
  public void searchKeyword(String keyword) {
    // Unsubscribing drops the results of a page still in flight, so they are not appended to the
    // new search's list. loading is then reset by hand, because the cancelled subscriber will not
    // clear it.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
    loading = false;
    reachedEnd = false;
    pageNum = 1;
    // The keyword replaces proposalType, so later pages of this search send the same keyword.
    this.proposalType = keyword;
    entries.clear();
    loadProposals();
  }

  @Override
  public void openProposalAt(String planId, int index) {
    // No schedulers are applied here, so the request is started on the calling thread. A failing
    // status arrives as false through onNext, not through onError.
    dataSource.saveDialedFlag(planId, index).subscribe(new Subscriber<Boolean>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable throwable) {
        throwable.printStackTrace();
      }

      @Override
      public void onNext(Boolean ret) {
        onDialedFlagSaved(ret);
      }

      void onDialedFlagSaved(Boolean ret) {

      }
    });
  }

  @Override
  public void openProposal(final ProposalEntry entry) {
    // The entry is cloned so the copy can take a new updateTime and planId while the original row
    // stays in the list unchanged.
    final ProposalEntry copy = entry.clone();
    copy.updateTime = dateFormat.format(new Date());
    view.showLoading(true);
    dataSource.copyApply(copy.planId, copy.applyId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<String>() {
          @Override
          public void onNext(String planId) {
            onCopied(planId);
          }

          @Override
          public void onCompleted() {
            view.showLoading(false);
          }

          @Override
          public void onError(Throwable throwable) {
            throwable.printStackTrace();
            view.showLoading(false);
            view.showMessage(throwable.getMessage());
          }

          void onCopied(String planId) {
            copy.planId = planId;
            // The copy goes to the top of the list rather than the end; pageNum is not changed.
            entries.add(0, copy);
            view.showProposalList(entries);
          }
        });
  }

  @Override
  public void deleteProposal(final ProposalEntry entry) {
    view.showLoading(true);
    dataSource.deleteApply(entry.planId, entry.applyId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Boolean>() {
          @Override
          public void onNext(Boolean success) {
            onDeleted(success);
          }

          @Override
          public void onCompleted() {
            view.showLoading(false);
          }

          @Override
          public void onError(Throwable throwable) {
            throwable.printStackTrace();
            view.showLoading(false);
            view.showMessage(throwable.getMessage());
          }

          void onDeleted(Boolean success) {
            // deleteApply emits only true, so failures arrive through onError and leave the list
            // untouched.
            if (success) {
              entries.remove(entry);
              view.showProposalList(entries);
            }
          }
        });
  }

}

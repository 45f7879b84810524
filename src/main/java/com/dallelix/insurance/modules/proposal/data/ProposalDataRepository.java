/*
 * Backs the proposal module with two stores: a Room database on the device holding search-history
 * rows keyed by a type string, and HTTP requests to the server for listing, copying and deleting
 * applications and for recording a dialed flag. initialize must run before any history method,
 * since it creates the database and the DAO those methods use. Each server operation comes as a
 * pair. A requestX method fills a request object and hands it to executeAsync with a raw callback.
 * An Observable wrapper turns that callback into one onNext plus onCompleted on status 0; other
 * statuses become onError carrying the server message, except for the dialed flag, which reports
 * false.
 */
package com.dallelix.insurance.modules.proposal.data;

import android.arch.persistence.room.Room;
import android.content.Context;

import com.dallelix.insurance.modulebase.BaseNetworkModule;
import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.proposal.HQDatebase;
import com.dallelix.insurance.modules.proposal.dao.SearchHistoryDao;
import com.dallelix.insurance.modules.proposal.data.request.ApplyCopyRequest;
import com.dallelix.insurance.modules.proposal.data.request.ApplyDeleteRequest;
import com.dallelix.insurance.modules.proposal.data.request.QueryListRequest;
import com.dallelix.insurance.modules.proposal.data.request.SaveDialedFlagRequest;
import com.dallelix.insurance.modules.proposal.entry.SearchHistory;
import com.dallelix.insurance.modules.proposal.entry.ProposalEntry;

import java.util.Date;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class ProposalDataRepository extends BaseNetworkModule implements ProposalDataSource {

  /**
   * Public and static so presenters can compare a type against it; ProposalSearchPresenter treats
   * a type equal to this value as a search within the proposal list rather than a selection for
   * another screen.
   */
  public static String proposalType = "proposal";

  private HQDatebase database;
  /**
   * Null until initialize runs; saveLocal, queryEntries and deleteEntry all go through it.
   */
  private SearchHistoryDao dao;

  @Override
  public void initialize(Context context, Module module) {
    super.initialize(context, module);

    // allowMainThreadQueries lets the synchronous DAO calls below run on whatever thread calls
    // them, including the UI thread, without Room rejecting them. The database file is named
    // "hq-life".
    database = (HQDatebase) Room.databaseBuilder(context, HQDatebase.class, "hq-life").allowMainThreadQueries().build();
    dao = database.getSearchHistoryDao();
  }

  /**
   * A null draft is ignored. Any lastTime already set on the draft is overwritten with the
   * current time.
   */
  public void saveLocal(SearchHistory proposalDraft) {
    if (proposalDraft == null) return;

    proposalDraft.lastTime = new Date();
    dao.insert(proposalDraft);
  }

  @Override
  public void saveEntry(String proposalType, String name) {
    // The type goes into `type` and the text into `keyword`.
    SearchHistory proposalDraft = new SearchHistory();
    proposalDraft.type = proposalType;
    proposalDraft.keyword = name;
    // Goes through saveLocal so the row is stamped with the current time before it is inserted.
    saveLocal(proposalDraft);
  }

  @Override
  public List<SearchHistory> queryEntries(String proposalType) {
    // Runs synchronously on the caller's thread; the order of the returned rows is decided by the
    // DAO's query.
    return dao.queryByType(proposalType);
  }

  @Override
  public void deleteEntry(String proposalType) {
    // Delegates to the DAO's type-based delete; ProposalSearchPresenter calls this from an io
    // thread when clearing history.
    dao.deleteByType(proposalType);
  }

  /**
   * pageSize and pageNum are passed through unchanged; the request itself leaves the name out of
   * its body when keyword is empty.
   */
  public void requestQueryList(String keyword, int pageSize, int pageNum, ModuleLifecycle.ModuleResultCallback callback) {
    QueryListRequest request = new QueryListRequest();
    request.name = keyword;
    request.pageNum = pageNum;
    request.pageSize = pageSize;
    executeAsync(request, callback);
  }

  @Override
  public Observable<List<ProposalEntry>> queryProposalList(final String keyword, final int pageSize, final int pageNum) {
    return Observable.create(new Action1<Emitter<List<ProposalEntry>>>() {
      @Override
      public void call(final Emitter<List<ProposalEntry>> emitter) {
        requestQueryList(keyword, pageSize, pageNum, new ModuleLifecycle.ModuleResultCallback() {
          @Override
          public void onResult(int status, String message, Object data, Object origin) {
            if (status == 0) {
              emitter.onNext((List<ProposalEntry>) data);
              emitter.onCompleted();
            } else {
              emitter.onError(new Exception(message));
            }
          }

          @Override
          public boolean isCancelled() {
            return false;
          }
        });
      }
    }, Emitter.BackpressureMode.LATEST);
  }

  public void requestCopyApply(String planId, String applyId, ModuleLifecycle.ModuleResultCallback callback) {
    ApplyCopyRequest request = new ApplyCopyRequest();
    request.planId = planId;
    request.applyId = applyId;
    executeAsync(request, callback);
  }

  @Override
  public Observable<String> copyApply(final String planId, final String applyId) {
    return Observable.create(new Action1<Emitter<String>>() {
      @Override
      public void call(final Emitter<String> emitter) {
        requestCopyApply(planId, applyId, new ModuleLifecycle.ModuleResultCallback() {
          @Override
          public void onResult(int status, String message, Object data, Object origin) {
            if (status == 0) {
              emitter.onNext((String) data);
              emitter.onCompleted();
            } else {
              emitter.onError(new Exception(message));
            }
          }

          @Override
          public boolean isCancelled() {
            return false;
          }
        });
      }
    }, Emitter.BackpressureMode.LATEST);
  }

  public void requestDeleteApply(String planId, String applyId, ModuleLifecycle.ModuleResultCallback callback) {
    ApplyDeleteRequest request = new ApplyDeleteRequest();
    request.planId = planId;
    request.applyId = applyId;

    executeAsync(request, callback);
  }

  @Override
  public Observable<Boolean> deleteApply(final String planId, final String applyId) {
    return Observable.create(new Action1<Emitter<Boolean>>() {
      @Override
      public void call(final Emitter<Boolean> emitter) {
        requestDeleteApply(planId, applyId, new ModuleLifecycle.ModuleResultCallback() {
          @Override
          public void onResult(int status, String message, Object data, Object origin) {
            if (status == 0) {
              emitter.onNext(true);
              emitter.onCompleted();
            } else {
              emitter.onError(new Exception(message));
            }
          }

          @Override
          public boolean isCancelled() {
            return false;
          }
        });
      }
    }, Emitter.BackpressureMode.LATEST);
  }

  /**
   * name becomes the request's planId and what becomes its dialedIndex.
   */
  public void requestSaveDialedFlag(String name, int what, ModuleLifecycle.ModuleResultCallback callback) {
    SaveDialedFlagRequest request = new SaveDialedFlagRequest(name, what);
    executeAsync(request, callback);
  }

  @Override
  public Observable<Boolean> saveDialedFlag(final String name, final int what) {
    return Observable.create(new Action1<Emitter<Boolean>>() {
      @Override
      public void call(final Emitter<Boolean> emitter) {
        requestSaveDialedFlag(name, what, new ModuleLifecycle.ModuleResultCallback() {
          @Override
          public void onResult(int status, String message, Object data, Object origin) {
            emitter.onNext(status == 0);
            emitter.onCompleted();
          }

          @Override
          public boolean isCancelled() {
            return false;
          }
        });
      }
    }, Emitter.BackpressureMode.LATEST);
  }

}

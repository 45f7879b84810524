/*
 * Contract the presenters program against: synchronous calls for locally stored search history
 * keyed by type, and Observables for the server-side list, copy, delete and dialed-flag
 * operations.
 */
package com.dallelix.insurance.modules.proposal.data;

import com.dallelix.insurance.modules.proposal.entry.SearchHistory;
import com.dallelix.insurance.modules.proposal.entry.ProposalEntry;

import java.util.List;

import rx.Observable;

public interface ProposalDataSource {

  void saveEntry(String type, String content);
  List<SearchHistory> queryEntries(String type);
  void deleteEntry(String type);
  /**
   * In ProposalDataRepository the first parameter is sent to the server as the list's name filter,
   * not used as a history type.
   */
  Observable<List<ProposalEntry>> queryProposalList(String type, int pageSize, int pageNum);
  Observable<String> copyApply(String planId, String applyId);
  Observable<Boolean> deleteApply(String planId, String applyId);
  Observable<Boolean> saveDialedFlag(String name, int what);

}

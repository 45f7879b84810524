/*
 * Carries a keyword chosen on the search page over RxBus; ProposalSearchPresenter posts it with
 * its own type as source, its value as target and the keyword as value.
 */
package com.dallelix.insurance.modules.proposal.event;

import com.dallelix.insurance.util.RxBus;

public class SelectionEvent implements RxBus.BusEvent {

  public String source;
  public String target;
  public String value;

  public SelectionEvent(String source, String target, String value) {
    this.source = source;
    this.target = target;
    this.value = value;
  }
}

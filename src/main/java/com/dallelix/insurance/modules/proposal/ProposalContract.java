/*
 * Defines the view and presenter contracts for two screens: the proposal list and the keyword
 * search page. Each view is tied to its presenter type through BaseView, and both presenters
 * extend BasePresenter. The list presenter loads, searches, opens and deletes ProposalEntry items.
 * The search presenter handles a chosen history keyword and clears the history.
 */
package com.dallelix.insurance.modules.proposal;

import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.BaseView;
import com.dallelix.insurance.modules.proposal.entry.ProposalEntry;
import com.dallelix.insurance.modules.proposal.entry.SearchHistory;

import java.util.List;

public interface ProposalContract {

    interface ProposalListView extends BaseView<ProposalListPresenter> {

        void showMessage(String message);

        void showLoading(boolean loading);

        void showProposalList(List<ProposalEntry> data);

    }

    interface ProposalListPresenter extends BasePresenter {

        void loadProposals();

        void searchKeyword(String keyword);

        void openProposal(ProposalEntry item);

        void openProposalAt(String proposalNo, int state);

        void deleteProposal(ProposalEntry item);

    }

    interface SearchPageView extends BaseView<SearchPresenter> {

        void setHistoryList(List<SearchHistory> view);

        void search(String keyword);

        String getHint();

        void showMessage(String message);

        void close();
    }

    interface SearchPresenter extends BasePresenter{
        void searchHistoryItem(String content);
        void clearHistory();
    }

}

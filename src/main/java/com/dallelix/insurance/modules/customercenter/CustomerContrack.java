/*
 * Declares the MVP contract for the customer center. Each screen pairs a view, typed through
 * BaseView to its presenter, with a presenter extending BasePresenter. Presenters take load and
 * user-action calls. Views take lists, loading or dialog flags, counts and message text that
 * presenters push back. Several list views receive a letter list together with a String-to-Integer
 * map beside the customer data. CustomerInfoView is typed to ActiveGuestListPresenter rather than
 * a presenter of its own.
 */
package com.dallelix.insurance.modules.customercenter;

import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.BaseView;
import com.dallelix.insurance.modules.customercenter.jsonbean.Active;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveDetail;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveGuestInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerQuery;
import com.dallelix.insurance.modules.customercenter.jsonbean.RelationCustomer;
import com.dallelix.insurance.widget.RelationDraweeView;
import com.dallelix.insurance.widget.TabSubView;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 用于定义客户中心模块的契约接口 MVP
 */

public interface CustomerContrack {

    /**
     * View for one activity. setActive gives it the Active data, and showDialog and showMessage
     * report progress and text.
     */
    interface ActiveView extends BaseView<ActivePresenter> {

        void setActive(Active activeDefinition);

        void showDialog(boolean active);

        void showMessage(String message);
    }

    /**
     * Adds nothing to BasePresenter, so ActiveView's presenter is reached only through the base
     * methods.
     */
    interface ActivePresenter extends BasePresenter {

    }


    /**
     * 活动客户列表视图
     */
    interface ActiveGuestListView extends BaseView<ActiveGuestListPresenter> {

        /**
         * The guest list arrives whole as a List, with loading and error reported by their own
         * calls.
         */
        void setActiveGuests(List<ActiveGuestInfo> activeGuests);

        void showActiveGuestLoading(boolean loading);

        void showActiveGuestError(String message);
    }

    /**
     * 活动客户列表presenter
     */
    interface ActiveGuestListPresenter extends BasePresenter {

        void loadActiveGuests();

        /**
         * Unlike the other presenters in this contract, this one is given its view through an
         * explicit bindView call.
         */
        void bindView(ActiveGuestListView view);
    }

    /**
     * 活动客户详情
     */
    interface CustomerInfoView extends BaseView<ActiveGuestListPresenter> {

        /**
         * getCustomerInfo lets a presenter read the customer the view holds. setActiveGuestCount
         * takes the count back as an int.
         */
        CustomerInfo getCustomerInfo();

        void setActiveGuestCount(int activeGuestCount);
    }

    /**
     * Guest list view with paging and state controls beside the list and letter setters. The
     * presenter can set the page index, footer, "more", refreshing, empty and enabled states, and
     * can ask the view to load, refresh, reset or clear its guests.
     */
    interface ActiveGuestView extends BaseView<ActiveGuestPresenter> {

        void showGuestLoading(boolean active);

        void setGuestCustomers(List<CustomerInfo> customerInfoList);

        void setGuestLetters(List<String> letterList, Map<String, Integer> letterPositionMap);

        void showGuestDialog(boolean show);

        void showGuestError(String message);

        void setSelectedGuest(int position);

        void refreshGuests();

        void resetGuests();

        void setPageIndex(int pageIndex);

        void clearGuests();

        void setMoreVisible(boolean visible);

        void setRefreshing(boolean refreshing);

        void setEmptyState(boolean empty);

        void setGuestCount(int count);

        void setEditable(boolean visible);

        void loadGuests();

        void setFooterVisible(boolean visible);

        void setGuestEnabled(boolean enabled);
    }

    interface ActiveGuestPresenter extends BasePresenter {

        /**
         * Selection is passed as a list position, the same int form setSelectedGuest takes on the
         * view.
         */
        void onRefresh();

        void onGuestSelected(int position);
    }

    interface ActiveDetailView extends BaseView<ActiveDetailPresenter> {

        void setActiveDetailList(List<ActiveDetail> activeDetailList);

        void showDialog(boolean active);

        void showMessage(String message);

        /**
         * Receives the guest count as a plain int size.
         */
        void setActiveGuestCount(int size);
    }

    interface ActiveDetailPresenter extends BasePresenter {

        void loadActiveDetails();

    }

    interface CustomerListView extends BaseView<CustomerListPresenter> {

        /**
         * Customers come as a List<CustomerInfo>. The letter list and its String-to-Integer map
         * are set by a separate call.
         */
        void setCustomerList(List<CustomerInfo> customerInfoList);

        void setLetterList(List<String> letterList, Map<String, Integer> letterPositionMap);

        void showDialog(boolean showDialog);

        void showMessage(String message);

        /**
         * setResultSize and showNoCustomer let the view report how many customers matched and
         * whether none did.
         */
        void setResultSize(int resultSize);

        void showNoCustomer(boolean showDialog);
    }

    interface CustomerListPresenter extends BasePresenter {

        void loadCustomers();
    }

    interface RelationListView extends BaseView<RelationListPresenter> {

        void refreshRelations();

        /**
         * Relations travel as RelationDraweeView.RelationItem, the widget's own item type, not as
         * JSON beans.
         */
        void showRelation(RelationDraweeView.RelationItem relationItem);

        void showRelationError(String errorMsg);

        void setRelationList(List<RelationDraweeView.RelationItem> relationBeans);

        void showRelationDialog(boolean active);
    }

    interface RelationListPresenter extends BasePresenter {

        void loadRelations();
    }

    interface RelationCustomerView extends BaseView<RelationCustomerPresenter> {

        void showRelationCustomer(RelationCustomer relationCustomer);

        void showRelationMessage(String relationMessage);

        /**
         * Relation customers are set as a list, with loading shown and hidden by separate calls
         * and emptiness by its own flag.
         */
        void setRelationCustomers(List<RelationCustomer> customerList);

        void showRelationLoading(boolean loading);

        void hideRelationLoading();

        void setRelationEmpty(boolean empty);

    }

    interface RelationCustomerPresenter extends BasePresenter {

        void loadRelationCustomers();

        /**
         * Deletes the relation on the server, then drops it from the shown list.
         */
        void removeRelation(CustomerInfo customerInfo, RelationCustomer relationCustomer);

        /**
         * Sits beside loadRelationCustomers as a second load call on the same presenter.
         */
        void loadMoreRelations();
    }

    interface AddRelationShipView extends BaseView<AddRelationShipPresenter> {

        void setAddCustomerList(List<CustomerInfo> customerInfoList);

        void setAddLetterList(List<String> letterList, Map<String, Integer> letterPositionMap);

        void showAddDialog(boolean active);

        void hideAddDialog();

        void showAddMessage(String message);

        void showAddLoading();

        void setAddRefreshing(boolean refreshing);

        /**
         * Shows a picker over data dictionary items. selectedItem marks the current choice, and
         * the pick is reported through the given TabSubView listener.
         */
        void showDictionaryPicker(String title, List<HQDataDicItem> list, HQDataDicItem selectedItem, TabSubView.OnItemSelectedListener listener);

        void clearAddForm();

        void setAddEnabled(boolean enabled);

        void submitAdd();

        void showCustomer(CustomerInfo customerInfo);

        void showAddError(String errorMsg);
    }

    /**
     * Also Serializable, so an implementation can be stored wherever a Serializable is required.
     */
    interface AddRelationShipPresenter extends BasePresenter, Serializable {

        /**
         * The search filter is passed as one CustomerQuery object. Results go to the view through
         * setAddCustomerList and setAddLetterList.
         */
        void queryCustomerList(CustomerQuery query);

        /**
         * Called with the single CustomerInfo the user picked from the list.
         */
        void onCustomerClick(CustomerInfo customerInfo);
    }
}

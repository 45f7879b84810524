/*
 * Loads the customer's relation list from the customercenter data source, cuts it to at most ten
 * entries, and hands it to the relation view on the main thread. The constructor registers the
 * presenter with the view. Both start() and loadRelations() run loadRelations2, and loadRelations
 * first clears the stored list and cancels any request still running. Data flows from the source
 * observable through the trimming map and onto the main thread, where the subscriber hides the
 * progress dialog and then reports an error, refreshes an empty view, or shows the customer node
 * followed by the list.
 */
package com.dallelix.insurance.modules.customercenter.presenter;

import android.net.Uri;
import android.text.TextUtils;

import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.data.CustomerDataSource;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.widget.RelationDraweeView;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 客户详情关系图
 */
public class CustomerRelationPresenter implements CustomerContrack.RelationListPresenter {
    private CustomerInfo customerInfo;
    private CustomerDataSource dataControl;
    private CustomerContrack.RelationListView view;
    private Subscription subscription;
    /**
     * Holds the last non-empty list delivered to onNext; loadRelations resets it to null before
     * reloading.
     */
    private List<RelationDraweeView.RelationItem> relations;

    public CustomerRelationPresenter(CustomerContrack.RelationListView view, CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
        this.view = view;
        // The module data control is looked up by the name "customercenter" and cast, so a control
        // of another type fails here with ClassCastException.
        this.dataControl= (CustomerDataSource) HQAppManager.getModuleDataControl("customercenter");
        // Registration comes last, so the view sees a presenter whose fields are already set.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // Unlike loadRelations, this path does not cancel an earlier subscription first.
        loadRelations2();
    }

    @Override
    public void stop() {

    }

    @Override
    public void loadRelations() {
        relations = null;
        // Unsubscribing the previous request stops its callbacks from reaching the view, so its
        // late result cannot overwrite the new load.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        loadRelations2();
    }

    private void loadRelations2() {
        view.showRelationDialog(true);
        // The subscription is kept so that loadRelations can cancel it.
        subscription = dataControl.getRelationDrawees(customerInfo.getId())
                .map(new Func1<List<RelationDraweeView.RelationItem>, List<RelationDraweeView.RelationItem>>() {
                    @Override
                    public List<RelationDraweeView.RelationItem> call(List<RelationDraweeView.RelationItem> relationItems) {
                        // at most 10 relations are shown
                        int size = relationItems == null ? 0 : relationItems.size();
                        // For example, 15 items become the first 10 through subList, which is a
                        // view over the original list. A null list stays null and reaches onNext.
                        if (size > 10) relationItems = relationItems.subList(0, 10);
                        return relationItems;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<RelationDraweeView.RelationItem>>() {
                    @Override
                    public void onCompleted() {
                        view.showRelationDialog(false);
                    }
                    @Override
                    public void onError(Throwable e) {
                        view.showRelationDialog(false);
                        view.showRelationError("获取数据失败");
                        // After a failure the view is refreshed, the same call used for an empty
                        // result.
                        view.refreshRelations();
                    }
                    @Override
                    public void onNext(List<RelationDraweeView.RelationItem> relationItems) {
                        // A null or empty result only refreshes the view and leaves relations
                        // untouched.
                        if (relationItems == null || relationItems.isEmpty()) {
                            view.refreshRelations();
                        } else {
                            relations = relationItems;
                            // The customer's own node is shown before the list of relations is
                            // set.
                            view.showRelation(buildSelfRelation(customerInfo));
                            view.setRelationList(relationItems);
                        }
                    }
                });
    }

    /**
     * Builds the centre node of type SELF. Its avatar is the customer's header image URI when that
     * is non-empty; otherwise an icon is chosen by gender code.
     */
    private RelationDraweeView.RelationItem buildSelfRelation(CustomerInfo info) {
        RelationDraweeView.RelationItem item = new RelationDraweeView.RelationItem();
        item.info = new RelationDraweeView.RelationInfo("客户", RelationDraweeView.RelationTypeEnum.SELF);
        if (info != null && !TextUtils.isEmpty(info.getHeaderImg())) {
            item.avatarUri = Uri.parse(info.getHeaderImg());
        } else {
            item.avatarUri = ResourceHelper.getRelationIconUri(info.genderCode);
        }
        return item;
    }
}

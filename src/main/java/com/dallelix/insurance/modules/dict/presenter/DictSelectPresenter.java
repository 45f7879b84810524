/*
 * Loads dictionary items for a key and type from the dict module's repository and lets the user
 * drill down through nested items until a leaf is chosen. start shows a progress dialog and passes
 * each emitted list to the view. selectItem links the item to the current level, then either
 * reports a leaf as the result or shows the item's children. currentItem and the parent links form
 * a chain that goBack climbs one step at a time.
 */
package com.dallelix.insurance.modules.dict.presenter;

import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.dict.DictContract;
import com.dallelix.insurance.modules.dict.DictModule;
import com.dallelix.insurance.modules.dict.repository.DictRepository;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class DictSelectPresenter implements DictContract.DictPresenter {

    private DictContract.DictView view;
    private DictRepository dataControl;
    private DictModule.DictType dictType;
    private String dictKey;

    private HQDataDicItem currentItem;

    public DictSelectPresenter(DictContract.DictView view, DictModule.DictType dictType, String dictKey) {
        this.view = view;
        this.dictType = dictType;
        this.dictKey = dictKey;

        // The repository is looked up by module name; the cast assumes the data control registered
        // under "dict_module" is a DictRepository.
        dataControl = (DictRepository) HQAppManager.getModuleDataControl("dict_module");

        view.setPresenter(this);
    }

    @Override
    public void start() {
        view.showDialog(true);
        // The dialog is hidden on either completion or error.
        dataControl.getDictItems(dictKey, dictType)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {
                    view.showDialog(false);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    view.showDialog(false);

                    view.showMessage(e.getMessage());
                }

                @Override
                public void onNext(Object o) {
                    // Each emission replaces the whole list in the view; the unchecked cast relies
                    // on the repository emitting lists of HQDataDicItem.
                    showItems((List<HQDataDicItem>) o);
                }

                public void showItems(List<HQDataDicItem> items) {
                    view.setDictItemList(items);
                }
            });
    }

    @Override
    public void selectItem(HQDataDicItem item) {
        if (item == null) {
            return;
        }

        pushItem(item);
        // An item with no children is the final choice; otherwise its children become the next
        // level shown.
        if (item.getItemList().isEmpty()) {
            view.setSelectResult(item);
        }
        else {
            view.setDictItemList(item.getItemList());
        }
    }

    @Override
    public void goBack() {
        // Moves only the pointer one level up; the list in the view is not changed here.
        if (currentItem != null) {
            currentItem = currentItem.parent;
        }
    }

    @Override
    public void stop() {

    }

    // Links the item to the current one and makes it the current level
    private void pushItem(HQDataDicItem item) {
        // Setting parent before moving currentItem is what lets goBack return to the previous
        // level.
        item.parent = currentItem;
        currentItem = item;
    }
}

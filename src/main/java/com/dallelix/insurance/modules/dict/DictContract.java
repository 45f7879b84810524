/*
 * Pairs the dictionary picker's view and presenter: the presenter pushes item lists, the progress
 * state and the final choice to the view, and the view forwards picks and back navigation to the
 * presenter.
 */
package com.dallelix.insurance.modules.dict;

import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.BaseView;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;

import java.util.List;

public interface DictContract {
    interface DictView extends BaseView<DictPresenter> {
        void showDialog(boolean show);
        void showMessage(String msg);
        void setDictItemList(List<HQDataDicItem> dicItems);
        void setSelectResult(HQDataDicItem item);
    }

    interface DictPresenter extends BasePresenter {
        void selectItem(HQDataDicItem item);
        void goBack();
    }
}

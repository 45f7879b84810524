/*
 * Defines what the folder view and its presenter exchange. The view shows images, watermarks and
 * messages and asks for a permission grant through an Observable. The presenter receives save
 * results with a code, a message and a count.
 */
package com.dallelix.insurance.modules.folder;

import android.content.Context;

import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.BaseView;

import rx.Observable;

public interface FolderContract {

    interface FolderView extends BaseView<FolderPresenter> {

        Context getContext();

        /**
         * Takes one index together with any number of URLs.
         */
        void setImageList(int index, String... url);

        void setWaterMark(String... urls);

        void showMessage(String msg);

        Observable<Boolean> requestPermission();
    }

    interface FolderPresenter extends BasePresenter {

        void onSaveResult(int code, String msg, int saveCount);

    }
}

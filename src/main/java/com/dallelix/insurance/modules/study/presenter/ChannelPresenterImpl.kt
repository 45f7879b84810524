/*
 * Loads the menu labels for one menuType and menuId pair from the study module's data source and
 * passes the result to a StudyMenuView. The presenter registers itself with the view when
 * constructed. start() subscribes on the IO scheduler and receives results on the main thread, and
 * stop() cancels the stored subscription. A dialog is shown while loading. An error, a null list
 * or an empty list all end in the view's empty state.
 */
package com.dallelix.insurance.modules.study.presenter

import com.dallelix.insurance.appbase.HQAppManager
import com.dallelix.insurance.modules.study.StudyMenuView
import com.dallelix.insurance.modules.study.StudyPresenter
import com.dallelix.insurance.modules.study.data.StudyDataSource
import com.dallelix.insurance.modules.study.jsonbean.LableDto
import rx.android.schedulers.AndroidSchedulers
import rx.Subscription
import rx.schedulers.Schedulers

data class ChannelPresenterImpl(val view: StudyMenuView,
                                val menuType: String,
                                val menuId: String) : StudyPresenter {

    /**
     * The data control registered under "study" is cast here, so construction throws
     * ClassCastException if that control is not a StudyDataSource.
     */
    private var studyDataControl: StudyDataSource =
            HQAppManager.getModuleDataControl("study") as StudyDataSource

    private var subscription: Subscription? = null

    init {
        view.setPresenter(this)
    }

    override fun start() {
        loadMenus()
    }

    override fun stop() {
        subscription?.unsubscribe()
    }

    private fun loadMenus() {
        view.showDialog(true)

        // stop() cancels whichever subscription was stored here last.
        subscription = studyDataControl
                .observeMenus(menuType, menuId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: rx.Observer<Any>{
                    override fun onCompleted() {
                        view.showDialog(false)
                    }

                    // The dialog is hidden here as well, because RxJava does not call onCompleted
                    // after onError.
                    override fun onError(e: Throwable?) {
                        view.showDialog(false)
                        e?.printStackTrace()
                        view.showEmpty()
                    }

                    override fun onNext(t: Any?) {
                        showMenus(t as List<LableDto>?)
                    }

                    private fun showMenus(menus: List<LableDto>?) {
                        if (menus == null || menus.isEmpty()) {
                            view.showEmpty()
                        } else {
                            view.setMenuList(menus)
                        }
                    }
                })
    }
}

/*
 * Loads the version history for a UserCenterViewContract view and reports progress, results and
 * errors back to it. Construction looks up the usercenter service and registers with the view,
 * whose setPresenter calls start. stop cancels the request held in subscription.
 */
package com.dallelix.insurance.modules.usercenter.presenter

import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import com.dallelix.insurance.appbase.HQAppManager
import com.dallelix.insurance.modules.appmain.jsonbean.VersionHistory
import com.dallelix.insurance.modules.usercenter.UserCenterView
import com.dallelix.insurance.modules.usercenter.UserCenterViewContract
import com.dallelix.insurance.modules.usercenter.data.UserCenterService
import rx.Subscriber
import rx.Subscription

class VersionHistoryPresenterImpl(private val view:UserCenterViewContract):UserCenterView {

    private val dataControl: UserCenterService

    private var subscription: Subscription? = null

    init {
        // The cast throws if the control registered under this key is not a UserCenterService.
        dataControl = HQAppManager.getModuleDataControl("usercenter") as UserCenterService
        view.setPresenter(this)
    }

    fun getView(): UserCenterViewContract {
        return view
    }

    override fun start() {
        // The dialog is shown before subscribing and hidden only in onCompleted or onError.
        view.showDialog(true)

        // The fetch runs on the IO scheduler and callbacks come on the main thread, so every view
        // call happens on the UI thread.
        subscription = dataControl.versionHistory
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<VersionHistory>?>() {
                    override fun onNext(result: List<VersionHistory>?) {
                        view.setVersionList(result)
                    }

                    override fun onCompleted() {
                        view.showDialog(false)
                    }

                    override fun onError(e: Throwable?) {
                        view.showDialog(false)
                        // Falls back to the fixed text when the throwable or its message is null.
                        view.showMessage(e?.message ?: "获取数据失败")
                    }
                })
    }

    /**
     * The running request is cancelled here.
     */
    override fun stop() {
        subscription?.unsubscribe()
        // Clearing the field makes a second stop do nothing.
        subscription = null
    }

}

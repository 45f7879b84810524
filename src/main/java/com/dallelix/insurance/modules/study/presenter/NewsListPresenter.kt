/*
 * Fetches the news items for one menuId from the study module's data source and shows them on a
 * NewsView. The presenter registers itself with the view when constructed. start() delegates to
 * loadNews(), which subscribes on the IO scheduler and delivers results on the main thread. stop()
 * cancels the stored subscription. The loading indicator is switched on before each request and
 * off again on completion or error.
 */
package com.dallelix.insurance.modules.study.presenter

import com.dallelix.insurance.appbase.HQAppManager
import com.dallelix.insurance.modules.study.NewsPresenter
import com.dallelix.insurance.modules.study.NewsView
import com.dallelix.insurance.modules.study.data.StudyDataSource
import com.dallelix.insurance.modules.study.jsonbean.NewsInfo
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.Subscription

class NewsListPresenter(studyCommentView: NewsView,
                        menuId: String) : NewsPresenter {

    private var menuId: String = menuId

    private var view: NewsView = studyCommentView

    private var subscription: Subscription? = null

    private var dataControl: StudyDataSource =
            HQAppManager.getModuleDataControl("study") as StudyDataSource

    init {
        studyCommentView.setPresenter(this)
    }

    /**
     * Each start() issues a new request. Any earlier subscription is cancelled first.
     */
    override fun start() {
        loadNews()
    }

    override fun stop() {
        subscription?.unsubscribe()
    }

    override fun loadNews() {
        view.showLoading(true)

        subscription?.unsubscribe()
        // The fixed arguments 0 and 100 are sent on every load, so repeated calls repeat the same
        // request rather than moving on to further items.
        subscription = dataControl.observeNews(menuId, 0, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<Any> {
                    override fun onCompleted() {
                        view.showLoading(false)
                    }

                    override fun onError(e: Throwable?) {
                        view.showLoading(false)
                        // showError is called only when the throwable has a message; an error
                        // without one just hides the loader.
                        e?.message?.let { view.showError(it) }
                        e?.printStackTrace()
                    }

                    override fun onNext(t: Any?) {
                        showNews(t as List<NewsInfo>?)
                    }

                    private fun showNews(news: List<NewsInfo>?) {
                        // Only entries carrying both a key and a value are shown
                        val n = news?.filter { it.key != null && it.value != null } ?: listOf()
                        // When no entry survives the filter, showNews is not called, so an empty
                        // result never replaces what the view shows; refreshComplete is the only
                        // signal the view gets.
                        if (n.isEmpty()) {
                            view.refreshComplete()
                        } else {
                            view.showNews(n)
                        }
                    }
                })
    }
}

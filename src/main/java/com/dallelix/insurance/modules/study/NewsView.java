/*
 * View contract a news presenter drives: it receives a loaded list or an error message, toggles a
 * loading indicator and is told when a refresh ends.
 */
package com.dallelix.insurance.modules.study;

import com.dallelix.insurance.BaseView;
import com.dallelix.insurance.modules.study.jsonbean.NewsInfo;

import java.util.List;

public interface NewsView extends BaseView<NewsPresenter> {

    void showNews(List<? extends NewsInfo> news);

    void showError(String errMsg);

    void showLoading(boolean show);

    void refreshComplete();
}

/*
 * Presenter contract that adds one action: asking for the news list to be loaded.
 */
package com.dallelix.insurance.modules.study;

import com.dallelix.insurance.BasePresenter;

public interface NewsPresenter extends BasePresenter {

    void loadNews();
}

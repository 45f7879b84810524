package com.dallelix.insurance.modules.study;

import com.dallelix.insurance.BasePresenter;

/**
 * Presenter type for StudyMenuView. It adds nothing to BasePresenter.
 */
public interface StudyPresenter extends BasePresenter {
}

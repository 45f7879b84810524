/*
 * Presenter type bound by UserCenterViewContract; it adds no members.
 */
package com.dallelix.insurance.modules.usercenter;

import com.dallelix.insurance.BasePresenter;

public interface UserCenterView extends BasePresenter {
}

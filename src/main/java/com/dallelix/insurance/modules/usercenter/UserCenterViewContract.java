/*
 * Contract for the user-center view: shows version history, toggles a dialog and displays
 * messages, bound to a UserCenterView presenter.
 */
package com.dallelix.insurance.modules.usercenter;

import com.dallelix.insurance.BaseView;
import com.dallelix.insurance.modules.appmain.jsonbean.VersionHistory;

import java.util.List;

public interface UserCenterViewContract extends BaseView<UserCenterView> {
    void setVersionList(List<VersionHistory> versionList);
    void showDialog(boolean show);

    void showMessage(String message);
}

/*
 * Declares the presenter and view interfaces of the work log feature in a model-view-presenter
 * layout, where each view extends BaseView typed with the presenter that drives it.
 * WorkLogPanelPresenter drives the detail view. WorkLogEditPresenter is the presenter type of the
 * list, team list, team member and base views, and it can also take a list view through bindView.
 * LocationPresenter pairs with LocationView to choose a place from AMap points of interest.
 */
package com.dallelix.insurance.modules.worklog;

import com.amap.api.services.core.PoiItem;
import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.BaseView;
import com.dallelix.insurance.modules.worklog.bean.Location;
import com.dallelix.insurance.modules.worklog.bean.TeamMember;
import com.dallelix.insurance.modules.worklog.bean.WorkLog;
import com.dallelix.insurance.modules.worklog.bean.WorkLogProfile;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public interface WorkLogContract {

    /**
     * Receives the detail panel's ready signal, action-bar presses (named by panel type plus an
     * integer action code) and title changes from the view.
     */
    interface WorkLogPanelPresenter extends BasePresenter {

        void onPanelReady();

        void onPanelAction(ActionBarPanel.PanelType type, int action);

        void onTitleChanged(String title);

    }

    /**
     * View for one WorkLog: setData fills it, and getWorkLog returns the log the view currently
     * holds so the presenter can act on it. Its image list is returned as a plain String array.
     */
    interface WorkLogDetailView extends BaseView<WorkLogPanelPresenter> {

        void setData(WorkLog workLog);

        WorkLog getWorkLog();

        void enableEdit(boolean enable);

        void setActionPanel();

        void setTitle(String title);

        void enablePosition(boolean enable);

        String[] getImageList();

        void showConfromCloseDialog();

        ActionBarPanel.PanelAdapter getRightPanelAdapter();

        void close(int resultCode);

        void showConfromDeleteDialog();

        void showMessage(String content);

        void showDialog();

        void dismissDialog();
    }

    /**
     * Presenter that several views below share. bindView attaches a WorkLogListView to it, and
     * submitRecord passes content together with integer permission and action codes.
     */
    interface WorkLogEditPresenter extends BasePresenter {

        void loadWorkLog();

        void bindView(WorkLogContract.WorkLogListView workLogListView);

        void submitRecord(String content, int permission, int action);

        void setDate(Calendar calendar, int i);

        TeamMember getTeamMember();

        void selectTab(int currentItem);
    }

    /**
     * Work logs arrive grouped in a map from a string key to a list of WorkLogProfile entries.
     */
    interface WorkLogListView extends BaseView<WorkLogContract.WorkLogEditPresenter> {

        void showWorkLogs(Map<String, List<WorkLogProfile>> workLogsGroup);

        void showNothingFound();

        void setRefreshing(boolean isRefreshing);

        void setEmptyState(boolean empty);

    }

    /**
     * Team list view offering both a full replace and an append path for members, plus error
     * display and a progress hide.
     */
    interface TeamListView extends BaseView<WorkLogContract.WorkLogEditPresenter> {
        void showMembers(List<TeamMember> members);

        void clearMembers();

        void appendMembers(List<TeamMember> members);

        void showError(String message);

        void hideProgress();
    }

    /**
     * Shows one TeamMember together with that member's logs, grouped by string key in the same map
     * shape the list view uses.
     */
    interface TeamMemberView extends BaseView<WorkLogEditPresenter> {
        void showMember(TeamMember member);

        void showGroupedLogs(Map<String, List<WorkLogProfile>> logs);

        void refreshMembers();

        void notifyDataChanged();
    }

    /**
     * Shared screen controls driven by WorkLogEditPresenter: a dialog toggle, title, message, an
     * integer permission value and action-bar visibility.
     */
    interface WorkLogBaseView extends BaseView<WorkLogEditPresenter> {

        void showDialog(boolean isShow);

        void setTitle(String title);

        void showMessage(String message);

        void setPremission(int premission);

        void setActionBarPanel(boolean isVisiable);

    }

    /**
     * selectPoi takes an AMap PoiItem, while getLocation returns the feature's own Location bean.
     */
    interface LocationPresenter extends BasePresenter {

        void loadLocation();

        void selectPoi(PoiItem item);

        Location getLocation();
    }

    interface LocationView extends BaseView<LocationPresenter> {
        void setCurrentLocation(PoiItem currentLocation);

        void setOtherLocation(List<PoiItem> poiItemList);
    }


}

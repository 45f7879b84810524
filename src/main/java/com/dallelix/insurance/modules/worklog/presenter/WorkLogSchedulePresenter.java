/*
 * Drives a work-log schedule screen. It fetches work-log records for a date window from the
 * worklog module service, groups them by date string and pushes them to the member view. When
 * there is no team member, it also fetches agent info, which decides the permission level and
 * fills the team list view. Each service callback is wrapped in an RxJava Observable that emits
 * one list or one error; every pipeline shows a dialog on the main thread, queries on the
 * computation scheduler and hides the dialog on completion or error. startDate and endDate hold
 * the requested window, which setDate widens in five-month steps and loadWorkLog recentres, while
 * keyword search reports page by page to the list view set by bindView.
 */
package com.dallelix.insurance.modules.worklog.presenter;

import rx.schedulers.Schedulers;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.worklog.WorkLogContract;
import com.dallelix.insurance.modules.worklog.bean.AgentAndWorkLogInfo;
import com.dallelix.insurance.modules.worklog.bean.AgentInfo;
import com.dallelix.insurance.modules.worklog.bean.TeamMember;
import com.dallelix.insurance.modules.worklog.bean.WorkLogProfile;
import com.dallelix.insurance.modules.worklog.service.WorkLogService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.Subscriber;

public class WorkLogSchedulePresenter implements WorkLogContract.WorkLogEditPresenter {

    /**
     * Bounds of the window already requested: startDate is always the first of a month and endDate
     * the last day of a month, as set by resetDateRange, loadNextMonth and loadPreviousMonth.
     */
    private Calendar startDate, endDate;
    /**
     * Last date passed to setDate; while it is null, loadWorkLog centres the window on the current
     * date.
     */
    private Calendar selectedDate;
    /**
     * Maps a date string to its records. groupByDate fills it from the initial load and from every
     * range load, and it is handed whole to memberView; only loadWorkLog empties it.
     */
    private Map<String, List<WorkLogProfile>> profileMap = new HashMap<String, List<WorkLogProfile>>();
    private WorkLogContract.WorkLogBaseView baseView;
    private WorkLogContract.TeamListView teamListView;
    private WorkLogContract.TeamMemberView memberView;
    /**
     * When null, queries pass a null agent code with the noAgent flag set, and agent info is
     * fetched to decide permissions and the team list.
     */
    private TeamMember teamMember;
    private WorkLogService workLogService;
    /**
     * Set only by bindView; submitRecord uses it in its first step, so bindView must be called
     * before any search.
     */
    private WorkLogContract.WorkLogListView listView;

    public WorkLogSchedulePresenter(WorkLogContract.WorkLogBaseView baseView, WorkLogContract.TeamListView teamView,
                             WorkLogContract.TeamMemberView memberView, TeamMember teamMember) {
        // The views are stored before init runs, because init registers this presenter with each
        // of them.
        this.baseView = baseView;
        this.teamListView = teamView;
        this.memberView = memberView;
        this.teamMember = teamMember;
        init();
    }

    @Override
    public void start() {
        // The load runs asynchronously, so the member view below is updated before any records
        // arrive.
        loadAgentAndLogs();
        memberView.showMember(teamMember);
        // With a given member, the existing data is redrawn; without one, the member view is asked
        // to refresh its members.
        if(teamMember!= null) {
            memberView.notifyDataChanged();
        } else {
            memberView.refreshMembers();
        }
    }

    private void init() {
        // The service is looked up by module key and cast; every query in this class goes through
        // it.
        workLogService = (WorkLogService) HQAppManager.getModuleDataControl("worklog");
        teamListView.setPresenter(this);
        baseView.setPresenter(this);
        memberView.setPresenter(this);
        baseView.setActionBarPanel(true);
        // Null makes resetDateRange start from the current date.
        resetDateRange(null);
    }

    // Range runs from the first day two months before the given month to the last day two months after it.
    private void resetDateRange(Calendar startDate) {
        Calendar cal = Calendar.getInstance();
        if (startDate != null) {
            cal.setTime(startDate.getTime());
        }
        // Worked example: from May 15 the day becomes May 1, and minus two months gives March 1 as
        // start; adding four months gives July 1, whose actual maximum gives July 31 as end.
        cal .set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, -2);
        this.startDate = Calendar.getInstance();
        this.startDate.setTime(cal.getTime());
        this.endDate = Calendar.getInstance();
        cal.add(Calendar.MONTH, 4);
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, maxDay);
        this.endDate = Calendar.getInstance();
        this.endDate.setTime(cal.getTime());
    }

    private void loadAgentAndLogs() {
        // When a member is given, no agent info is fetched; this single null item still lets
        // zipWith pair once with the log map, and the null agentInfo later leads to permission
        // level 1.
        final Observable<AgentInfo> agentInfoObservable = Observable.just(null);
        final Observable<AgentInfo> actualAgentInfoObservable =
                teamMember == null ? loadAgentInfo() : agentInfoObservable;
        // The agent code is emitted so the dialog can be shown on the main thread before the query
        // moves to the computation scheduler.
        Observable.just(teamMember != null ? teamMember.agentCode : null)
                .observeOn(AndroidSchedulers.mainThread()).map(new Func1<String, String>() {
            @Override
            public String call(String agentCode) {
                baseView.showDialog(true);
                return agentCode;
            }
        }).observeOn(Schedulers.computation()).flatMap(new Func1<String, Observable<List<WorkLogProfile>>>() {
            @Override
            public Observable<List<WorkLogProfile>> call(String agentCode) {
                return queryWorkLogProfiles(agentCode);
            }
        }).flatMap(new Func1<List<WorkLogProfile>, Observable<Map<String, List<WorkLogProfile>>>>() {
            @Override
            public Observable<Map<String, List<WorkLogProfile>>> call(List<WorkLogProfile> workLogProfiles) {
                // Records merge into the shared profileMap, so the emitted map also holds earlier
                // results that loadWorkLog has not yet cleared.
                groupByDate(workLogProfiles, profileMap);
                return Observable.just(profileMap);
            }
        }).zipWith(actualAgentInfoObservable, new Func2<Map<String, List<WorkLogProfile>>, AgentInfo, AgentAndWorkLogInfo>() {
            @Override
            public AgentAndWorkLogInfo call(Map<String, List<WorkLogProfile>> profileMap, AgentInfo agentInfo) {
                AgentAndWorkLogInfo agentAndWorkLogInfo = new AgentAndWorkLogInfo();
                agentAndWorkLogInfo.agentInfo = agentInfo;
                agentAndWorkLogInfo.workLogProfileMap = profileMap;
                return agentAndWorkLogInfo;
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AgentAndWorkLogInfo>() {
            @Override
            public void onCompleted() {
                baseView.showDialog(false);
            }

            @Override
            public void onError(Throwable throwable) {
                // The dialog is hidden on both completion and error.
                baseView.showDialog(false);
                baseView.showMessage(throwable.getMessage());
            }

            @Override
            public void onNext(AgentAndWorkLogInfo agentAndWorkLogInfo) {
                handleAgentAndLogs(agentAndWorkLogInfo);
            }

            private void handleAgentAndLogs(AgentAndWorkLogInfo agentAndWorkLogInfo) {
                // Team features need all three: agent info present (only when no member is given),
                // hasJunior equal to Y and the TEAM_SIGN power code; otherwise permission level 1
                // is set.
                if (agentAndWorkLogInfo.agentInfo != null && "Y".equals(agentAndWorkLogInfo.agentInfo.hasJunior)
                        && HQAppManager.hasPowerCode("TEAM_SIGN")) {
                    baseView.setPremission(2);
                    // The team lists are pushed only if direct groups or juniors are non-empty;
                    // the other list may still be null and is passed along as is.
                    if ((agentAndWorkLogInfo.agentInfo.directGroups != null
                            && !agentAndWorkLogInfo.agentInfo.directGroups.isEmpty()) ||
                            (agentAndWorkLogInfo.agentInfo.juniors != null
                                    && !agentAndWorkLogInfo.agentInfo.juniors.isEmpty())) {
                        teamListView.showError(agentAndWorkLogInfo.agentInfo.getLevelDesc());
                        teamListView.showMembers(agentAndWorkLogInfo.agentInfo.directGroups);
                        teamListView.appendMembers(agentAndWorkLogInfo.agentInfo.juniors);
                        teamListView.clearMembers();
                    } else {
                        teamListView.hideProgress();
                    }
                } else {
                    baseView.setPremission(1);
                }
                // The title names the member when one is given; otherwise it is the plain schedule
                // title.
                if (teamMember == null) {
                    baseView.setTitle("工作日程");
                } else {
                    baseView.setTitle(teamMember.agentName + "的工作日程");
                }
                memberView.showGroupedLogs(agentAndWorkLogInfo.workLogProfileMap);
            }
        });
    }

    private void groupByDate(List<WorkLogProfile> profileList, Map<String, List<WorkLogProfile>> dateMap) {
        // A null list yields an empty array, so nothing is added to the map.
        WorkLogProfile[] profileArray = new WorkLogProfile[profileList == null ? 0 : profileList.size()];
        if (profileList != null) {
            profileList.toArray(profileArray);
        }
        // Observable.from without a scheduler emits synchronously, so the map is fully updated
        // before groupByDate returns and its caller emits the map.
        Observable.from(profileArray).subscribe(new Action1<WorkLogProfile>() {
            @Override
            public void call(WorkLogProfile profile) {
                addToDateGroup(profile);
            }

            private void addToDateGroup(WorkLogProfile profile) {
                // Records are keyed by the exact string from getDate. Records with equal strings
                // share one list in arrival order, and existing lists are extended rather than
                // replaced.
                String dateString = profile.getDate();
                List<WorkLogProfile> dateList = dateMap.get(dateString);
                if (dateList == null) {
                    dateList = new ArrayList<WorkLogProfile>();
                    dateMap.put(dateString, dateList);
                }
                dateList.add(profile);
            }
        });
    }

    private Observable<List<WorkLogProfile>> queryWorkLogProfiles(String agentCode) {
        // noAgent comes from the code itself: a null code means no member is selected.
        return queryWorkLogsByPeriod(agentCode == null, agentCode,
                startDate.getTimeInMillis(), endDate.getTimeInMillis());
    }

    private Observable<List<WorkLogProfile>> queryWorkLogsByPeriod(final boolean noAgent, final String agentCode, final long startMillis, final long endMillis) {
        // Turns the callback into an Observable. Status 0 with a non-null list gives one item,
        // then completion; any other status, a null list or a failing cast gives an error carrying
        // the service message.
        return Observable.create(new Action1<Emitter<List<WorkLogProfile>>>() {
            @Override
            public void call(final Emitter<List<WorkLogProfile>> emitter) {
                workLogService.loadWorkLogsByPeriod(noAgent, agentCode, startMillis, endMillis, new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int status, String message, Object data, Object attachment) {
                        try {
                            List<WorkLogProfile> profileList = (List<WorkLogProfile>) data;
                            if (status == 0 && profileList != null) {
                                emitter.onNext(profileList);
                                emitter.onCompleted();
                            } else {
                                emitter.onError(new Exception(message));
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    private Observable<AgentInfo> loadAgentInfo() {
        return Observable.create(new Action1<Emitter<AgentInfo>>() {
            @Override
            public void call(final Emitter<AgentInfo> emitter) {
                // hasJunior takes no agent code; the AgentInfo it returns carries the hasJunior
                // flag, the groups and the juniors that handleAgentAndLogs reads.
                workLogService.hasJunior(new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int status, String message, Object data, Object attachment) {
                        try {
                            AgentInfo agentInfo = (AgentInfo) data;
                            if (status == 0 && agentInfo != null) {
                                emitter.onNext(agentInfo);
                                emitter.onCompleted();
                            } else {
                                emitter.onError(new Exception(message));
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    public void loadNextMonth() {
        Calendar calendar = Calendar.getInstance();
        // Worked example: with endDate July 31, the calendar becomes August 1 and endDate moves to
        // December 31, so August 1 to December 31 is loaded, five months past the old end.
        calendar.setTimeInMillis(endDate.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // endDate is widened before the request, so it stays widened even if the load fails.
        endDate.setTimeInMillis(calendar.getTimeInMillis());
        endDate.add(Calendar.MONTH, 4);
        endDate.set(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        loadLogsByRange(calendar.getTimeInMillis(), endDate.getTimeInMillis());
    }

    public void loadPreviousMonth() {
        Calendar calendar = Calendar.getInstance();
        // Worked example: with startDate March 1, the calendar becomes the last day of February
        // and startDate moves to October 1 of the year before, so October 1 to the end of February
        // is loaded.
        calendar.setTimeInMillis(startDate.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        startDate.setTimeInMillis(calendar.getTimeInMillis());
        startDate.add(Calendar.MONTH, -4);
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        loadLogsByRange(startDate.getTimeInMillis(), calendar.getTimeInMillis());
    }

    private void loadLogsByRange(final long startTime, final long endTime) {
        // Runs the same pipeline as the initial load, minus the agent info: the shared profileMap
        // gains the new range, and the whole map, older months included, is sent to memberView.
        Observable.just(teamMember == null ? null : teamMember.agentCode)
                .observeOn(AndroidSchedulers.mainThread()).map(new Func1<String, String>() {
            @Override
            public String call(String agentCode) {
                baseView.showDialog(true);
                return agentCode;
            }
        }).observeOn(Schedulers.computation()).flatMap(new Func1<String, Observable<List<WorkLogProfile>>>() {
            @Override
            public Observable<List<WorkLogProfile>> call(String agentCode) {
                return queryWorkLogsByPeriod(agentCode == null, agentCode, startTime, endTime);
            }
        }).flatMap(new Func1<List<WorkLogProfile>, Observable<Map<String, List<WorkLogProfile>>>>() {
            @Override
            public Observable<Map<String, List<WorkLogProfile>>> call(List<WorkLogProfile> workLogProfiles) {
                groupByDate(workLogProfiles, profileMap);
                return Observable.just(profileMap);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Map<String, List<WorkLogProfile>>>() {
            @Override
            public void onCompleted() {
                baseView.showDialog(false);
            }

            @Override
            public void onError(Throwable throwable) {
                baseView.showDialog(false);
                baseView.showMessage(throwable.getMessage());
            }

            @Override
            public void onNext(Map<String, List<WorkLogProfile>> profileMap) {
                showGroupedLogs(profileMap);
            }

            private void showGroupedLogs(Map<String, List<WorkLogProfile>> profileMap) {
                memberView.showGroupedLogs(profileMap);
            }
        });
    }

    @Override
    public void setDate(Calendar date, int offset) {
        // Stored so that a later loadWorkLog can recentre the window on it.
        selectedDate = date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date.getTime());
        // Only the end check uses the offset date; the start check uses date itself. For example,
        // with endDate July 31, date July 28 and offset 7 give August 4, which triggers
        // loadNextMonth.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        if (calendar.after(endDate)) {
            loadNextMonth();
        }
        // The two checks are independent, so one call can widen both ends.
        if (startDate.after(date)) {
            loadPreviousMonth();
        }
    }

    @Override
    public void loadWorkLog() {
        // Recentres the window on the selected date and empties the map, so the view receives a
        // map built from the fresh five-month range.
        resetDateRange(selectedDate);
        profileMap.clear();
        loadLogsByRange(startDate.getTimeInMillis(), endDate.getTimeInMillis());
    }

    @Override
    public void selectTab(int position) {
        // The action bar panel is shown only on the first tab.
        if (position == 0) {
            baseView.setActionBarPanel(true);
        } else {
            baseView.setActionBarPanel(false);
        }
    }

    @Override
    public void submitRecord(final String keyword, final int pageSize, final int pageNumber) {
        // Search pages are grouped into a fresh map rather than profileMap, so the schedule data
        // is left untouched and each page is delivered on its own.
        Observable.just(teamMember == null ? null : teamMember.agentCode)
                .observeOn(AndroidSchedulers.mainThread()).map(new Func1<String, String>() {
            @Override
            public String call(String agentCode) {
                // Runs on the main thread before the search; onCompleted and onError set it back
                // to false.
                listView.setEmptyState(true);
                return agentCode;
            }
        }).observeOn(Schedulers.computation()).flatMap(new Func1<String, Observable<List<WorkLogProfile>>>() {
            @Override
            public Observable<List<WorkLogProfile>> call(String agentCode) {
                return searchWorkLogs(agentCode, keyword, pageSize, pageNumber);
            }
        }).map(new Func1<List<WorkLogProfile>, Map<String, List<WorkLogProfile>>>() {
            @Override
            public Map<String, List<WorkLogProfile>> call(List<WorkLogProfile> workLogProfiles) {
                Map<String, List<WorkLogProfile>> profileMap = new HashMap<String, List<WorkLogProfile>>();
                groupByDate(workLogProfiles, profileMap);
                // A full page means more records may follow
                if(workLogProfiles != null
                        && workLogProfiles.size() >= pageSize) {
                    // With a pageSize of 20, a page of 20 sets refreshing to false and a page of
                    // 12 sets it to true.
                    listView.setRefreshing(false);
                } else {
                    listView.setRefreshing(true);
                }
                return profileMap;
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Map<String, List<WorkLogProfile>>>() {
            @Override
            public void onCompleted() {
                listView.setEmptyState(false);
            }

            @Override
            public void onError(Throwable throwable) {
                listView.setEmptyState(false);
                baseView.showMessage(throwable.getMessage());
            }

            @Override
            public void onNext(Map<String, List<WorkLogProfile>> profileMap) {
                showPage(profileMap);
            }

            private void showPage(Map<String, List<WorkLogProfile>> profileMap) {
                // An empty first page shows the nothing-found state; an empty later page is still
                // passed to showWorkLogs.
                if (profileMap.isEmpty() && pageNumber == 1) {
                    listView.showNothingFound();
                } else {
                    listView.showWorkLogs(profileMap);
                }
            }
        });
    }

    private Observable<List<WorkLogProfile>> searchWorkLogs(final String agentCode, final String keyword, final int pageSize, final int pageNumber) {
        return Observable.create(new Action1<Emitter<List<WorkLogProfile>>>() {
            @Override
            public void call(final Emitter<List<WorkLogProfile>> emitter) {
                // Uses the same callback wrapping as queryWorkLogsByPeriod, with the keyword and
                // paging values passed through.
                workLogService.searchWorkLogs(agentCode == null, agentCode, keyword,
                        pageSize, pageNumber, new ModuleLifecycle.ModuleResultCallback() {
                            @Override
                            public void onResult(int status, String message, Object data, Object attachment) {
                                try {
                                    List<WorkLogProfile> profileList = (List<WorkLogProfile>) data;
                                    if (status == 0 && profileList != null) {
                                        emitter.onNext(profileList);
                                        emitter.onCompleted();
                                    } else {
                                        emitter.onError(new Exception(message));
                                    }
                                } catch (Exception e) {
                                    emitter.onError(e);
                                }
                            }

                            @Override
                            public boolean isCancelled() {
                                return false;
                            }
                        });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public void stop() {
    }

    @Override
    public void bindView(WorkLogContract.WorkLogListView listView) {
        // Registers the list view that submitRecord reports to, and gives it this presenter.
        this.listView = listView;
        listView.setPresenter(this);
    }

    @Override
    public TeamMember getTeamMember() {
        // Null when no member was given to the constructor, which is also when agent info is
        // loaded.
        return teamMember;
    }
}

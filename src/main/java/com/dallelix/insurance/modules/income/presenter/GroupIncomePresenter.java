/*
 * Shows a group's income together with its child groups, using either data passed in by the caller
 * or data it fetches. start decides which: a supplied sub-group list is shown directly as type 1,
 * and otherwise loadGroupIncome fetches on the computation scheduler, using the given group or
 * null code and level when none was given. The response replaces subGroups and month. It then
 * selects either the rear-group list (type 2, top level only) or the sub-group list (type 1),
 * falling back to the no-data view. getGroups hands subGroups out as an ArrayList.
 */
package com.dallelix.insurance.modules.income.presenter;

import rx.schedulers.Schedulers;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.income.IncomeContract;
import com.dallelix.insurance.modules.income.data.IncomeRepository;
import com.dallelix.insurance.modules.income.bean.GroupIncomeDTO;
import com.dallelix.insurance.modules.income.bean.GroupInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;

public class GroupIncomePresenter implements IncomeContract.GroupIncomePresenter {

  private IncomeContract.GroupIncomeView view;
  private IncomeRepository dataControl;
  private GroupInfo group;
  private List<GroupInfo> subGroups;
  /**
   * Month number 1 to 12, or -1 when the caller has none; it is overwritten from each fetched
   * response.
   */
  private int month;
  private String backText;

  private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");

  public GroupIncomePresenter(IncomeContract.GroupIncomeView view, int month, GroupInfo currentGroup,
      List<GroupInfo> subGroups, String backText) {
    this.view = view;
    this.group = currentGroup;
    this.subGroups = subGroups;
    this.month = month;
    this.backText = backText;
    dataControl = (IncomeRepository) HQAppManager.getModuleDataControl("income");
    view.setPresenter(this);
  }

  @Override public void start() {
    // -1 means no month was passed, so setMonth waits for the fetched month.
    if (month!=-1) view.setMonth(month);
    if (group!=null) {
      view.setCurrentGroup(group);
      // A group given without children is shown with the back text and an empty title before its
      // data is fetched.
      if (subGroups == null) {
        view.setBackText(backText);
        view.setTitle("");
      }
    }
    if (subGroups!=null) {
      view.setType(1);
      // Reads group.orgLevel, so a supplied sub-group list expects a non-null group.
      view.setSubGroupLabel(group.orgLevel, subGroups.size());
      view.setSubGroupList(subGroups);
    }
    else
      loadGroupIncome();
  }

  @Override public void stop() {

  }

  @Override public ArrayList<GroupInfo> getGroups() {
    if (subGroups!=null)
      return subGroups instanceof ArrayList?(ArrayList<GroupInfo>) subGroups:
          new ArrayList<>(subGroups);
    return null;
  }

  private void loadGroupIncome() {
    Observable.just(group)
       .observeOn(AndroidSchedulers.mainThread())
       .map(new Func1<GroupInfo, GroupInfo>() {
         @Override public GroupInfo call(GroupInfo groupInfo) {
           view.showDialog(true);
           return groupInfo;
         }
       })
       .observeOn(Schedulers.computation())
       .flatMap(new Func1<GroupInfo, Observable<GroupIncomeDTO>>() {
         @Override public Observable<GroupIncomeDTO> call(GroupInfo group) {
           // Reads the presenter's group field rather than the function argument, and passes null
           // code and level when no group was given.
           return dataControl.getGroupIncome(GroupIncomePresenter.this.group==null?null:GroupIncomePresenter.this.group.orgCode,
               GroupIncomePresenter.this.group!=null?GroupIncomePresenter.this.group.orgLevel:null);
         }
       })
       .subscribeOn(AndroidSchedulers.mainThread())
       .subscribe(new Subscriber<GroupIncomeDTO>() {
         @Override public void onCompleted() {
           view.showDialog(false);
         }

         @Override public void onError(Throwable e) {
           view.showDialog(false);
           view.setShowError();
         }

         @Override public void onNext(GroupIncomeDTO groupIncomeDTO) {
           GroupInfo currentGroup = toGroupInfo(groupIncomeDTO);
           // The response carries no display name, so the name of the group that was passed in is
           // kept.
           if (GroupIncomePresenter.this.group!=null&&currentGroup!=null)
             currentGroup.orgName = GroupIncomePresenter.this.group.orgName;
           // Stored even when the rear list is the one shown, so getGroups returns the sub-groups.
           subGroups = groupIncomeDTO.subGroupList;
           month = parseMonth(groupIncomeDTO.month);
           view.setMonth(month);
           List<GroupInfo> showGroups = null;
           int type = 0;
           // Rear groups are used only at the top level (group null) and only when non-empty.
           // Otherwise a non-empty sub-group list is used; with neither, showGroups stays null and
           // the no-data view is shown.
           if (GroupIncomePresenter.this.group==null&&groupIncomeDTO.rearGroupList!=null&&!groupIncomeDTO.rearGroupList.isEmpty()) {//团队
             showGroups = groupIncomeDTO.rearGroupList;
             view.setBredGroupLabel(currentGroup.orgLevel, showGroups==null?0:showGroups.size());
             type = 2;
           } else if (groupIncomeDTO.subGroupList!=null&&!groupIncomeDTO.subGroupList.isEmpty()) {//下级
             showGroups = groupIncomeDTO.subGroupList;
             view.setSubGroupLabel(currentGroup.orgLevel, showGroups==null?0:showGroups.size());
             type = 1;
           }
           // Only the top level takes its current group from the response; a given group was
           // already set in start.
           if (GroupIncomePresenter.this.group==null)
             view.setCurrentGroup(currentGroup);
           if (showGroups!=null&&!showGroups.isEmpty()) {
             view.setType(type);
             view.setSubGroupList(showGroups);
           }
           else
             view.showNoData();
         }
       });
  }

  /**
   * Copies the level, code and pre-tax figures from the response; returns null for a null
   * response.
   */
  private GroupInfo toGroupInfo(GroupIncomeDTO value) {
    GroupInfo groupInfo = null;
    if (value!=null) {
      groupInfo = new GroupInfo();
      groupInfo.orgLevel = value.currentLevel;
      groupInfo.orgCode = value.currentCode;
      groupInfo.preTaxIncome = value.preTaxIncome;
      groupInfo.preTaxIncomeSum = value.annulPreTaxIncomeSum;
    }
    return groupInfo;
  }

  /**
   * Turns a yyyyMM string into a month number from 1 to 12; a string ending in 03 gives 3. On a
   * ParseException it falls back to the month before the current one.
   */
  private int parseMonth(String date) {
    Calendar calendar = Calendar.getInstance();
    try {
      calendar.setTime(monthFormat.parse(date));
    } catch (ParseException e) {
      e.printStackTrace();
      calendar.add(Calendar.MONTH, -1);
    }
    return calendar.get(Calendar.MONTH)+1;
  }
}

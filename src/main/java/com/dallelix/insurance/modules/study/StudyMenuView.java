/*
 * View contract fed with menu labels, told when there are none, and asked to show or hide a
 * dialog.
 */
package com.dallelix.insurance.modules.study;

import com.dallelix.insurance.BaseView;
import com.dallelix.insurance.modules.study.jsonbean.LableDto;

import java.util.List;

public interface StudyMenuView extends BaseView<StudyPresenter> {
   void setMenuList(List<? extends LableDto> menus);
   void showEmpty();
   void showDialog(boolean isShow);
}

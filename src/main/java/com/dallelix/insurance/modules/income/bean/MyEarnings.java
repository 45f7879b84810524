/*
 * Wraps earnings with a job level; the group view shows only at level 1.
 */
package com.dallelix.insurance.modules.income.bean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class MyEarnings extends DataBaseItem {
	public int	jobLevel	;
	public Earnings myEarning ;

	public boolean isShowGroup(){
		return jobLevel == 1;
	}
}

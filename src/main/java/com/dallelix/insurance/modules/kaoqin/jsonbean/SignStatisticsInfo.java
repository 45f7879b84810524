/*
 * Monthly sign-in counters, with days signed, normal, late, unsigned and the month's workdays,
 * plus a job level flag.
 */
package com.dallelix.insurance.modules.kaoqin.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class SignStatisticsInfo extends DataBaseItem {
	private int signDays;//签到总天数
	private int normalDays;//正常天数
	private int lateDays;//迟到天数
	private int unsignDays;//未签到天数
	private int workDates;//本月应工作日
	/**
	 * This class has no setter for this field, so it is only filled by code outside this class.
	 */
	private String jobLevel;
	
	
	
	public int getSignDays() {
		return signDays;
	}
	public void setSignDays(int signDays) {
		this.signDays = signDays;
	}
	public int getNormalDays() {
		return normalDays;
	}
	public void setNormalDays(int normalDays) {
		this.normalDays = normalDays;
	}
	public int getLateDays() {
		return lateDays;
	}
	public void setLateDays(int lateDays) {
		this.lateDays = lateDays;
	}
	public int getUnsignDays() {
		return unsignDays;
	}
	public void setUnsignDays(int unsignDays) {
		this.unsignDays = unsignDays;
	}
	public int getWorkDates() {
		return workDates;
	}
	public void setWorkDates(int workDates) {
		this.workDates = workDates;
	}

	public boolean getJobLevel() {
		// Reads the raw level string as a flag. Only the exact string "1" gives true, while null,
		// "" or "2" all give false.
		return jobLevel != null && jobLevel.equals("1");
	}
}

/*
 * Pairs an activeNum count with a list of ActiveDetail items; nothing in the class keeps the two
 * in sync.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

import java.util.List;

public class ActiveInfo {
    public int activeNum; // 活动数量
    public List<ActiveDetail> activeDetailList; // 活动详细
}

/*
 * Navigates a three-level tree of area dictionary items: top-level entries, their children and
 * their grandchildren. The singleton's constructor calls initData, which asks HQDataDicManager for
 * the area item list, so HQDataDicManager.init must have run before this class is first touched.
 * Each lookup scans one level by value or by key, then returns the matching item's child list. A
 * missing match at any level yields an empty list.
 */
package com.minofen.appbasemodule.datadictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChinaAreaList {

	public static final ChinaAreaList instance = new ChinaAreaList();

	List<HQDataDicItem> provinceList = new ArrayList<>();

	private ChinaAreaList() {
		initData();
	}

	/**
	 * Replaces the list reference, so calling this again rereads the area asset through
	 * HQDataDicManager.
	 */
	public void initData() {
		this.provinceList = HQDataDicManager.instance.getTypeListItem(HQDataDicManager.DIC_TYPE_AREA);
	}

	public List<HQDataDicItem> getProvinceList() {
		return this.provinceList;
	}
	
	public List<HQDataDicItem> getCitysOfProvince(String provinceValue) {
		for (HQDataDicItem item : this.provinceList) {
			if (item.getValue().equals(provinceValue)) {
				return item.getItemList();
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Same scan as getCitysOfProvince, but it matches on getKey instead of getValue.
	 */
	public List<HQDataDicItem> getCitysOfProvince_key(String k) {
		for (HQDataDicItem item : this.provinceList) {
			if (item.getKey().equals(k)) {
				return item.getItemList();
			}
		}
		return Collections.emptyList();
	}
	
	/**
	 * 获得一个城市的所有区县列表
	 * 
	 * @param provinceValue 省份名称
	 * @param cityValue 城市名称
	 */
	public List<HQDataDicItem> getDistrictsOfCity(String provinceValue, String cityValue) {
		List<HQDataDicItem> citys = getCitysOfProvince(provinceValue);
		// An unknown province returns that same empty list at once, before the city scan.
		if (citys.size() == 0) {
			return citys;
		}
		
		for (HQDataDicItem item : citys) {
			if (item.getValue().equals(cityValue)) {
				return item.getItemList();
			}
		}
		return Collections.emptyList();
	}

	public List<HQDataDicItem> getDistrictsOfCity_key(String kp, String kc) {
		// Key-based twin of getDistrictsOfCity: kp selects the top-level entry and kc selects its
		// child.
		List<HQDataDicItem> citys = getCitysOfProvince_key(kp);
		if (citys.size() == 0) {
			return citys;
		}
		
		for (HQDataDicItem item : citys) {
			if (item.getKey().equals(kc)) {
				return item.getItemList();
			}
		}
		return Collections.emptyList();	
	}
}

/*
 * Top-level shape of a dictionary JSON file: a name, a glType string and the item list. Its
 * getters turn null into "" or an empty list, as HQDataDicItem's do.
 */
package com.minofen.appbasemodule.datadictionary;

import com.minofen.appbasemodule.utils.StringUtils;

import java.util.Collections;
import java.util.List;

public class HQDataDicMain {
	private String name;
	private String glType;
	private List<HQDataDicItem> item;

	public String getName() {
		if (StringUtils.isEmpty(name))
			return "";
		return name;
	}

	public List<HQDataDicItem> getItemList() {
		if (item == null) {
			return Collections.emptyList();
		}
		return item;
	}

	public String getGlType() {
		if (StringUtils.isEmpty(glType))
			return "";
		return glType;
	}
}

/*
 * Holds one dictionary entry read from JSON: type, key, value, an extra value and an optional list
 * of child entries, which form a tree. The string getters turn null or empty fields into "", and a
 * null child list becomes an immutable empty list. Callers can therefore call equals and iterate
 * without null checks.
 */
package com.minofen.appbasemodule.datadictionary;

import com.minofen.appbasemodule.utils.StringUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class HQDataDicItem implements Serializable {
	private String type;
	private String key;
	private String value;
	private String extValue;
	private List<HQDataDicItem> item;
	
	public HQDataDicItem parent;

	public String getType() {
		if (StringUtils.isEmpty(type))
			return "";
		return type;
	}

	public String getKey() {
		if (StringUtils.isEmpty(key))
			return "";
		return key;
	}

	public String getValue() {
		if (StringUtils.isEmpty(value))
			return "";

		return value;
	}

	public String getExtValue() {
		if (StringUtils.isEmpty(extValue))
			return "";
		return extValue;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setExtValue(String extValue) {
		this.extValue = extValue;
	}

	/**
	 * The stored list itself is returned, so changes made by callers show up in this item.
	 */
	public List<HQDataDicItem> getItemList() {
		if (item == null) {
			return Collections.emptyList();
		}
		return item;
	}

	public void setItem(List<HQDataDicItem> item) {
		this.item = item;
	}

	@Override
	public String toString() {
		// Returns the raw field, so it can be null where getValue would give "".
		return value;
	}
}

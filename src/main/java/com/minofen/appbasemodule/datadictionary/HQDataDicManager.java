/*
 * Loads data dictionaries stored as JSON files under the "datadic" assets folder and parses them
 * with the shared Gson instance. init must be called first: it keeps the application context and
 * caches the asset file names, and until then every lookup returns null. getTypeListAsJson maps a
 * type to "<type>.json", checks the name against the cache and reads the whole file. The
 * occupation_level type is built from the occupation dictionary instead of read from a file. The
 * typed getters parse that text into HQDataDicMain or HQDataOccuDicMain, and two static helpers
 * map between keys and values within an item list.
 */
package com.minofen.appbasemodule.datadictionary;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.minofen.appbasemodule.datadictionary.datamodel.HQDataOccuDicMain;
import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HQDataDicManager {

	public static final HQDataDicManager instance = new HQDataDicManager();

	private static final String ASSETS_DIC_NAME = "datadic";

	public static final String DIC_TYPE_GENDER = "gender";

	public static final String DIC_TYPE_BANKCODE = "bankcode";

	public static final String DIC_TYPE_OCCUPATION = "occupation";

	public static final String DIC_TYPE_POSTTYPE = "post_type";

	public static final String DIC_TYPE_PAYMENT = "payment";

	public static final String DIC_TYPE_CARDTYPE = "card_type";

	public static final String DIC_TYPE_DEGREE = "degree";

	public static final String DIC_TYPE_MARRIAGE = "marriage";

	public static final String DIC_TYPE_NATION = "nation";

	public static final String DIC_TYPE_CITIZENSHIP = "citizenship"; // 国籍/地区

	public static final String DIC_TYPE_AREA = "area";

	public static final String DIC_TYPE_BENEFITTYPE = "benefit_type";

	public static final String DIC_TYPE_RELATION = "relation";
	
	public static final String DIC_TYPE_COVER = "cover";
	
	public static final String DIC_TYPE_PRESERVE = "preserve";
	
	public static final String DIC_TYPE_INSURE_STATE = "insure_state";
	
	public static final String DIC_TYPE_COVERAGE_STATE = "coverage_state";

	public static final String DIC_AGENT_JOB_LEVEL = "agent_job_level";

	/**
	 * 渠道
	 */
	public static final String DIC_TYPE_POLICY_CHANNEL = "policy_channel";

	/**
	 * 接触渠道
	 */
	public static final String DIC_TYPE_SALES_CHANNEL = "sales_channel";

	/**
	 * 消息类型
	 */
	public static final String DIC_TYPE_MESSAGE = "message_type";

	/**
	 * 客户来源渠道
	 */
	public static final String DIC_TYPE_CUSTOMER_SOURCE = "customer_channel";

	public static final String DIC_TYPE_WORK_LOG_TYPE = "work_log_type";
	
	public static final String DIC_TYPE_OCCUPATION_LEVEL = "occupation_level";

	private Context mContext;

	private String[] typeNameList;

	private HQDataDicManager() {
	}

	public void init(Context ctx) {
		// Keeping the application context rather than ctx stops this process-wide singleton from
		// holding a shorter-lived context.
		this.mContext = ctx.getApplicationContext();
		Resources res = mContext.getResources();
		AssetManager am = res.getAssets();
		try {
			// If listing fails, typeNameList stays null and getTypeListAsJson returns null for
			// every type.
			this.typeNameList = am.list(ASSETS_DIC_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getTypeListAsJson(String type) {
		if (typeNameList == null || StringUtils.isEmpty(type))
			return null;

		// occupation_level has no file of its own, so it is handled before the file-name check.
		if (DIC_TYPE_OCCUPATION_LEVEL.equals(type)) {
			return filterOccupationLevel();
		}
		
		// For example, type "gender" is looked up as "gender.json" and opened as
		// datadic/gender.json.
		String fn = type + ".json";
		boolean hasname = false;
		for (String name : this.typeNameList) {
			if (name.equals(fn)) {
				hasname = true;
				break;
			}
		}
		if (!hasname)
			return null;

		AssetManager am = mContext.getAssets();
		try {
			InputStream inputStream = am.open(ASSETS_DIC_NAME + File.separator + fn);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			// Bytes are decoded with the platform default charset.
			String json = new String(buffer);
			return json;
		} catch (IOException e) {
			// Read errors are printed and the method falls through to return null.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Keeps only occupation entries that have a non-empty life rating and serializes them back to
	 * JSON. The result is a bare JSON array, not an object with name and item. A missing
	 * occupation dictionary gives "[]".
	 */
	private String filterOccupationLevel() {
		final List<OccupationInfo> originals = getOccupationListItem(DIC_TYPE_OCCUPATION);
		List<OccupationInfo> filtered = new ArrayList<>();
		if (originals != null) {
			for (OccupationInfo i : originals) {
				if (i == null)
					continue;
				if (!TextUtils.isEmpty(i.getLifeRating())) {
					filtered.add(i);
				}
			}
		}
		return GsonUtils.gson.toJson(filtered);
	}

	/**
	 * 根据数据字典类型获取对应的字典标题和字典数据列表
	 */
	public HQDataDicMain getTypeListData(String type) {

		// json is null for an empty or unknown type, or when init has not run.
		String json = getTypeListAsJson(type);
		if (json == null) {
			return null;
		}
		return GsonUtils.gson.fromJson(json, HQDataDicMain.class);
	}

	/**
	 * 根据字典类型获取对应数据列表
	 */
	public List<HQDataDicItem> getTypeListItem(String type) {
		String json = getTypeListAsJson(type);
		if (json == null) {
			return null;
		}
		HQDataDicMain ret = GsonUtils.gson.fromJson(json, HQDataDicMain.class);
		// A JSON file without an item array still gives an empty list here, not null.
		return ret.getItemList();
	}

	/**
	 * 根据字典类型获取对应数据列表
	 */
	public List<OccupationInfo> getOccupationListItem(String type) {
		// Same flow as getTypeListItem, but it binds the JSON to the occupation model classes.
		String json = getTypeListAsJson(type);
		if (json == null) {
			return null;
		}
		HQDataOccuDicMain ret = GsonUtils.gson.fromJson(json, HQDataOccuDicMain.class);
		return ret.getItemList();
	}

	/**
	 * 根据value值获取item的key
	 */
	public static String getDicKeyFromListByValue(List<HQDataDicItem> items, String value) {
		// Null or empty input returns "", the same as no match, so callers cannot tell the two
		// cases apart.
		if (items == null || items.size() == 0 || StringUtils.isEmpty(value))
			return "";
		// Any exception during the scan, such as one raised by a null element, is swallowed and
		// gives "".
		try {
			for (HQDataDicItem i : items) {
				// With duplicate values, the first matching item's key wins.
				if (i.getValue().equals(value))
					return i.getKey();
			}
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * 根据key值获取item的value
	 */
	public static String getDicValueFromListByKey(List<HQDataDicItem> items, String key) {
		// Mirror of getDicKeyFromListByValue: matches on key, returns the first match's value, and
		// gives "" on empty input, no match or exception.
		if (items == null || items.size() == 0 || StringUtils.isEmpty(key))
			return "";
		try {
			for (HQDataDicItem i : items) {
				if (i.getKey().equals(key))
					return i.getValue();
			}
		} catch (Exception e) {

		}
		return "";
	}
}

/*
 * Loads dictionary tables (certificate type, citizenship, marriage, degree, area, occupation,
 * customer channel, agent job level, bank code) from HQDataDicManager into fields once, then
 * answers lookups against them by key, by display value, by area or by occupation code. Callers
 * share the single `instance`, and initData must run before the lookup methods, because get()
 * hands back the fields themselves. Province, city and district lookups go to
 * ChinaAreaList.instance instead of the loaded tables. For most tables a parallel list of display
 * strings is filled alongside the item list.
 */
package com.minofen.appbasemodule.datadictionary;

import android.content.Context;

import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HQDataDictList {
    private static final String CACHE_KEY = "com.minofen.appbasemodule.datadictionary.HQDataDictList";

    private Context mContext;
    /**
     * The shared object whose fields initData fills, so every caller using it reads the same
     * cached lists.
     */
    public static final HQDataDictList instance = new HQDataDictList();

    //字典表数据
    List<HQDataDicItem> certType;
    List<HQDataDicItem> citizenship;
    List<HQDataDicItem> marriage;
    List<HQDataDicItem> degree;
    List<HQDataDicItem> area;
    List<OccupationInfo> occupation;

    List<HQDataDicItem> customer_source;
    List<HQDataDicItem> agent_job_level;
    List<HQDataDicItem> bankinfo;

    public static final String DIC_TYPE_CITY = "province";
    public static final String DIC_TYPE_DISTRICTS = "districts";

    /**
     * Keyed by the manager's type string rather than the field name, so bankinfo sits under
     * "bankcode"; the value may be null if the manager returned null.
     */
    Map<String, Object> attrMap = new HashMap<String, Object>();

    private static HQDataDictList dictMgr;

    ChinaAreaList areaList = ChinaAreaList.instance;

    /**
     * Each string list holds getValue() of its item list in the same order, so index i here
     * matches item i there; area and occupation get no string list.
     */
    public List<String> carttype_list = new ArrayList<String>();
    public List<String> citizenship_list = new ArrayList<String>();
    public List<String> marrige_list = new ArrayList<String>();
    public List<String> degree_list = new ArrayList<String>();
    public List<String> customer_source_list = new ArrayList<String>();
    public List<String> agent_job_level_list = new ArrayList<String>();
    public List<String> bank_list = new ArrayList<String>();

    public void init(Context ctx) {
    }

    /**
     * A table is queried only while its field is null, so repeated calls neither re-query nor
     * append duplicate strings; a table whose load returned null is queried again on the next
     * call.
     */
    public void initData() {
        HQDataDicManager dm = HQDataDicManager.instance;
        if (certType == null) {
            certType = dm.getTypeListItem("card_type");
            attrMap.put("card_type", certType);

            // The guard leaves the string list empty when the manager returns null for this type.
            if (certType != null) {
                for (HQDataDicItem item : certType) {
                    carttype_list.add(item.getValue());
                }
            }
        }
        if (citizenship == null) {
            citizenship = dm.getTypeListItem("citizenship");
            attrMap.put("citizenship", citizenship);

            if (citizenship != null) {
                for (HQDataDicItem item : citizenship) {
                    citizenship_list.add(item.getValue());
                }
            }
        }
        if (marriage == null) {
            marriage = dm.getTypeListItem("marriage");
            attrMap.put("marriage", marriage);

            if (marriage != null) {
                for (HQDataDicItem item : marriage) {
                    marrige_list.add(item.getValue());
                }
            }
        }
        if (degree == null) {
            degree = dm.getTypeListItem("degree");
            attrMap.put("degree", degree);

            if (degree != null) {
                for (HQDataDicItem item : degree) {
                    degree_list.add(item.getValue());
                }
            }
        }
        if (area == null) {
            area = dm.getTypeListItem("area");
            attrMap.put("area", area);
        }

        if (occupation == null) {
            // Occupation comes from a separate manager call as OccupationInfo rather than
            // HQDataDicItem, so get() cannot return it and findOccupationData searches it instead.
            occupation = dm.getOccupationListItem("occupation");
            attrMap.put("occupation", occupation);
        }

        if (customer_source == null) {
            // Loaded under "customer_channel", the same string get() and attrMap use for this
            // table.
            customer_source = dm.getTypeListItem("customer_channel");
            attrMap.put("customer_channel", customer_source);
            if (customer_source != null) {
                for (HQDataDicItem item : customer_source) {
                    customer_source_list.add(item.getValue());
                }
            }
        }

        if (agent_job_level == null) {
            agent_job_level = dm.getTypeListItem("agent_job_level");
            attrMap.put("agent_job_level", agent_job_level);
            if (agent_job_level != null) {
                for (HQDataDicItem item : agent_job_level) {
                    agent_job_level_list.add(item.getValue());
                }
            }
        }

        if (bankinfo == null) {
            bankinfo = dm.getTypeListItem("bankcode");
            attrMap.put("bankcode", bankinfo);
            if (bankinfo != null) {
                for (HQDataDicItem item : bankinfo) {
                    bank_list.add(item.getValue());
                }
            }
        }
    }


    /**
     * A null or empty key returns a fresh empty item rather than null. For "province" the key is
     * taken as a province key and its cities are searched; any other type searches get(type). The
     * first item whose key equals the argument wins, and no match also yields an empty item.
     */
    public HQDataDicItem findData(String key, String type) {
        if (key == null || ("").equals(key)) {
            return new HQDataDicItem();
        }
        List<HQDataDicItem> list;
        if (type.equals(DIC_TYPE_CITY)) {
            list = getArea(key, null);
        } else {
            list = get(type);
        }
        HQDataDicItem item = new HQDataDicItem();
        for (HQDataDicItem dicItem : list) {
            if (dicItem.getKey().equals(key)) {
                item = dicItem;
                break;
            }
        }
        return item;
    }


    /**
     * Matches on the display value, not on the key: it returns the first item whose getValue()
     * equals value. A null or empty value returns null, but a miss returns a new empty item, so
     * callers must handle both. An unknown type gives an empty list and therefore an empty item.
     */
    public HQDataDicItem getKey(String value, String type) {
        if (value == null || ("").equals(value)) {
            return null;
        }
        List<HQDataDicItem> list = get(type);
        HQDataDicItem item = new HQDataDicItem();
        for (HQDataDicItem dicItem : list) {
            if (dicItem.getValue().equals(value)) {
                item = dicItem;
                break;
            }
        }
        return item;
    }

    /**
     * An unrecognised type returns a new empty list. A recognised one returns the cached field
     * itself (the same list object, null until initData loads it), so changes made by a caller
     * reach every other reader.
     */
    public List<HQDataDicItem> get(String type) {
        List<HQDataDicItem> list = new ArrayList<HQDataDicItem>();
        if (type.equals("card_type")) {
            list = certType;
        } else if (type.equals("citizenship")) {
            list = citizenship;
        } else if (type.equals("marriage")) {
            list = marriage;
        } else if (type.equals("degree")) {
            list = degree;
        } else if (type.equals("area")) {
            list = area;
        } else if (type.equals("province")) {
            list = areaList.getCitysOfProvince_key(type);
        } else if (type.equals("customer_channel")) {
            list = customer_source;
        } else if (type.equals("agent_job_level")) {
            list = agent_job_level;
        } else if (type.equals("bankcode")) {
            list = bankinfo;
        }
        return list;
    }

    /**
     * key is a province key. With type null the province's cities are returned; otherwise type
     * names the city and that city's districts are returned.
     */
    public List<HQDataDicItem> getArea(String key, String type) {
        List<HQDataDicItem> list;
        if (type == null) {
            list = areaList.getCitysOfProvince_key(key);
        } else {
            list = areaList.getDistrictsOfCity_key(key, type);
        }
        return list;
    }

    /**
     * Same branching as getArea, but it calls ChinaAreaList's methods without the _key suffix;
     * getAreaData uses it to match by name.
     */
    public List<HQDataDicItem> getAreaValue(String key, String type) {
        List<HQDataDicItem> list;
        if (type == null) {
            list = areaList.getCitysOfProvince(key);
        } else {
            list = areaList.getDistrictsOfCity(key, type);
        }
        return list;
    }

    /**
     * Both district and province are required, otherwise null. With an empty city the district key
     * is looked for among the province's cities; otherwise it is looked for among that city's
     * districts. A miss gives an empty item.
     */
    public HQDataDicItem findAreaData(String province, String city, String district) {
        if (district == null || ("").equals(district)) {
            return null;
        }
        if (province == null || ("").equals(province)) {
            return null;
        }

        List<HQDataDicItem> list;
        if (city == null || ("").equals(city)) {
            list = getArea(province, null);
        } else {
            list = getArea(province, city);
        }
        HQDataDicItem item = new HQDataDicItem();
        for (HQDataDicItem dicItem : list) {
            if (dicItem.getKey().equals(district)) {
                item = dicItem;
                break;
            }
        }
        return item;
    }

    /**
     * Matches by containment: the first item whose value occurs inside district is chosen, so a
     * longer district string still finds a shorter value. An earlier, shorter value contained in
     * it wins over a later exact one. A missing district or province falls back to the "area"
     * table, and with district null the loop can never match, so an empty item comes back.
     */
    public HQDataDicItem getAreaData(String province, String city, String district) {
        List<HQDataDicItem> list;
        if (district == null || ("").equals(district)) {
            list = get("area");
        } else if (province == null || ("").equals(province)) {
            list = get("area");
        } else if (city == null || ("").equals(city)) {
            list = getAreaValue(province, null);
        } else {
            list = getAreaValue(province, city);
        }
        HQDataDicItem item = new HQDataDicItem();
        for (HQDataDicItem dicItem : list) {
            if (district != null && district.contains(dicItem.getValue())) {
                item = dicItem;
                break;
            }
        }
        return item;
    }

    /**
     * A null or empty code returns null. Otherwise it does a linear search by code and returns a
     * new empty OccupationInfo when nothing matches.
     */
    public OccupationInfo findOccupationData(String code) {
        if (code == null || ("").equals(code)) {
            return null;
        }
        OccupationInfo item = new OccupationInfo();
        for (OccupationInfo dicItem : occupation) {
            if (dicItem.getCode().equals(code)) {
                item = dicItem;
                break;
            }
        }
        return item;
    }

    /**
     * findData never returns null, so the result is the matched item's value or whatever an empty
     * item reports.
     */
    public String getValue(String key, String type) {
        String result = "";
        HQDataDicItem item = findData(key, type);
        if (item != null) {
            result = item.getValue();
        }
        return result;
    }

}

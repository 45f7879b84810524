/*
 * Converts a form-side customer record into the transfer object sent onward, flattening lists to
 * comma-joined text and dates to yyyy-MM-dd strings. It also fills description fields by looking
 * up the occupation code and the province, city and district codes in the shared data dictionary.
 */
package com.dallelix.insurance.util;

import android.text.TextUtils;

import com.dallelix.insurance.modules.customercenter.jsonbean.AreaDTO;
import com.dallelix.insurance.modules.customercenter.jsonbean.AreaInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerDTO;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.datadictionary.HQDataDicManager;
import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;

import java.util.List;

public class CustomerInfoMapper {

    /**
     * customerInfo must be non-null. Every field is copied directly except the dates, the lists
     * and occupationDesc.
     */
    public static CustomerDTO toCustomerDTO(CustomerInfo customerInfo) {
        CustomerDTO customerDTO = new CustomerDTO();
        customerDTO.custId = customerInfo.id;
        customerDTO.name = customerInfo.name;
        customerDTO.genderCode = customerInfo.genderCode;
        customerDTO.pinyin = customerInfo.pinyin;
        customerDTO.certType = customerInfo.certType;
        // A value of 0 means unset, so the DTO date stays empty instead of holding the epoch.
        if (customerInfo.certValidity != 0) {
            customerDTO.certValidity = DateTimeUtils.formatDate(customerInfo.certValidity);
        }
        customerDTO.certType = customerInfo.certType;
        customerDTO.certNo = customerInfo.certNo;
        customerDTO.citizenship = customerInfo.citizenship;
        customerDTO.addr = toAreaDTO(customerInfo.addr);
        customerDTO.zipcode = customerInfo.zipcode;

        customerDTO.marrige = customerInfo.marrige;
        customerDTO.degree = customerInfo.degree;
        customerDTO.companyName = customerInfo.companyName;
        // The family zip code is filled from the same zipcode as the main one.
        customerDTO.faimlyZipCode = customerInfo.zipcode;
        customerDTO.email = customerInfo.email;
        customerDTO.telphone = customerInfo.telphone;

        customerDTO.salary = customerInfo.salary;
        customerDTO.businessPhone = customerInfo.businessPhone;
        customerDTO.housingSituation = joinWithComma(customerInfo.housingSituation);
        customerDTO.vehicle = joinWithComma(customerInfo.vehicle);
        customerDTO.hobbies = joinWithComma(customerInfo.hobbies);

        customerDTO.creator = customerInfo.creator;
        customerDTO.modifier = customerInfo.modifier;
        customerDTO.isDeleted = customerInfo.isDeleted;
        if (customerInfo.birthday != 0) {
            customerDTO.birthday = DateTimeUtils.formatDate(customerInfo.birthday);
        }
        customerDTO.occupation = customerInfo.occupation;
        customerDTO.mobile = customerInfo.mobile;
        // Takes the name of the first occupation entry whose code equals the customer's; with no
        // match, occupationDesc is left unset.
        List<OccupationInfo> dataDicItems = HQDataDicManager.instance.getOccupationListItem("occupation");
        if (dataDicItems != null && !TextUtils.isEmpty(customerInfo.occupation)) {
            for (OccupationInfo info : dataDicItems) {
                if (info.getCode().equals(customerInfo.occupation)) {
                    customerDTO.occupationDesc = info.getName();
                    break;
                }
            }
        }
        return customerDTO;
    }

    /**
     * A null list gives null and an empty list gives "", while ["a","b"] gives "a,b".
     */
    public static String joinWithComma(List<String> values) {
        StringBuilder sb = new StringBuilder();
        if (values == null) {
            return null;
        }
        int length = values.size();
        for(int i = 0; i < length; i++) {
            sb.append(values.get(i));
            if(i != length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Walks the area tree one level at a time, searching each level among the children of the
     * previous match. When a level has no match, the search stops, so a missing city leaves
     * cityDesc and districtDesc unset.
     */
    public static AreaDTO toAreaDTO(AreaInfo areaInfo){
        if (areaInfo == null) return null;
        AreaDTO areaDTO = new AreaDTO();
        areaDTO.province = areaInfo.province;
        areaDTO.city = areaInfo.city;
        areaDTO.district = areaInfo.district;
        areaDTO.detail = areaInfo.detail;
        List<HQDataDicItem> his = HQDataDicManager.instance.getTypeListData("area").getItemList();
        HQDataDicItem targetItem = findItemByKey(areaInfo.province, his);
        if(targetItem != null) {
            areaDTO.provinceDesc = targetItem.getValue();
            his = targetItem.getItemList();
            targetItem = findItemByKey(areaInfo.city, his);
        }
        if(targetItem != null) {
            areaDTO.cityDesc = targetItem.getValue();
            his = targetItem.getItemList();
            targetItem = findItemByKey(areaInfo.district, his);
        }
        if(targetItem != null) {
            areaDTO.districtDesc = targetItem.getValue();
        }
        return areaDTO;
    }

    private static HQDataDicItem findItemByKey(String key, List<HQDataDicItem> items) {
        // A null list or empty key makes the loop run zero times, so the result is null.
        int size = items == null || TextUtils.isEmpty(key)  ? 0 : items.size();
        for(int i = 0; i < size; i++) {
            HQDataDicItem item = items.get(i);
            if(item.getKey().equals(key)) return item;
        }
        return null;
    }


}

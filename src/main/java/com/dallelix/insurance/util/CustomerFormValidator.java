/*
 * Checks customer-form input field by field and as a whole record, and reports failures as Chinese
 * messages and toasts. validateField holds the per-field rules; checkField wraps it to recolour an
 * EditText and toast the message, and validateCustomer runs an ordered chain that stops at the
 * first failure. The methods share the errorMessage field, which showError and checkField read
 * after a check has set it. Certificate checks read a map handed in through bindInput and updated
 * by updateFormValue, so bindInput with CERT_FIELD must run before either of them.
 */
package com.dallelix.insurance.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.customercenter.jsonbean.AreaInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.minofen.appbasemodule.datadictionary.HQDataDictList;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomerFormValidator {

    private HQDataDictList dataDict;
    private Context context;
    /**
     * Last message written by validateField, validateCitizenship, validateCertAge or
     * validateCustomer; empty means the latest check passed.
     */
    String errorMessage = "";
    /**
     * Form values under "certtype", "birth" (a Date) and "gender"; stays null until bindInput is
     * called with CERT_FIELD.
     */
    Map<String, Object> formData;
    AreaInfo area;
    public static int NAME_FIELD = 0;
    public static int MOBILE_FIELD = 1;
    public static int WORK_PHONE_FIELD = 2;
    public static int HOME_PHONE_FIELD = 3;
    public static int CERT_FIELD = 4;
    public static int POSTCODE_FIELD = 5;
    public static int EMAIL_FIELD = 6;
    public static int COMPANY_FIELD = 7;
    public static int ADDRESS_FIELD = 8;

    /**
     * Value types for updateFormValue; they reuse 0 to 2, so GENDER_FIELD equals NAME_FIELD, and
     * only the receiving method tells them apart.
     */
    public static int GENDER_FIELD = 0;
    public static int BIRTH_FIELD = 1;
    public static int CERT_TYPE_FIELD = 2;
    public CustomerFormValidator(Context ctx, HQDataDictList dataDict) {
        this.context = ctx;
        this.dataDict = dataDict;
    }

    /**
     * Keeps refToData as formData only for CERT_FIELD; for every type, the field's text is trimmed
     * when focus leaves it.
     */
    public void bindInput(final EditText field, int type, Object refToData) {
        if(type == CERT_FIELD) {
            formData = (Map)refToData;
        }
        field.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void  onFocusChange(View v, boolean hasFocus) {
                String data = field.getText().toString().trim();
                if(!hasFocus){
                    field.setText(data);
                }
            }
        });

    }

    /**
     * Clears errorMessage, applies the single rule for type and returns the message, empty on
     * success; null or empty values pass, but the address rule runs before that check, so callers
     * pass it a non-null value.
     */
    public String validateField(String value, int type) {
        errorMessage = "";
        if(type == ADDRESS_FIELD) {
            // An empty address passes; otherwise the length must be 5 to 25, so 4 or 26 characters
            // fail.
            if(!"".equals(value) && (value.length() > 25 || value.length() < 5)) {
                errorMessage = "地址过长或者过短";
                return errorMessage;
            }
            return errorMessage;
        }
        if(value == null || "".equals(value)) return errorMessage;
        if(type == NAME_FIELD){
            Pattern digitsPattern=Pattern.compile("[0-9]*"); //数字
            Pattern lowerCasePattern = Pattern.compile(".*?[a-z]+.*?"); // 英文小写
            Matcher isNum = digitsPattern.matcher(value);   //用于判断客户姓名是否全是数字
            Matcher isLowerCase = lowerCasePattern.matcher(value);
            // An all-digit name or one with any lowercase a–z letter gets the allowed-characters
            // message; checkField upper-cases first, so from there only all-digit names hit it.
            // Other names need at least 2 characters.
            if(!(isNum.matches() || isLowerCase.matches())){
                if(value.length() < 2) {
                    errorMessage = "名字过短";
                }
            } else {
                errorMessage = "只能为中文/大写英文字母/半角中文点号";
            }
        } else if(type == MOBILE_FIELD) {
            if(!TextUtil.isValidPhoneOrMobile(value, true)){
                errorMessage = "手机号码输入有误";
            }
        } else if(type == WORK_PHONE_FIELD) {
            // A value starting with 0 must contain '-', so 01012345678 fails before TextUtil's
            // general check runs with its second argument false.
            if(value.substring(0,1).equals("0")
                    && !value.contains("-")){
                errorMessage = "工作电话座机必须包括字符“-”";
            } else {
                if(!TextUtil.isValidPhoneOrMobile(value, false)){
                    errorMessage = "工作电话输入有误";
                }
            }
        } else if(type == HOME_PHONE_FIELD) {
            if(value.substring(0,1).equals("0")
                    && !value.contains("-")){
                errorMessage = "家庭电话座机必须包括字符“-”";
            } else {
                if(!TextUtil.isValidPhoneOrMobile(value, false)){
                    errorMessage = "家庭电话输入有误";
                }
            }
        } else if(type == CERT_FIELD) {
            // Needs a non-null "certtype" in formData; an empty type returns a prompt to choose
            // one.
            String certType = (String)formData.get("certtype");
            if(certType.equals("")) {
                errorMessage = "请选择证件类型";
                return errorMessage;
            }

            Date birthday = null;
            String gender = null;
            if(formData.get("birth") != null && !formData.get("birth").equals("")) {
                birthday = (Date)formData.get("birth");
            }
            if(formData.get("gender") != null && !formData.get("gender").equals("")) {
                gender = (String)formData.get("gender");
            }
            // Types "0" and "4" go to IdCardValidator with their document label, and any other
            // type goes to validateCertNo.
            if(certType.equals("0")) {//身份证
                errorMessage = IdCardValidator.validate(value, birthday, gender, "身份证");
            } else if(certType.equals("4")) {//户口本
                errorMessage = IdCardValidator.validate(value, birthday, gender, "户口本");
            } else {
                //通用证件号码验证
                errorMessage = validateCertNo(certType, value);
            }

        } else if(type == POSTCODE_FIELD) {
            if(value.length() != 6) {
                errorMessage = "邮政编码仅限录入6位数字";
            }
        } else if(type == EMAIL_FIELD) {
            if(!value.matches(TextUtil.EMAIL_REGEX)) {
                errorMessage = "电子邮箱录入不正确";
            }
        } else if(type == COMPANY_FIELD) {
            if(value.length() < 2) {
                errorMessage = "公司名太短";
            }
        }
        return errorMessage;
    }

    /**
     * Returns "" at once for an empty type or id; otherwise it looks up the citizenship text and
     * applies four rules, with later ones overwriting earlier ones. China (中国) rejects types "1",
     * "B" and "E"; Hong Kong or Macao needs "B"; Taiwan needs "E"; anything else needs "1". For
     * example, "B" with 中国 gets only the first message. It does not clear errorMessage, and in
     * validateCustomer the preceding validateField call has left it empty.
     */
    public String validateCitizenship(String certType, String id) {
        if("".equals(certType) || "".equals(id)) {
            return "";
        }
        String citizenship = dataDict.getValue(id, "citizenship");
        if((certType.equals("1") || certType.equals("B") || certType.equals("E"))
                && citizenship.equals("中国")) {
            errorMessage = "中国国籍客户不得用护照、回乡证、台胞证投保";
        }
        if(!certType.equals("B") && (citizenship.contains("香港") || citizenship.contains("澳门"))) {
            errorMessage = "香港或澳门客户只能使用回乡证投保";
        }
        if(!certType.equals("E") && citizenship.contains("台湾")) {
            errorMessage = "台湾客户只能使用台胞证，请重新选择证件类型";
        }
        if(!certType.equals("1") && !citizenship.contains("澳门") && !citizenship.contains("香港") && !citizenship.contains("台湾") && !citizenship.equals("中国")) {
            errorMessage = "非中国及港澳台客户只能使用护照投保";
        }
        return errorMessage;
    }

    /**
     * A birthday of 0 counts as unset. Type "7" fails from age 2 and "4" from age 18, so a
     * 17-year-old with "4" passes. A future birthday makes getAge throw.
     */
    public String validateCertAge(String certType, long birthday) {
        if(certType == null || "".equals(certType) || birthday == 0) return "";
        int age = getAge(new Date(birthday));
        if(age >= 2 && certType.equals("7")) {
            errorMessage = "客户年龄大于等于2周岁时，证件类型不能选择出生证";
        } else if(age >= 18 && certType.equals("4")) {
            errorMessage = "客户年龄大于等于18周岁，证件类型不能选择户口本或出生证";
        }
        return errorMessage;
    }

    //计算时间差
    public static int getAge(Date birthDay) {
        Calendar bornCal = Calendar.getInstance();
        Calendar currCal = Calendar.getInstance();

        int age = 0;
        if (birthDay != null) {
            Date now = new Date();
            currCal.setTime(now);
            bornCal.setTime(birthDay);
            if (bornCal.after(currCal)) {
                throw new IllegalArgumentException("Can't be born in the future");
            }
            // The year difference drops by one while this year's birthday is still ahead: birth
            // month 6 day 15 against current month 6 day 14 turns 24 into 23. A null birthday
            // gives 0.
            age = currCal.get(Calendar.YEAR) - bornCal.get(Calendar.YEAR);
            if (currCal.get(Calendar.MONTH) < bornCal.get(Calendar.MONTH)
                    || (currCal.get(Calendar.MONTH) == bornCal.get(Calendar.MONTH)
                    && currCal.get(Calendar.DAY_OF_MONTH) < bornCal.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
        }
        return age;
    }


    public void setArea(AreaInfo area) {
        this.area = area;
    }

    /**
     * Upper-cases the text before validating, marks pass or fail by colour, and toasts
     * errorMessage, which validateField has just set to the returned message.
     */
    public boolean checkField(EditText field, int type) {
        String value = field.getText().toString().toUpperCase();
        String msg = validateField(value, type);
        if("".equals(msg)) {
            field.setTextColor(context.getResources().getColor(R.color.colorBlock));
            return true;
        } else {
            TextUtil.showToast(context, errorMessage);
            field.setTextColor(context.getResources().getColor(R.color.red));
            return false;
        }

    }

    /**
     * Overwrites only keys already in formData, so a missing key is never added: a Date goes to
     * "birth" with BIRTH_FIELD, and a String goes to "gender" with GENDER_FIELD or "certtype" with
     * CERT_TYPE_FIELD.
     */
    public void updateFormValue(Object value, int type) {
        if(value == null) return;
        if(value instanceof Date) {
            for(Map.Entry<String, Object> entry : formData.entrySet()) {
                if(entry.getKey().equals("birth")
                        && type == BIRTH_FIELD) {
                    formData.put(entry.getKey(), value);
                }
            }
        }
        else if(value instanceof String) {
            for(Map.Entry<String, Object> entry : formData.entrySet()) {
                if(entry.getKey().equals("gender")
                        && type == GENDER_FIELD) {
                    formData.put(entry.getKey(), value);
                } else if(entry.getKey().equals("certtype")
                        && type == CERT_TYPE_FIELD) {
                    formData.put(entry.getKey(), value);
                }
            }
        }
    }

    /**
     * Null input returns false with no toast. Otherwise the first failing rule's message is
     * toasted through showError. Address needs province and detail together or neither, and a type
     * with no certificate number is caught only after the certificate, citizenship and age checks
     * pass.
     */
    public boolean validateCustomer(CustomerInfo customerInfo) {
        if(customerInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(customerInfo.getName())) {
            errorMessage = "请录入客户姓名";
        } else if (TextUtils.isEmpty(customerInfo.getMobile())) {
            errorMessage = "请录入客户手机号";
        } else if(!TextUtils.isEmpty(customerInfo.addr.detail) && TextUtils.isEmpty(customerInfo.addr.province)) {
            errorMessage = "请完善地址信息";
        } else if(TextUtils.isEmpty(customerInfo.addr.detail) && !TextUtils.isEmpty(customerInfo.addr.province)) {
            errorMessage = "请完善地址信息";
        } else if(!TextUtils.isEmpty(customerInfo.getAddr().province) && !TextUtils.isEmpty(customerInfo.getAddr().detail)
                && !TextUtils.isEmpty(validateField(customerInfo.getAddr().detail, ADDRESS_FIELD))) {
            return showError();
        } else if(!TextUtils.isEmpty(validateField(customerInfo.getCertNo(), CERT_FIELD)) ) {
            return  showError();
        } else if(!TextUtils.isEmpty(validateCitizenship(customerInfo.getCertType(), customerInfo.getCitizenship()))) {
            return showError();
        }  else if (!TextUtils.isEmpty(validateCertAge(customerInfo.getCertType(), customerInfo.getBirthday()))) {
            return showError();
        }else if (TextUtils.isEmpty(customerInfo.getCertNo()) && !TextUtils.isEmpty(customerInfo.getCertType())) {
            errorMessage = "请录入证件号";
        } else if(!validateOtherItems(customerInfo.getHousingSituation())) {
            errorMessage = "请录入其它住宅状况情况";
        } else if(!validateOtherItems(customerInfo.getVehicle())) {
            errorMessage = "请录入其它交通工具情况";
        } else if(!validateOtherItems(customerInfo.getHobbies())) {
            errorMessage = "请录入其它兴趣爱好情况";
        } else {
            errorMessage = "";
        }
        if(TextUtils.isEmpty(errorMessage)) {
            return true;
        } else {
            return showError();
        }
    }

    public boolean showError() {
        TextUtil.showToast(context, errorMessage);
        return false;
    }

    /**
     * Fails when an item contains 其他 ("other") and is under 3 characters, so a bare 其他 fails while
     * a longer entry passes; null or empty lists pass.
     */
    public boolean validateOtherItems(List<String> items) {
        if(items != null && items.size() > 0) {
            for(String item : items) {
                if(item.contains("其他")
                        && item.length() < 3) {
                    return false;
                    //filter the otherXXXitem
                }
            }
        }
        return true;
    }

    /**
     * Returns the first failing message or "": "1" needs length 7 to 20; "A" and "2" need length
     * 10 to 18 and no character that removeSpecialChars would strip; "B" needs a letter plus 8
     * digits; "E" needs at least 10 characters; "7" needs a letter plus 9 digits. Other types
     * pass.
     */
    public String validateCertNo(String certType, String docNo) {
        //护照
        if(certType.equals("1")) {
            if(docNo.length() < 7 || docNo.length() > 20) {
                return "护照号码只能录入7至20位数字、字母字符";
            }
            //“士兵证”“军人证” <=18
        } else if(certType.equals("A") &&
                (docNo.length() < 10 || docNo.length() > 18 || !removeSpecialChars(docNo).equals(docNo)) ) {
            return "士兵证为10至18位数字、字母、汉字字符";
        } else if(certType.equals("2") &&
                (docNo.length() < 10 || docNo.length() > 18 || !removeSpecialChars(docNo).equals(docNo)) ) {
            return  "军人证为10至18位数字、字母、汉字字符";
        } else if(certType.equals("B")) { //回乡证
            Pattern patternNum=Pattern.compile("(([a-zA-Z]\\d{8}$))");
            Matcher isNum = patternNum.matcher(docNo);
            if(!isNum.matches()) {
                return "回乡证首位为字母，后续8位为数字";
            }
            //台胞证
        } else if(certType.equals("E")) {
            if(docNo.length() < 10) {
                return "台胞证最少录入10位字符";
            }
            //“出生证”
        } else if(certType.equals("7")) {
            Pattern patternNum2=Pattern.compile("(([a-zA-Z]\\d{9}$))");
            Matcher isNum2 = patternNum2.matcher(docNo);
            if(!isNum2.matches()) {
                return "出生证首位为字母，后续9位为数字";
            }
        }
        return "";
    }

    /**
     * Strips everything outside ASCII letters, digits and U+4E00–U+9FA5, then trims, so "AB-123"
     * becomes "AB123" and fails validateCertNo's equality test.
     */
    public static String removeSpecialChars(String keyword) {
        String input = keyword;
        Pattern p = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]");
        Matcher m = p.matcher(input);
        String after = m.replaceAll("");
        String temp = after.trim();
        return temp;
    }



}

package com.dallelix.insurance.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Checks mainland resident ID numbers (18 digits with check digit, or the old 15-digit form) and
 * reads the birthday and gender they encode. validate returns "" when the number passes, else the
 * message to show.
 */
public class IdCardValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * @param idNo     the number
     * @param birthday when non-null, must be the date the number encodes
     * @param gender   "M" or "F"; when non-null, must match the number's gender digit
     * @param typeName the document name used in the messages (身份证, 户口本)
     */
    public static String validate(String idNo, Date birthday, String gender, String typeName) {
        if (TextUtils.isEmpty(idNo)) {
            return "请录入" + typeName + "号码";
        }
        String no = idNo.trim().toUpperCase(Locale.US);
        Date encoded = parseDate(no);
        if (encoded == null || !checkDigitMatches(no)) {
            return typeName + "号码格式不正确";
        }
        if (encoded.after(new Date())) {
            return typeName + "号码格式不正确";
        }
        if (birthday != null && !sameDay(encoded, birthday)) {
            return typeName + "号码与出生日期不符";
        }
        if (!TextUtils.isEmpty(gender) && !gender.equalsIgnoreCase(genderCode(no))) {
            return typeName + "号码与性别不符";
        }
        return "";
    }

    /**
     * "男" or "女" from the gender digit, or "" when the number is not a valid ID number.
     */
    public static String parseGender(String idNo) {
        if (TextUtils.isEmpty(idNo)) {
            return "";
        }
        String no = idNo.trim().toUpperCase(Locale.US);
        if (parseDate(no) == null) {
            return "";
        }
        return "M".equals(genderCode(no)) ? "男" : "女";
    }

    /**
     * The encoded birthday as "yyyy年MM月dd日", or "" when the number is not a valid ID number.
     */
    public static String parseBirthday(String idNo) {
        if (TextUtils.isEmpty(idNo)) {
            return "";
        }
        Date date = parseDate(idNo.trim().toUpperCase(Locale.US));
        return date == null ? "" : new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
    }

    /**
     * The birthday digits as a date, or null when the number has the wrong form or the date does
     * not exist.
     */
    private static Date parseDate(String no) {
        String digits;
        if (no.matches("\\d{17}[\\dX]")) {
            digits = no.substring(6, 14);
        } else if (no.matches("\\d{15}")) {
            digits = "19" + no.substring(6, 12);
        } else {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(digits);
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean checkDigitMatches(String no) {
        if (no.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (no.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == no.charAt(17);
    }

    /**
     * "M" for an odd gender digit (17th of 18, 15th of 15), "F" for an even one.
     */
    private static String genderCode(String no) {
        char digit = no.length() == 18 ? no.charAt(16) : no.charAt(14);
        return (digit - '0') % 2 == 1 ? "M" : "F";
    }

    private static boolean sameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}

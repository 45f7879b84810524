/*
 * Static helpers that validate user input (passwords, mobile and landline numbers) and format
 * amounts, card numbers, labels and highlighted text. checkPasswordRule builds on
 * isValidNumericPassword and reads its messages through ResourceHelper.
 */
package com.dallelix.insurance.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.dallelix.insurance.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
	public static String EMAIL_REGEX = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

	public static boolean isValidNumericPassword(String password) {
		try {
			// Only non-empty input is matched against 6 to 12 digits. Empty input, or an
			// exception, falls through to true.
			if (!TextUtils.isEmpty(password)) {
				String regex = "^\\d{6,12}$";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(password);
				return matcher.matches();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public static String formatMoney(String money) {
		if (money == null || "".equals(money)) {
			return "";
		}
		// Non-numeric input throws NumberFormatException. Positive values get grouping and two
		// decimals, so "1234567.5" becomes "1,234,567.50"; zero and negatives give "0.00".
		Double dou = Double.parseDouble(money);
		NumberFormat nf = new DecimalFormat("#,##0.00");
		if (dou > 0) {
			return nf.format(dou);
		}
		return "0.00";
	}

	public static String formatInteger(String money) {
		if (money == null || "".equals(money)) {
			return "";
		}
		Double dou = Double.parseDouble(money);
		// No decimals are kept, and DecimalFormat rounds half-even by default. So "1234.5" gives
		// "1,234" and "1234567" gives "1,234,567".
		NumberFormat nf = new DecimalFormat("#,###");
		return nf.format(dou);
	}

	/**
	 * Runs the checks in order and returns the message of the first rule that fails, or "" when
	 * all pass. A run of six ascending consecutive digits such as "123456" fails. "112233" has no
	 * such run but only three distinct digits, so it fails the four-distinct rule, and an empty
	 * string fails that rule too.
	 */
	public static String checkPasswordRule(String password) {
		if (!isValidNumericPassword(password)) {
			return ResourceHelper.getStringById(R.string.PwdLengthRule);
		}
		Set<Integer> nums = new HashSet<>();
		List<Integer> sequence = new ArrayList<>();
		for (int i = 0; i < password.length(); i++) {
			int num = Integer.parseInt("" + password.charAt(i));
			nums.add(num);
			if (sequence.size() == 0 || sequence.get(sequence.size() - 1) + 1 == num) {
				sequence.add(num);
				if (sequence.size() >= 6) {
					return ResourceHelper.getStringById(R.string.PwdRule);
				}
			} else {
				sequence.clear();
				sequence.add(num);
			}
		}
		if (nums.size() < 4) {
			return ResourceHelper.getStringById(R.string.PwdNumRule);
		}
		return "";
	}

	public static boolean hasLength(String mobileNum, int length) {
		if (mobileNum.isEmpty())
			return false;
		return mobileNum.length() == length;
	}

	/**
	 * validate 11 digit mobile number leading with 1
	 */
	public static boolean isValidMobile(String mobile) {
		if (hasLength(mobile, 11) && matchesMobilePattern(mobile))
			return true;
		return false;
	}

	public static boolean matchesMobilePattern(String mobile) {
		if (TextUtils.isEmpty(mobile))
			return false;
		String regex = "[1][34578]\\d{9}";
		return mobile.matches(regex);
	}

	public static boolean isValidPhoneOrMobile(String phoneNum, Boolean isPhone) {
		String regex = "((^1[3,4,5,7,8]\\d{9}$))";
		if (isPhone) {
			regex = "((^1[3,4,5,7,8]\\d{9}$))";
		} else {
			// With isPhone false, a leading 0 selects the landline pattern: an optional area code
			// of 3 or 4 digits with a dash, then 7 or 8 digits. So "010-12345678" matches but
			// "01012345678" does not.
			if (phoneNum.substring(0, 1).equals("0")) {
				regex = "(^0[0-9]{2,3}-)?[0-9]{7,8}";
			} else {
				regex = "((^1[3,4,5,7,8]\\d{9}$))";
			}
		}
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(phoneNum);
		return matcher.matches();
	}

	public static final String[] splitByDelimiter(String string, String delimiter) {
		if (string == null || delimiter == null) {
			return null;
		}
		// A missing delimiter gives null rather than a one-element array. split treats the
		// delimiter as a regular expression.
		if (!string.contains(delimiter)) {
			return null;
		} else {
			return string.split(delimiter);
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Replaces each item containing "其他" with "其他:" plus the value. An empty value returns the
	 * same list instance unchanged.
	 */
	public static List<String> replaceOtherLabel(List<String> list, String otherValue) {
		if (otherValue == null || "".equals(otherValue)) {
			return list;
		}
		List<String> newList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).contains("其他")) {
				newList.add("其他:" + otherValue);
			} else {
				newList.add(list.get(i));
			}
		}
		return newList;
	}

	public static String getOtherLabelValue(List<String> list) {
		if (list == null || list.size() == 0) {
			return "";
		}
		String str = "";
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).contains("其他:")) {
				// Takes the text after the first colon of the first matching item, so "其他:abc"
				// gives "abc".
				int index = list.get(i).indexOf(":");
				str = list.get(i).substring(index + 1, list.get(i).length());
				break;
			}
		}
		return str;
	}

	public static SpannableString highlightText(String color, String full, String target) {
		SpannableString ss = new SpannableString(full);
		// target is compiled as a regex, and the color string is parsed again for each match.
		Pattern p = Pattern.compile(target);
		Matcher matcher = p.matcher(ss);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(color));
			ss.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}

	public static String formatWanAmount(String money) {
		if (money == null || "".equals(money)) {
			return "";
		}
		String format;
		// Integer.valueOf rejects decimals. From 10000 up, the value is shown in units of 10000
		// with one decimal, so 15000 gives "1.5万" and 10000 gives "1.0万".
		int amount = Integer.valueOf(money);
		if (amount < 10000) {
			format = amount + "";
		} else {
			DecimalFormat df = new DecimalFormat("###.0");
			format = df.format(amount / 10000.0) + "万";
		}
		return format;
	}

	public static String getLastFourDigits(String cardNo) {
		if (cardNo == null) {
			return "";
		}
		String formattedCardNo = "";
		if (cardNo.length() >= 4) {
			cardNo.substring(cardNo.length() - 4);
			formattedCardNo = cardNo.substring(cardNo.length() - 4, cardNo.length());
		}
		return formattedCardNo;
	}

	public static String maskLastFourDigits(String cardNo) {
		if (cardNo == null) {
			return "";
		}
		String formattedCardNo = "";
		// Returns HTML in which every character except the last four becomes a star inside bold
		// tags. For example, "12345678" gives "<b>****</b>5678", and input shorter than four
		// characters gives "".
		if (cardNo.length() >= 4) {
			String preNumbers = cardNo.substring(0, cardNo.length() - 4);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < preNumbers.length(); i++) {
				sb.append("*");
			}
			formattedCardNo =
					"<b>" + sb.toString() + "</b>" + cardNo.substring(cardNo.length() - 4, cardNo.length());

		}
		return formattedCardNo;
	}


	public static String maskMiddleDigits(String idCard) {
		if (TextUtils.isEmpty(idCard) || idCard.length() <= 6) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < idCard.length(); i++) {
			char c = idCard.charAt(i);
			// Indices 3 to 6 are masked, so "ABCDEFGH" becomes "ABC****H". Strings of six
			// characters or fewer give "".
			if (i >= 3 && i <= 6) {
				sb.append('*');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

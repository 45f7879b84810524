package com.dallelix.insurance.widget.fragment.contacts;

import java.text.Collator;
import java.util.Locale;

/**
 * Turns names into sortable latin text: each Chinese character becomes the initial letter of its
 * pinyin (found by Chinese collation against the first character of each initial), other
 * characters are kept.
 */
public class ContactsSortHelper {

    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    /** The first character, in Chinese collation order, of each initial in INITIALS. */
    private static final String BOUNDARIES = "\u963f\u516b\u5693\u54d2\u59b8\u53d1\u65ee\u54c8\u8ba5\u5494\u5783\u5988\u62cf\u5662\u5991\u4e03\u5465\u6492\u5b83\u7a75\u5915\u4e2b\u5e00";

    private static ContactsSortHelper instance;

    private final Collator collator = Collator.getInstance(Locale.CHINA);

    public static synchronized ContactsSortHelper getInstance() {
        if (instance == null) {
            instance = new ContactsSortHelper();
        }
        return instance;
    }

    public String getPinyin(String input) {
        if (input == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                builder.append(initialOf(String.valueOf(c)));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private char initialOf(String han) {
        int found = -1;
        for (int i = 0; i < BOUNDARIES.length(); i++) {
            if (collator.compare(han, String.valueOf(BOUNDARIES.charAt(i))) >= 0) {
                found = i;
            } else {
                break;
            }
        }
        return found < 0 ? '#' : INITIALS.charAt(found);
    }
}

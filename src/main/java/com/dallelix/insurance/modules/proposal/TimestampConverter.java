package com.dallelix.insurance.modules.proposal;

import java.util.Date;

/**
 * Stores Date columns as epoch milliseconds; null stays null both ways.
 */
public class TimestampConverter {

    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }
}

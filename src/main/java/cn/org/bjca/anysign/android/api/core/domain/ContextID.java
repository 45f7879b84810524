/*
 * Sorts a cid into half-open ranges of width RANGE. For example, 299 is single input and 300 is
 * mass input, while 400 to 499 and anything below 200 match no range.
 */
package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Cid ranges: 200-299 single input (signatures), 300-399 mass input (comments), 500-599 data.
 */
public class ContextID {
    private static final int SINGLE_BASE = 200;
    private static final int MASS_BASE = 300;
    private static final int DATA_BASE = 500;
    private static final int RANGE = 100;

    public static boolean isSingleInput(int cid) {
        return cid >= SINGLE_BASE && cid < SINGLE_BASE + RANGE;
    }

    public static boolean isMassInput(int cid) {
        return cid >= MASS_BASE && cid < MASS_BASE + RANGE;
    }

    public static boolean isDataInput(int cid) {
        return cid >= DATA_BASE && cid < DATA_BASE + RANGE;
    }
}

// Stand-in for the K-line chart library (com.guoziwei.klinelib), which no registry serves: number formatting.
package com.guoziwei.klinelib.util;

import java.util.Locale;

public final class DoubleUtil {
    private DoubleUtil() {
    }

    /** A fraction as a percent with the given decimals: 0.0512 and 2 give "5.12%". */
    public static String formatPercent(double value, int digits) {
        return String.format(Locale.getDefault(), "%." + digits + "f%%", value * 100);
    }
}

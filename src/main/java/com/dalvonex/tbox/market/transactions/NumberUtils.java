/*
 * Rounds decimal strings and numbers to a given number of places with BigDecimal, builds zero
 * strings with a fixed number of decimals, and moves a decimal string up or down by one unit of
 * its last place.
 */
package com.dalvonex.tbox.market.transactions;

import java.math.BigDecimal;

public class NumberUtils {
    /**
     * 保留小数点位数
     * 保留规则 >= 5 向上进位 ; < 5 舍去
     *
     * @param num         被保小数点的数值
     * @param precision 保留位数
     */
    public static String keepPrecision(String num, int precision) {
        return new BigDecimal(num).setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String keepPrecision(String num, int precision, boolean isUp) {
        if (isUp) {
            return new BigDecimal(num).setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
        } else {
            // With isUp false a tie rounds down, so "2.345" at 2 places gives "2.34", where
            // HALF_UP gives "2.35".
            return new BigDecimal(num).setScale(precision, BigDecimal.ROUND_HALF_DOWN).toPlainString();
        }
    }

    public static String keepPrecision(Number num, int precision) {
        return keepPrecision(String.valueOf(num), precision);
    }

    public static double keepPrecision(double num, int precision) {
        // new BigDecimal(double) uses the exact binary value, so 2.675, stored a little below,
        // rounds to 2.67 here.
        return new BigDecimal(num).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double keepPrecision(double num, int precision, boolean isUp) {
        if (isUp) {
            return new BigDecimal(num).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            return new BigDecimal(num).setScale(precision, BigDecimal.ROUND_HALF_DOWN).doubleValue();
        }
    }

    public static float keepPrecision(float num, int precision) {
        return new BigDecimal(num).setScale(precision, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 获取指定小数位数的零值字符串
     *
     * @param precision 小数点位数
     */
    public static String getDefaultString(int precision) {
        StringBuilder stringBuilder = new StringBuilder();

        // For example, precision 0 gives "0" and precision 3 gives "0.000".
        if (precision == 0) {
            stringBuilder.append("0");
        } else {
            stringBuilder.append("0.");
            for (int i = 0; i < precision; i++) {
                stringBuilder.append("0");
            }
        }

        return stringBuilder.toString();
    }

    public static String getBigDecimalString(boolean isAdd, String str) {

        BigDecimal bigDecimal = new BigDecimal(str);
        int scale = bigDecimal.scale();
        // The step is one unit of the last decimal place: "1.25" has scale 2, so the step is 0.01
        // and adding gives "1.26"; "7" has scale 0, so the step is 1.
        double step = Math.pow(0.1, scale);
        // The step is rounded to scale places to drop the floating-point error of Math.pow, e.g.
        // 0.010000000000000002 becomes 0.01.
        BigDecimal stepDecimal = new BigDecimal(NumberUtils.keepPrecision(new BigDecimal(step).toPlainString(), scale, false));
        if (isAdd) {
            bigDecimal = bigDecimal.add(stepDecimal);
        } else {
            // A value smaller than one step is returned unchanged, for example "0.00" stays
            // "0.00".
            if (bigDecimal.compareTo(stepDecimal) >= 0) {
                bigDecimal = bigDecimal.subtract(stepDecimal);

            }

        }

        return bigDecimal.toPlainString();
    }
}

/*
 * Static helpers for lenient parsing with fallback values, Heron-formula triangle area and height,
 * fixed-digit decimal formatting with optional trailing-zero removal, integer ranges and quote
 * stripping.
 */
package com.quavitia.common.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NumberUtils {
    /**
     * Returns -1 for null or unparseable input, so a failure cannot be told apart from a parsed
     * "-1".
     */
    public static int parseIntSafe(String str) {
        int ret = -1;
        if (str != null) {
            try {
                ret = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Null or unparseable input gives 0.
     */
    public static double parseDoubleSafe(String str) {
        double ret = 0;
        if (str != null) {
            try {
                ret = Double.parseDouble(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Boolean.parseBoolean never throws, so deft is used only for null; any text other than
     * "true", in any letter case, gives false.
     */
    public static boolean parseBooleanOr(String str, boolean deft) {
        boolean ret = deft;
        if (str != null) {
            try {
                ret = Boolean.parseBoolean(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 根据三边求面积（海伦公式）：s=（a+b+c）/2，面积为 s（s-a）（s-b）（s-c）开方。
     */
    public static double triangleArea(double a, double b, double c) {
        double s = 0;
        if (a <= 0 || b <= 0 || c <= 0) {
            return s;
        }
        // 判断是否满足3角形条件
        if (a + b > c && b + c > a && a + c > b) {
            s = (a + b + c) / 2;
            s = s * (s - a) * (s - b) * (s - c);
            s = Math.sqrt(s);
        }
        return s;
    }

    /**
     * 以 a 为底边求高：h = 2 * S / a，S 为三角形面积。
     */
    public static double triangleHeight(double a, double b, double c) {
        double s = triangleArea(a, b, c);
        double h = 0;
        if (s <= 0) {
            return h;
        } else {
            // Example: sides 3, 4, 5 with base a = 3 give 2 * 6 / 3 = 4.
            h = 2 * s / a;
        }

        return h;
    }

    /**
     * 根据位数转换, 默认保留两位小数
     */
    public static String formatNumber(double num, boolean noCutDecimal) {
        return formatNumberWithDigits(2, num, noCutDecimal);
    }

    public static String formatNumberWithDigits(int digits, double num, boolean noCutDecimal) {
        StringBuilder sb = new StringBuilder();
        // Example: digits 2 builds the pattern '#0.00' and digits 0 builds '#0'; with digits 2,
        // 1.5 formats as '1.50'.
        sb.append("#0");
        for (int i = 0; i < digits; i++) {
            if (i == 0) {
                sb.append(".0");
            } else {
                sb.append("0");
            }
        }
        DecimalFormat df = new DecimalFormat(sb.toString());
        String str = df.format(num);
        if (!noCutDecimal) {
            // Example: '3.50' becomes '3.5' and '3.00' becomes '3'.
            str = trimTrailingZeros(str);
        }
        return str;
    }

    /**
     * 从后面衰减"0"
     */
    public static String trimTrailingZeros(String v) {
        // Only strings with a dot after the first character are trimmed, so integers such as '100'
        // keep their zeros.
        if (v.indexOf(".") > 0) {
            v = v.replaceAll("0+?$", "");// 去掉后面无用的零
            v = v.replaceAll("[.]$", "");// 如小数点后面全是零则不要小数点
        }
        return v;
    }

    /**
     * @param size 大小
     * @return [0, size)
     */
    public static List<Integer> createIntRange(int size) {
        // A size of zero or less gives an empty list.
        List<Integer> rangeInts = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            rangeInts.add(i);
        }
        return rangeInts;
    }

    /**
     * remove string quotes if needed. BE CAUTIOUS TO USED!
     *
     * @param str string.
     * @return string unquoted.
     */
    public static String stripQuotes(String str) {
        // Example: ab wrapped in double quotes becomes ab; a lone quote character or a mixed pair
        // of quotes is returned unchanged.
        if (!TextUtils.isEmpty(str) && str.length() >= 2) {
            if ((str.startsWith("\"") && str.endsWith("\"")) || (str.startsWith("'") && str.endsWith("'"))) {
                return str.substring(1, str.length() - 1);
            }
        }
        return str;
    }
}

/*
 * Formats run values for display by delegating to the shared NumberUtils and DateUtils helpers;
 * the price is the only value converted first.
 */
package com.talmeno.run.util;

import com.quavitia.common.util.NumberUtils;
import com.quavitia.common.util.DateUtils;

public class RCommonUtil {

    /** 获取费用字符串的显示样式 */
    public static String getPriceStr(double priceFen) {
        // Prices arrive in fen; dividing by 100 as a double gives yuan, so 1250 becomes 12.5
        // before formatting.
        return NumberUtils.formatNumber(priceFen / 100, false);
    }

    /** 获取距离字符串显示样式 */
    public static String getDistanceStr(double distanceMeter) {
        return NumberUtils.formatNumber(distanceMeter, false);
    }

    /** 获取平均速度字符串显示样式 */
    public static String getSpeedStr(long totalSec) {
        // A pace given in seconds is shown with the same clock format as a duration, with
        // minSecLink off.
        return DateUtils.formatClock(totalSec, false);
    }

    /** 获取所用时间字符串显示样式 */
    public static String getCostTimeStr(long totalSec, boolean minSecLink) {
        return DateUtils.formatClock(totalSec, minSecLink);
    }

    /** 获取卡路里字符串显示样式 */
    public static String getCalorieStr(double cal) {
        return NumberUtils.formatNumber(cal, false);
    }

    /** 获取体重字符串显示样式 */
    public static String getWeightStr(double weightKg) {
        return NumberUtils.formatNumber(weightKg, false);
    }
}

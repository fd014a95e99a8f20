package com.talmeno.run.util;

import com.quavitia.common.util.NumberUtils;
import com.quavitia.common.util.DateUtils;

public class RCommonUtil {

    /** 获取费用字符串的显示样式 */
    public static String getPriceStr(double priceFen) {
        // Input is in fen, so 1250 becomes 12.5 before formatting.
        String priceStr = NumberUtils.formatNumber(priceFen / 100, false);
        return priceStr;
    }

    /** 获取距离字符串显示样式 */
    public static String getDistanceStr(double distanceMeter) {
        // Formats the value as given; no metre-to-kilometre conversion happens here.
        String distanceKmStr = NumberUtils.formatNumber(distanceMeter, false);
        return distanceKmStr;
    }

    /** 获取平均速度字符串显示样式 */
    public static String getSpeedStr(long totalSec) {
        // Treats the argument as a number of seconds and shows it as a clock string.
        String speedStr = DateUtils.formatClock(totalSec, false);
        return speedStr;
    }

    /** 获取所用时间字符串显示样式 */
    public static String getCostTimeStr(long totalSec, boolean minSecLink) {
        String costTimeStr = DateUtils.formatClock(totalSec, minSecLink);
        return costTimeStr;
    }

    /** 获取卡路里字符串显示样式 */
    public static String getCalorieStr(double cal) {
        String calStr = NumberUtils.formatNumber(cal, false);
        return calStr;
    }

    /** 获取体重字符串显示样式 */
    public static String getWeightStr(double weightKg) {
        String weightStr = NumberUtils.formatNumber(weightKg, false);
        return weightStr;
    }
}

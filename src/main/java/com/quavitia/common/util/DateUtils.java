/*
 * Converts Unix timestamps in seconds to dates and formatted strings, and formats durations as
 * Chinese text or clock digits. Formatting goes through static SimpleDateFormat instances in the
 * default time zone. toDayStartSeconds truncates to local midnight by formatting with a pattern
 * whose time part is literal zeros and parsing the result back. daysUntil builds on it to count
 * calendar days ahead.
 */
package com.quavitia.common.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
/**
 * 日期处理
 */
public class DateUtils {
	/**
	 * 以日期开始时间为基准，相差的天数
	 * @param time Unix时间戳, 单位：秒
	 */
	public static int daysUntil(int time){
		long cur = System.currentTimeMillis() / 1000;
		int startTime = toDayStartSeconds(time);
		// Example: at 22:00, any timestamp tomorrow starts at midnight, giving diff 7200 s and
		// 7200/86400 = 0.083, which ceil turns into 1. Today or any past day gives 0.
		long diff = startTime - cur;
		if(diff <= 0){
			return 0;
		}
		double diffDays = diff / (3600 * 24.0);
		return (int) Math.ceil(diffDays);
	}
	
	/**
	 * 格式化展示时长
	 * @param duration 单位：秒
	 */
	public static String formatDuration(long duration) {
		// Examples: 125 gives "2分5秒", 120 gives "2分钟", 45 gives "45秒", and 0 gives "".
		long mins = duration / 60;
		long secs = duration % 60;
		
		if (mins == 0) {
			// 秒钟
			return secs == 0 ? "" : secs + "秒";
		} else {
			// 分钟
			if (secs > 0) {
				return mins + "分" + secs + "秒";
			} else {
				return mins + "分钟";
			}
		}
	}
	
	/**
	 * 格式化展示时钟，如00:00:00
	 * @param sec 单位：秒
	 */
	public static String formatClock(long sec, boolean showHour){
		// Hours are not wrapped. Examples: 3725 gives "01:02:05"; 125 gives "02:05", or "00:02:05"
		// with showHour; 360000 gives "100:00:00". Only a total of exactly zero in all three parts
		// gives "0".
		long min = sec / 60;
		long hour = min / 60;
		long secAfterMins = sec % 60;
		long minAfterHours = min % 60;
		if(hour == 0 && minAfterHours == 0 && secAfterMins == 0){
			return "0";
		}
		String clockText = null;
		if(hour == 0){
			clockText = (showHour ? "00:" : "") + (padTwoDigits(minAfterHours) + ":" + padTwoDigits(secAfterMins));
		}else{
			clockText = padTwoDigits(hour) + ":" + padTwoDigits(minAfterHours) + ":" + padTwoDigits(secAfterMins);
		}
		
		return clockText;
	}
	/**
	 * 格式化展示月日时间，如 11/14 16:00
	 * @param time Unix时间戳, 单位：秒
	 */
	public static String formatMonthDayTime(int time){
		return monthSlashDayTimeFormat.format(toDate(time));
	}
	
	private static String padTwoDigits(long value){
		// Values of 10 or more pass through unpadded, so three-digit hours stay whole.
		if(value < 10){
			return "0" + value;
		}
		return String.valueOf(value);
	}
	/**
	 * 格式化展示时间，如 2014/11/14 16:00
	 * @param time Unix时间戳, 单位：秒
	 */
	public static String formatSlashDateTime(int time){
		return slashDateTimeFormat.format(toDate(time));
	}
	
	public static Date toDate(int time){
		// The 1000L makes the multiplication long; int arithmetic would overflow for any timestamp
		// past about 24 days.
		return new Date(time * 1000L);
	}
	
	/**
	 * Digits are not pattern letters in SimpleDateFormat, so the time part prints as literal
	 * zeros.
	 */
	private static final SimpleDateFormat dayStartFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");
	private static final SimpleDateFormat monthDotDayFormat = new SimpleDateFormat("MM.dd");
	private static final SimpleDateFormat monthDotDayTimeFormat = new SimpleDateFormat("MM.dd HH:mm");
	private static final SimpleDateFormat monthSlashDayTimeFormat = new SimpleDateFormat("MM/dd HH:mm");
	private static final SimpleDateFormat dotDateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	private static final SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private static final SimpleDateFormat monthDashDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
	private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
	private static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private static final SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat("MM月dd日");
	private static final SimpleDateFormat chineseYearMonthFormat = new SimpleDateFormat("yyyy年MM月");
	private static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	private static final SimpleDateFormat dotDateTimeAltFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	private static final SimpleDateFormat chineseDateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
	
	private static final String[] weekNames = {"周日","周一", "周二","周三","周四","周五","周六"};
	private static final String[] zodiacNames = {"水瓶座", "双鱼座", "牡羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"};
	private static final int[] zodiacDays = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
	
	/**
	 * 将Unix时间戳转化为天开始的时间戳
	 */
	public static int toDayStartSeconds(int time){
		// The long literal keeps the multiplication from overflowing int.
		long millis = time * 1000l;
		String formatedDayStart = dayStartFormat.format(new Date(millis));
		try {
			return (int) (dayStartFormat.parse(formatedDayStart).getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails, the timestamp is returned unchanged rather than truncated.
		return time;
	}
}

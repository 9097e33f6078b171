/*
 * Formats and parses dates with fixed patterns and measures spans between two dates in days, hours
 * or minutes. Each pattern has one static SimpleDateFormat, and getWeek uses one static Calendar,
 * so every caller shares those instances. Span methods subtract epoch milliseconds and divide, so
 * results drop partial units, truncating toward zero, and are negative when the second date is
 * earlier.
 */
package com.solratia.p2pm.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtil {

	private static final Calendar cal = Calendar.getInstance();

	private final static DateFormat format_yyyy_mm_dd = new SimpleDateFormat("yyyy-MM-dd");

	private final static DateFormat format_yyyy_mm_dd_hh_mm = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private final static DateFormat format_yyyy_mm_dd_hh_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private final static DateFormat format_yyyymmddhhmmss = new SimpleDateFormat("yyyyMMddHHmmss");
	
	private final static DateFormat format_mm_dd_hh_mm_ss = new SimpleDateFormat("MM-dd HH:mm:ss");

	private final static DateFormat format_mm_dd_hh_mm = new SimpleDateFormat("MM-dd HH:mm");

    private final static DateFormat format_hh_mm_ss = new SimpleDateFormat("HH:mm:ss");

	/**
	 * The pattern is chosen by length: 10 for "yyyy-MM-dd", 16 adds "HH:mm" and 19 adds ":ss".
	 * Null, any other length or a parse error returns null.
	 */
	public final static Date getDateByString(String dateString) {
		Date date = null;
		try {
			if (dateString != null && dateString.length() == 10) {
				date = format_yyyy_mm_dd.parse(dateString);
			} else if (dateString != null && dateString.length() == 16) {
				date = format_yyyy_mm_dd_hh_mm.parse(dateString);
			} else if (dateString != null && dateString.length() == 19) {
				date = format_yyyy_mm_dd_hh_mm_ss.parse(dateString);
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public final static String getYYYYMMDD(Date date) {
		return format_yyyy_mm_dd.format(date);
	}

	public final static String getYYYYMMDDHHMM(Date date) {
		return format_yyyy_mm_dd_hh_mm.format(date);
	}
	
	public final static String getYYYYMMDDHHMMSS(Date date) {
		return format_yyyy_mm_dd_hh_mm_ss.format(date);
	}

	public final static String getMMDDHHMMSS(Date date) {
		return format_mm_dd_hh_mm_ss.format(date);
	}

    public final static String getHHMMSS(Date date) {
        return format_hh_mm_ss.format(date);
    }

	public final static String getMMDDHHMM(Date date) {
		return format_mm_dd_hh_mm.format(date);
	}
	
	public final static String getyyyymmddhhmmss(Date date) {
		return format_yyyymmddhhmmss.format(date);
	}

	/**
	 * 计算两个日期之间的天数
	 */
	public static int daysOfTwo(Date fDate, Date oDate) {

		Calendar c1 = Calendar.getInstance();
		c1.setTime(fDate);

		Calendar c2 = Calendar.getInstance();
		c2.setTime(oDate);

		long l1 = c1.getTimeInMillis();
		long l2 = c2.getTimeInMillis();
		Long days = (l2 - l1) / (1000 * 60 * 60 * 24);
		return days.intValue();
	}

	/**
	 * 计算年和该年中的周
	 */
	public final static String getWeek(Date date) {
		String s = "";
		cal.setTime(date);
		if (cal.get(Calendar.WEEK_OF_YEAR) < 10) {
			s = "0";
		}
		return cal.get(Calendar.YEAR) + s + cal.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * 计算两个日期之间的小时数
	 */
	public static int hourOfTwo(Date fDate, Date oDate) {

		Calendar c1 = Calendar.getInstance();
		c1.setTime(fDate);

		Calendar c2 = Calendar.getInstance();
		c2.setTime(oDate);

		long l1 = c1.getTimeInMillis();
		long l2 = c2.getTimeInMillis();
		Long hours = (l2 - l1) / (1000 * 60 * 60);
		return hours.intValue();
	}

	public static void main(String[] args) {
	}

	/**
	 * 计算两个日期之间的分钟数
	 */
	public static int minutesOfTwo(Date fDate, Date oDate) {

		Calendar c1 = Calendar.getInstance();
		c1.setTime(fDate);

		Calendar c2 = Calendar.getInstance();
		c2.setTime(oDate);

		long l1 = c1.getTimeInMillis();
		long l2 = c2.getTimeInMillis();
		Long minutes = (l2 - l1) / (1000 * 60);
		return minutes.intValue();
	}

	/**
	 * Null gives null; otherwise the result keeps the same epoch milliseconds.
	 */
	public static java.sql.Date utildateToSqldate(Date utildate){
		if(utildate == null){
			return null;
		}
		GregorianCalendar da = new GregorianCalendar();
		da.setTime(utildate);
		return new java.sql.Date(da.getTimeInMillis());
	}
}

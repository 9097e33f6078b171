/*
 * Lets the user pick a date, a time or both, and hands the choice back through the notification
 * center rather than as an activity result. onCreate reads the callback and type extras, settles
 * type, and hides whichever picker that type does not need. The OK button formats the pickers'
 * values with getSelected and posts them together with the callback string, so a listener can tell
 * requests apart. Cancel only finishes, so in that case no listener hears anything.
 */
package com.solratia.p2pm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.TimeUtil;
import com.solratia.p2pm.util.nsnotification.NSDictionary;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;

import java.util.Calendar;

/**
 * 选择日期/时间：extras callback 与 type（date|time|datetime，其它按 datetime）。
 * 确定发出 selectedDateTime（callback, datetime）：date 为 yyyy-MM-dd，time 为 HH:mm:ss，datetime 为 yyyy-MM-dd HH:mm:ss（秒为0）；取消或返回不发通知。
 */
public class DateTimeActivity extends Activity {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private String callback;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(J.layoutId("activity_datetime"));
		callback = getIntent().getStringExtra("callback");
		type = getIntent().getStringExtra("type");
		// Any other value, including a missing extra (null), becomes datetime, so everything after
		// this point sees only three types.
		if (!"date".equals(type) && !"time".equals(type)) {
			type = "datetime";
		}

		datePicker = (DatePicker) findViewById(J.id("datePicker"));
		timePicker = (TimePicker) findViewById(J.id("timePicker"));
		// The 24-hour view keeps getCurrentHour in 0..23, which is the range of the HH field in
		// the formats.
		timePicker.setIs24HourView(true);
		datePicker.setVisibility("time".equals(type) ? View.GONE : View.VISIBLE);
		timePicker.setVisibility("date".equals(type) ? View.GONE : View.VISIBLE);

		((Button) findViewById(J.id("btn_ok"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NSDictionary params = new NSDictionary();
				params.put("callback", callback);
				params.put("datetime", getSelected());
				NSNotificationCenter.defaultCenter().postNotification("selectedDateTime", null, params);
				finish();
			}
		});
		((Button) findViewById(J.id("btn_cancel"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The picked value in TimeUtil's format for the type. */
	String getSelected() {
		Calendar cal = Calendar.getInstance();
		// clear() drops the fields of the current moment, so seconds and milliseconds are always
		// zero. A hidden picker is still read, but the format for its type ignores it. For
		// example, type time at 14:05 gives 14:05:00.
		cal.clear();
		cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		if ("date".equals(type)) {
			return TimeUtil.getYYYYMMDD(cal.getTime());
		} else if ("time".equals(type)) {
			return TimeUtil.getHHMMSS(cal.getTime());
		}
		return TimeUtil.getYYYYMMDDHHMMSS(cal.getTime());
	}
}

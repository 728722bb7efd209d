/*
 * Wires five WheelViews from R.layout.timepicker into a date picker with an optional time part.
 * initDateTimePicker gives each wheel its range, starting item and label. updateDays rebuilds the
 * day wheel whenever the year or month changes, and getTime turns the year, month and day items
 * back into a formatted date. The hour and minute wheels are always configured but are shown only
 * when hasSelectTime is true.
 */
package com.fenvalix.lib.view.time;

import android.view.View;

import com.fenvalix.lkbj.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 年月日（和时分）滚轮，布局 R.layout.timepicker
 */
public class WheelMain {

	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private WheelView wvHours;
	private WheelView wvMins;
	private boolean hasSelectTime;
	/**
	 * Must be set before initDateTimePicker to resize the wheel text; 0 keeps each wheel's default
	 * size.
	 */
	public int screenheight;

	public WheelMain(View view, boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
		wvDay = (WheelView) view.findViewById(R.id.day);
		wvHours = (WheelView) view.findViewById(R.id.hour);
		wvMins = (WheelView) view.findViewById(R.id.min);
	}

	/**
	 * month 从 0 开始
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wvYear.setLabel("年");
		// Year items are offsets from START_YEAR; a year outside 1990..2100 is clamped to the
		// nearest end by the non-cyclic wheel.
		wvYear.setCurrentItem(year - START_YEAR);
		wvMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wvMonth.setCyclic(true);
		wvMonth.setLabel("月");
		// Month item 0 is the first month, matching Calendar's zero-based months.
		wvMonth.setCurrentItem(month);
		wvDay.setCyclic(true);
		wvDay.setLabel("日");
		// The day wheel has no adapter until updateDays runs, and setCurrentItem does nothing
		// without one, so this order is required.
		updateDays();
		wvDay.setCurrentItem(day - 1);
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(dateListener);
		wvMonth.addChangingListener(dateListener);

		wvHours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wvHours.setCyclic(true);
		wvHours.setLabel("时");
		wvHours.setCurrentItem(h);
		wvMins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wvMins.setCyclic(true);
		wvMins.setLabel("分");
		wvMins.setCurrentItem(m);
		wvHours.setVisibility(hasSelectTime ? View.VISIBLE : View.GONE);
		wvMins.setVisibility(hasSelectTime ? View.VISIBLE : View.GONE);

		if (screenheight > 0) {
			// Integer division comes first: 1920 pixels gives 19 * 3 = 57 px text.
			int textSize = screenheight / 100 * 3;
			wvYear.setTextSize(textSize);
			wvMonth.setTextSize(textSize);
			wvDay.setTextSize(textSize);
			wvHours.setTextSize(textSize);
			wvMins.setTextSize(textSize);
		}
	}

	/**
	 * 日的个数跟着年月变
	 */
	private void updateDays() {
		Calendar calendar = new GregorianCalendar(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		// Days in the selected month, for example 29 for month item 1 in a leap year.
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Read before setAdapter because on this cyclic wheel setAdapter wraps the old index: item
		// 30 with 28 days would become 2, whereas the min below moves it to the last day, 27.
		int current = wvDay.getCurrentItem();
		wvDay.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
		wvDay.setCurrentItem(Math.min(current, days - 1));
	}

	/**
	 * 选中的日期 yyyy-MM-dd（与消息时间 yyyy-MM-dd HH:mm:ss 的开头比较）
	 */
	public String getTime() {
		// Items convert back as year item plus 1990, and month and day items plus one.
		return String.format(Locale.US, "%04d-%02d-%02d", START_YEAR + wvYear.getCurrentItem(),
				wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
	}
}

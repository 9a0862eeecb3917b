/*
 * Opens a platform date picker seeded from an input field's text and writes the chosen date back
 * into that field; the listener captures the field, so each call binds one picker to one field.
 */
package com.example.comm;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

/**
 * 日期选择框：打开时显示输入框中的日期（为空时为今天），选定后按“年-月-日”（不补零）写回输入框。
 */
public class DateTimePickerDialog {
	private Activity activity;

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param inputDate 显示并接收日期的输入框
	 * @param type      every caller passes 1: a date without time
	 */
	public void dateTimePicKDialog(final EditText inputDate, int type) {
		Calendar calendar = Calendar.getInstance();
		String[] parts = inputDate.getText().toString().trim().split("-");
		if (parts.length == 3) {
			try {
				// Calendar months start at 0, so "2026-3-5" sets year 2026, month 2, day 5; a text
				// that does not split into three parts keeps today.
				calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
						Integer.parseInt(parts[2]));
			} catch (NumberFormatException e) {
				// 不是日期：仍显示今天
			}
		}
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				inputDate.setText(year + "-" + (month + 1) + "-" + day);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}

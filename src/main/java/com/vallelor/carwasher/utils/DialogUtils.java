/*
 * Shows and dismisses progress, alert and date-time dialogs through static state, so at most one
 * progress or alert dialog exists and showing a new one closes the old. The date selector chains a
 * DatePickerDialog into a TimePickerDialog that share one Calendar, then writes the result into an
 * EditText. mDateDialog always tracks whichever picker is open so destroyDialog can close it. Each
 * show first refuses an Activity context that is finishing.
 */
package com.vallelor.carwasher.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.vallelor.carwasher.dialog.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 对话框工具类
 * 
 * One shared dialog slot: showProgressDialog and showAlertDialog put their dialog there,
 * closeProgressDialog dismisses whatever it holds (it is called also when nothing is shown). The
 * date selector keeps its own slot, because the AlertDialog fields the screens pass are never
 * assigned. Used on the main thread only.
 */
public class DialogUtils {

	/** 进度对话框（或提示对话框） */
	private static Dialog mDialog = null;

	/** 当前打开的日期/时间选择对话框 */
	private static Dialog mDateDialog = null;

	/** 日期选择器写入的时间格式 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * 显示进度对话框（同一时间只有一个）
	 */
	public static void showProgressDialog(Context context, String msg) {
		// The old dialog is closed before the finishing check, so even a refused call leaves no
		// stale dialog behind.
		closeProgressDialog();
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		CustomProgressDialog dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage(msg);
		mDialog = dialog;
		dialog.show();
	}

	/**
	 * 关闭进度对话框；没有对话框时什么也不做
	 */
	public static void closeProgressDialog() {
		if (mDialog != null) {
			dismiss(mDialog);
			mDialog = null;
		}
	}

	/**
	 * 设置进度对话框能否被返回键取消
	 */
	public static void setDialogCancelable(boolean cancelable) {
		if (mDialog != null) {
			mDialog.setCancelable(cancelable);
		}
	}

	/**
	 * 显示提示信息，用户点“确定”关闭，closeProgressDialog也会关闭它
	 */
	public static void showAlertDialog(Context context, String msg) {
		closeProgressDialog();
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", null);
		// builder.show returns the dialog it created, so the alert lands in the same slot that a
		// later closeProgressDialog clears.
		mDialog = builder.show();
	}

	/**
	 * 打开日期、时间选择对话框，选好后把“yyyy-MM-dd HH:mm”写进editText
	 * 
	 * @param dialog
	 *            the screen's selector dialog; if it is showing nothing new is opened
	 * @param isShowed
	 *            false on the focus a screen gets when it opens: then no selector is shown
	 * @param currentText
	 *            the field's text; a valid time is the selector's starting value, otherwise
	 *            one hour from now
	 */
	public static void createDateSelector(Context context, AlertDialog dialog,
			final EditText editText, boolean isShowed, String currentText) {
		if (!isShowed) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// Closes any picker left open by an earlier call before a new Calendar is set up.
		destroyDialog(null);

		final Context ctx = context;
		final Calendar calendar = Calendar.getInstance();
		Date current = parse(currentText);
		if (current != null) {
			calendar.setTime(current);
		} else {
			// 预约至少提前一个小时
			calendar.add(Calendar.HOUR_OF_DAY, 1);
		}

		DatePickerDialog dateDialog = new DatePickerDialog(ctx,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, the same convention Calendar.set uses, so it
						// passes through unchanged.
						calendar.set(year, monthOfYear, dayOfMonth);
						// 选好日期后再选时间
						TimePickerDialog timeDialog = new TimePickerDialog(ctx,
								new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker view,
											int hourOfDay, int minute) {
										calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
										calendar.set(Calendar.MINUTE, minute);
										// The pattern uses 24-hour time, so hour 14 and minute 5
										// are written as 14:05 after the date part.
										editText.setText(new SimpleDateFormat(
												DATE_FORMAT, Locale.CHINA)
												.format(calendar.getTime()));
										// The slot is cleared once the time is set, so
										// destroyDialog finds nothing left to dismiss.
										mDateDialog = null;
										// A field that can't take focus never loses it: the
										// selector's close stands for that, so the screen's work
										// on leaving the field (the lease price) runs.
										if (!editText.isFocusable()
												&& editText.getOnFocusChangeListener() != null) {
											editText.getOnFocusChangeListener().onFocusChange(editText, false);
										}
									}
								}, calendar.get(Calendar.HOUR_OF_DAY),
								calendar.get(Calendar.MINUTE), true);
						timeDialog.setTitle("选择时间");
						// The time picker takes over the slot; the date dialog has already closed
						// on its confirm button.
						mDateDialog = timeDialog;
						timeDialog.show();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.setTitle("选择日期");
		mDateDialog = dateDialog;
		dateDialog.show();
	}

	/**
	 * 关闭日期选择对话框：传入的对话框，以及createDateSelector打开的对话框
	 */
	public static void destroyDialog(AlertDialog dialog) {
		if (dialog != null) {
			dismiss(dialog);
		}
		if (mDateDialog != null) {
			dismiss(mDateDialog);
			mDateDialog = null;
		}
	}

	/**
	 * 判断年月日是否是一个存在的日期（月份从1开始）
	 */
	public static boolean isValidDate(int year, int month, int day) {
		if (year < 1 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		// Calendar.MONTH is zero-based, so month 2 becomes 1; the clear() above leaves day 1 of
		// that month, so today's date cannot affect getActualMaximum.
		calendar.set(Calendar.MONTH, month - 1);
		// For example, month 2 of a leap year has 29 days, so day 29 passes and day 30 fails.
		return day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static Date parse(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		// Non-lenient parsing rejects out-of-range fields such as minute 75 instead of rolling
		// them over into the next hour.
		format.setLenient(false);
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 界面已经关闭时dismiss会抛出异常，这里忽略它
	 */
	private static void dismiss(Dialog dialog) {
		try {
			// The isShowing check avoids dismissing twice, since closeProgressDialog and
			// destroyDialog also run when nothing is shown.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}

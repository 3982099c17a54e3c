package com.android.app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.android.custom.util.TimeUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Calendar;

/**
 * 日期、时间选择对话框：以 initDateTime（TimeUtil.getDateTime 的 "yyyy-MM-dd HH:mm"）为初值，
 * 确定后把所选时间以同样的格式交给回调
 */
public class DateTimePickDialogUtil {

	private final Activity activity;
	private final Calendar calendar;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.calendar = TimeUtil.getCalendarByInintData(initDateTime);
	}

	public AlertDialog datePicKDialog(selectTimeCallBack callBack) {
		return showDialog(null, true, false, false, callBack);
	}

	public AlertDialog timePicKDialog(selectTimeCallBack callBack) {
		return showDialog(null, false, true, false, callBack);
	}

	/**
	 * @param futureOnly 为 true 时只能选今天及以后的日期
	 */
	public AlertDialog dateTimePicKDialog(boolean futureOnly, selectTimeCallBack callBack) {
		return showDialog(null, true, true, futureOnly, callBack);
	}

	/**
	 * 选好的时间同时写入 inputDate
	 */
	public AlertDialog dateTimePicKDialog(EditText inputDate, boolean futureOnly, selectTimeCallBack callBack) {
		return showDialog(inputDate, true, true, futureOnly, callBack);
	}

	private AlertDialog showDialog(final EditText inputDate, boolean withDate, boolean withTime, boolean futureOnly,
			final selectTimeCallBack callBack) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = withDate ? new DatePicker(activity) : null;
		final TimePicker timePicker = withTime ? new TimePicker(activity) : null;
		if (datePicker != null) {
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);
			if (futureOnly) {
				datePicker.setMinDate(System.currentTimeMillis() - 1000);
			}
			layout.addView(datePicker);
		}
		if (timePicker != null) {
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			layout.addView(timePicker);
		}
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout)
				.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (datePicker != null) {
							calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						}
						if (timePicker != null) {
							calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
							calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
						}
						String dateTime = TimeUtil.getDateTime(calendar.getTime());
						if (inputDate != null) {
							inputDate.setText(dateTime);
						}
						callBack.sendTime(dateTime);
					}
				}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
		return dialog;
	}

	public interface selectTimeCallBack {
		void sendTime(String time);
	}
}

/*
 * Lets the user pick a date range and hands it back as two "yyyy-MM-dd" strings through
 * DateSelectCallback when OK is tapped. onCreate sets the defaults, 30 days ago through today, and
 * each text field opens an AlertDialog with a spinner DatePicker whose OK button rewrites both the
 * shown text and the stored string. Only startDate and endDate are passed on; the shown texts are
 * for display.
 */
package com.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.maodu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateSelectDialog extends Dialog {

	private String startDate, endDate;

	private Button okButton, cancelButton;
	private TextView startText, endText;
	/**
	 * Kept so the picker AlertDialogs are built on the same context.
	 */
	private Context context;
	private DateSelectCallback callback;

	public DateSelectDialog(Context context, String message, DateSelectCallback callback) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.callback = callback;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.md_border);
		// findViewById returns null until the layout is set, so every lookup follows this line.
		setContentView(R.layout.xml_datadialog);
		startText = (TextView) findViewById(R.id.date_startpicker);
		endText = (TextView) findViewById(R.id.date_endpicker);
		startText.setOnClickListener(startPickerListener);
		endText.setOnClickListener(endPickerListener);
		okButton = (Button) findViewById(R.id.datapicker_ok);
		okButton.setOnClickListener(okClickListener);
		cancelButton = (Button) findViewById(R.id.datapicker_cancel);
		cancelButton.setOnClickListener(cancelClickListener);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		Date now = calendar.getTime();
		// Adding 1 and then -31 days nets 30 days before today for the start, while tomorrow is
		// kept for the stored end.
		calendar.add(Calendar.DATE, 1);
		Date tomorrow = calendar.getTime();
		calendar.add(Calendar.DATE, -31);
		Date date = calendar.getTime();
		// the end date is exclusive, so it is stored as the day after the shown one
		endDate = simpleDateFormat.format(tomorrow);
		String today = simpleDateFormat.format(now);
		String _30daysAgo = simpleDateFormat.format(date);
		startText.setText(_30daysAgo);
		startDate = _30daysAgo;
		endText.setText(today);
	}

	private android.view.View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Passes the stored strings, not the shown texts, and needs the non-null callback
			// given to the constructor.
			callback.onDateSelected(startDate, endDate);
			dismiss();
		}
	};

	private android.view.View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dismiss();
		}
	};

	private android.view.View.OnClickListener startPickerListener = new View.OnClickListener() {
		@Override
		@SuppressLint({"NewApi", "InflateParams"})
		public void onClick(View view) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			View dialogView = getLayoutInflater().inflate(R.layout.xml_datapicker, null);
			final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datapicker_datapicker);
			// Hides the calendar so only the spinners show; the picker opens on today each time,
			// not on the current start date.
			datePicker.setCalendarViewShown(false);
			Calendar calendar = Calendar.getInstance();
			long currentTimeMillis = System.currentTimeMillis();
			calendar.setTimeInMillis(currentTimeMillis);
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
					null);
			builder.setView(dialogView);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					StringBuffer sb = new StringBuffer();
					sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker
							.getDayOfMonth()));
					int year = datePicker.getYear();
					// DatePicker months are zero-based, hence the +1.
					int month = datePicker.getMonth() + 1;
					int day = datePicker.getDayOfMonth();
					// The shown text is unpadded, so month 3 day 5 appears as 3-5 here while
					// startDate holds 03-05.
					startText.setText(year + "-" + month + "-" + day);
					// This string is zero-padded, like the default set in onCreate.
					startDate = sb.toString();
					dialog.cancel();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Leaves both the shown start and startDate unchanged.
					dialog.cancel();
				}
			});
			builder.create().show();
		}
	};

	private android.view.View.OnClickListener endPickerListener = new View.OnClickListener() {
		@Override
		@SuppressLint({"NewApi", "InflateParams"})
		public void onClick(View view) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			View dialogView = getLayoutInflater().inflate(R.layout.xml_datapicker, null);
			final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datapicker_datapicker);
			datePicker.setCalendarViewShown(false);
			Calendar calendar = Calendar.getInstance();
			long currentTimeMillis = System.currentTimeMillis();
			calendar.setTimeInMillis(currentTimeMillis);
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
					null);
			builder.setView(dialogView);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				@SuppressLint("SimpleDateFormat")
				public void onClick(DialogInterface dialog, int which) {
					StringBuffer sb = new StringBuffer();
					sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker
							.getDayOfMonth()));
					int year = datePicker.getYear();
					int month = datePicker.getMonth() + 1;
					int day = datePicker.getDayOfMonth();
					String date = year + "-" + month + "-" + day;
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date date2 = null;
					try {
						// Parsing with "yyyy-MM-dd" accepts the unpadded month and day, since
						// field widths are not enforced when dashes separate the fields; if
						// parsing threw, date2 would stay null and the next line would throw
						// NullPointerException.
						date2 = simpleDateFormat.parse(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Adding one day in milliseconds gives the exclusive end, and the date rolls
					// over as a date should: picking the 31st of a 31-day month stores the 1st of
					// the next month.
					long time = date2.getTime() + 1000 * 60 * 60 * 24;
					endDate = simpleDateFormat.format(time);
					// The shown end stays the picked day itself, one day before endDate.
					endText.setText(year + "-" + month + "-" + day);
					dialog.cancel();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
	};

	public interface DateSelectCallback {
		/**
		 * Both arguments are in "yyyy-MM-dd" form, and endDate is one day after the last chosen
		 * day.
		 */
		void onDateSelected(String startDate, String endDate);
	}

}

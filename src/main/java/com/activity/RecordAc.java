/*
 * Lists monitoring records for a date range and opens the detail screen for a tapped record. On
 * create, refreshDateRange builds a default window, writes the header and calls queryRecords,
 * which starts a WebServiceClient that reports back through handler. The handler splits the reply
 * into the parallel lists monitorIds, timeStrings and itemMaps and attaches a new ItemAdapter,
 * which draws its rows straight from timeStrings. DataCheckListener lets the user pick another
 * range; it clears the lists and queries again. A tapped row sends its id and time string to
 * RecordLineAc.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.DateSelectDialog;
import com.example.maodu.R;
import com.evbebex.MdCommands;
import com.evbebex.MyTool;
import com.evbebex.WebServiceClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * 监护记录页面
 */
@SuppressLint("InflateParams")
public class RecordAc extends Activity {
	/**
	 * Filled in step with monitorIds and timeStrings, so index i in each list refers to the same
	 * record.
	 */
	ArrayList<HashMap<String, Object>> itemMaps = new ArrayList<HashMap<String, Object>>();
	/**
	 * Index-aligned with timeStrings; the row click listener reads both lists at the same
	 * position.
	 */
	ArrayList<String> monitorIds = new ArrayList<String>();
	ArrayList<String> timeStrings = new ArrayList<String>();
	private ImageView backView; // 返回
	private TextView typeText; // 记录类型和日期

	private String endDate;
	private List<String> dateList = new ArrayList<String>();

	private Context context;
	private String tag = "Record";
	private ListView listView;
	private ItemAdapter adapter;

	private TextView summaryText;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case R.id.toastmsg:
					MyTool.dismissProgress();
					showRetryDialog();
					break;
				case R.id.RecordFragmentquery:
					// Old ids and times are dropped first, so a new reply replaces the previous
					// one instead of appending to it.
					clearList();
					MyTool.dismissProgress();
					String info = (String) msg.obj;
					// The literal "anyType{}", the text "null" and a null object are all treated
					// as no records: a toast is shown and the list stays empty.
					if (info == null || info.equals("anyType{}")
							|| info.equals("null")) {
						Toast.makeText(RecordAc.this, "没有查询的数据！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (info.equals("DataErr")) {
						showRetryDialog();
						return;
					}
					// Records are separated by "|"; each one is "id;start time;duration seconds".
					// For example "12;2014-12-05 12:05:10;3725" gives monitorId "12" and
					// timeString "2014-12-05 12:05:10;3725".
					String[] recordInfo = info.split("\\|");
					for (int i = 0; i < recordInfo.length; i++) {
						HashMap<String, Object> hashMaps = new HashMap<String, Object>();
						// The title is everything after the first ";", which is the same text as
						// timeString.
						hashMaps.put("ItemTitle",
								recordInfo[i].substring(recordInfo[i]
										.indexOf(";") + 1));
						String monitorId = recordInfo[i].substring(0,
								recordInfo[i].indexOf(";"));
						String timeString = recordInfo[i].substring(
								recordInfo[i].indexOf(";") + 1,
								recordInfo[i].length());
						monitorIds.add(monitorId);
						timeStrings.add(timeString);
						itemMaps.add(hashMaps);
					}
					// A new adapter is made so that its constructor sees the rows that were just
					// added.
					adapter = new ItemAdapter(RecordAc.this, summaryText);
					listView.setAdapter(adapter);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xml_record);
		context = RecordAc.this;
		initViews();
		refreshDateRange();
	}

	private void initViews() {
		typeText = findViewById(R.id.record_type);

		ImageView recordDataCheck = findViewById(R.id.record_datacheck);
		recordDataCheck.setOnClickListener(new DataCheckListener());

		backView = findViewById(R.id.record_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordAc.this.finish();
			}
		});

		summaryText = findViewById(R.id.record_textshow);

		// 列表项目
		listView = findViewById(R.id.record_list);

		// adapter is still null here, so the list stays empty until the handler or clearList
		// attaches one.
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same lists that the adapter reads, so it picks the id and
				// time of the row that was drawn.
				String moninorIdString = monitorIds.get(position);
				String timeString = timeStrings.get(position);
				Intent intent = new Intent();
				// RecordLineAc reads these keys by name, including the spelling "moninorId", so
				// both sides must match.
				intent.putExtra("time", timeString);
				intent.putExtra("moninorId", moninorIdString);
				intent.setClass(RecordAc.this, RecordLineAc.class);
				RecordAc.this.startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * s and e are yyyy-MM-dd strings. The call returns at once, and the result arrives later on
	 * handler.
	 */
	private void queryRecords(String s, String e) {
		WebServiceClient client = new WebServiceClient();
		String uid = MyTool.getAddress();
		ArrayList<String> paramsName = new ArrayList<String>();
		paramsName.add("UserID");
		paramsName.add("StartTime");
		paramsName.add("EndTime");
		ArrayList<String> params = new ArrayList<String>();
		params.add(uid);
		params.add(s);
		params.add(e);
		client.setRequest(
				MdCommands.monitorId, paramsName,
				params, handler);
		client.start();
	}

	private void showRetryDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("查找记录失败，是否重新查找！");
		builder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retrying always queries the default window again, not the range last
						// chosen in the date dialog.
						refreshDateRange();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("否",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Attaching a fresh adapter makes the list redraw empty at once, because getCount reads the
	 * cleared timeStrings.
	 */
	private void clearList(){
		monitorIds.clear();
		timeStrings.clear();
		adapter = new ItemAdapter(context, summaryText);
		listView.setAdapter(adapter);
	}

	@SuppressLint("SimpleDateFormat")
	private void refreshDateRange() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// 开始时间 是当前时间+1 减去一个月
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		Date currentDate = calendar.getTime();

		// 往前推一个月
		calendar.add(Calendar.DAY_OF_MONTH, -31);
		Date lastMonDate = calendar.getTime();

		// 开始，结束
		endDate = sdf.format(currentDate);
		String startDate = sdf.format(lastMonDate);

		// The header's end label uses today, while the query itself ends at tomorrow.
		Calendar NewCalendar = Calendar.getInstance();
		Date dateNow = NewCalendar.getTime();

        sdf = new SimpleDateFormat("M月d日");
		String start = sdf.format(lastMonDate);
		String end = sdf.format(dateNow);

		typeText.setText(start + " 至 " + end + " 监护记录");

		// 查询
		queryRecords(startDate, endDate);
	}

	/**
	 * Opens DateSelectDialog; its callback receives yyyy-MM-dd start and end strings.
	 */
	class DataCheckListener implements View.OnClickListener {
	    @Override
	    public void onClick(View src) {
	        // dialog确认
            DateSelectDialog dateSelectDialog = new DateSelectDialog(RecordAc.this, "",
                    new DateSelectDialog.DateSelectCallback() {
                        @Override
                        public void onDateSelected(String start, String end) {
                            // 清空
                            monitorIds.clear();
                            timeStrings.clear();
                            // All lists are emptied and an empty adapter is attached before the
                            // new query, so the old rows vanish while the reply is pending.
                            itemMaps.clear();
                            dateList.clear();
                            adapter = new ItemAdapter(context,
                                    summaryText);
                            listView.setAdapter(adapter);

                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat mFormat = new SimpleDateFormat("M月d日");
                            Date date = null;
                            try {
                                // One day is taken off the chosen end for the header only, which
                                // matches the default range: the header shows one day less than
                                // the query end. The query still uses the unchanged end.
                                date = format.parse(end);
                                // 减去一天
                                date = new Date(date.getTime() - 86400000L);
                            } catch (Exception es) {

                            }

                            // parseInt removes leading zeros, so a month "03" and a day "08"
                            // become "3月8日".
                            String[] str = start.split("-");
                            String startLabel = Integer.parseInt(str[1]) + "月"
                                    + Integer.parseInt(str[2]) + "日";
                            String endLabel = mFormat.format(date);

                            typeText.setText(startLabel + " 至 " + endLabel + " 监护记录");
                            queryRecords(start, end);
                        }
                    });
            dateSelectDialog.show();
        }
    }

	/**
	 * Reads its rows from the outer timeStrings list, so it shows whatever that list holds when
	 * the list is drawn.
	 */
	class ItemAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private TextView textView;
		public HashMap<Integer, Integer> positionStates;

		@SuppressLint("UseSparseArrays")
		public ItemAdapter(Context context, TextView textView) {
			this.textView = textView;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Gets one entry per row present at construction, keyed by position.
			positionStates = new HashMap<Integer, Integer>();
			for (int i = 0; i < timeStrings.size(); i++)
				positionStates.put(i, 4);
		}

		@Override
		public int getCount() {
			return timeStrings.size();
		}

		@Override
		public Object getItem(int position) {
			return timeStrings.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position, not by id.
			return 0;
		}

		private class ViewHolder {
			private TextView timeText;
			private TextView durationText;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a cell only when there is no recycled view; recycled cells reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.xml_listcell, null);

				holder = new ViewHolder();
				holder.durationText = (TextView) convertView
						.findViewById(R.id.listcell_timelength);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.listcell_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String info = timeStrings.get(position);
			// infos[0] is the start "date time" and infos[1] is the duration in seconds; the limit
			// -1 keeps trailing empty fields.
			String[] infos = info.split(";", -1);

            String split = "-";
            String[] dates = null;

            String[] ds = infos[0].split(" ");

            // The date part may use "/" or "-" as its separator; month "05" and day "07" with time
            // "12:05:10" render as "5月7日 12:05:10".
            if (ds[0].indexOf("/") >= 0) {
                dates = ds[0].split("/");
            } else if (ds[0].indexOf(split) >= 0) {
                dates = ds[0].split("-");
            }

            // yyyy-MM-dd HH:mm:ss
            info = Integer.parseInt(dates[1]) + "月" + Integer.parseInt(dates[2])
                    + "日 " + ds[1];

            holder.timeText.setText(info);

			// The seconds are formatted as a UTC time of day to split them into hours, minutes and
			// seconds. For example 3725 gives "01:02:05", which becomes "1时2分5秒".
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			info = sdf.format(Long.valueOf(Long.valueOf(infos[1]) * 1000));
			String ds1[] = info.split(":", -1);
			int h = Integer.parseInt(ds1[0]);
			int m = Integer.parseInt(ds1[1]);
			int s = Integer.parseInt(ds1[2]);

			String info1 = "";
			// Zero parts are left out, so 3600 shows as "1时", and 0 seconds leaves the cell empty.
			if (h != 0) {
				info1 = h + "时";
			}
			if (m != 0) {
				info1 = info1 + m + "分";
			}
			if (s != 0) {
				info1 = info1 + s + "秒";
			}
			holder.durationText.setText(info1);
			return convertView;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}

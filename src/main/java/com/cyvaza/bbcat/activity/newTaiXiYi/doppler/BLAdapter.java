/*
 * Supplies a ListView with one text row per string in bluetoothsList. It inflates blue_lv_item for
 * each new row and caches that row's TextView in a ViewHolder stored in the row's tag, so recycled
 * rows skip the lookup.
 */
package com.cyvaza.bbcat.activity.newTaiXiYi.doppler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.bbcat.R;

import java.util.ArrayList;

public class BLAdapter extends BaseAdapter {
	private ArrayList<String> bluetoothsList = new ArrayList<String>();
	public LayoutInflater inflater = null;

	public BLAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public BLAdapter(Context context, ArrayList<String> bluetoothsList) {
		this(context);
		// The given list reference is stored as is, not copied.
		this.bluetoothsList = bluetoothsList;
	}

	public int getCount() {
		// A null list counts as zero rows.
		return bluetoothsList == null ? 0 : bluetoothsList.size();
	}

	public Object getItem(int position) {
		return bluetoothsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
	      private TextView bluetoothListTv;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag; only a fresh row is inflated
		// and searched.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.blue_lv_item, parent, false);
			holder.bluetoothListTv = (TextView) convertView.findViewById(R.id.bluetooth_list_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bluetoothListTv.setText(bluetoothsList.get(position));
		return convertView;
	}

}

/*
 * Builds a full-width dialog pinned to the screen bottom from a list of Bluetooth devices, showing
 * each device as its name above its address. The rows are made in the same order as the devices
 * list, so a tapped row's position indexes straight back into that list. The dialog closes before
 * the listener runs.
 */
package com.cyvaza.bbcat.widget;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvaza.bbcat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog listing the Bluetooth devices found; tapping one hands it to the listener and closes
 * the dialog.
 */
public class CustomBLEDialogFromBottom extends Dialog {

    /**
     * Receives the device picked from the list.
     */
    public interface OnItemClickListern {
        void OnitemClick(BluetoothDevice device);
    }

    public CustomBLEDialogFromBottom(Activity activity, final ArrayList<BluetoothDevice> devices, final OnItemClickListern listener) {
        super(activity, R.style.my_dialog);
        List<String> names = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            // There is one row per device, in list order; the click handler relies on that order
            // to map a position back to its device.
            names.add(device.getName() + "\n" + device.getAddress());
        }
        ListView listView = new ListView(activity);
        listView.setId(R.id.ble_list);
        listView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.OnitemClick(devices.get(position));
                }
            }
        });
        setContentView(listView);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The dialog spans the screen width and is only as tall as the list needs.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

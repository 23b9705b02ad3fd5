/*
 * Scans for nearby BLE devices whose name starts with "md", ignoring case, and lists them. Tapping
 * one stops the scan and opens the password screen for that device. This screen listens on the
 * EventBus and closes when a ConnectSuccess reports the right password.
 */
package com.cyvaza.bbcat.BluetoothBle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Home mode: looks for bands nearby (named MD_...) and lists them; a tap opens the band's
 * password screen. Closes once the band is connected.
 */
public class SearchBluetoothActivity extends SimpleActivity {

    @ViewInject(R.id.lv_device)
    private ListView lv_device;
    @ViewInject(R.id.tv_search_state)
    private TextView tv_search_state;

    /**
     * Kept in the same order as the adapter's names, so a tapped row's position indexes its
     * device.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BluetoothAdapter bluetoothAdapter;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_search_bluetooth;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).back().setTitle("搜索手环");
        EventBus.getDefault().register(this);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lv_device.setAdapter(adapter);
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The scan is stopped before the password screen opens.
                bluetoothAdapter.stopLeScan(scanCallback);
                skip(SearchBluetoothResultActivity.class, devices.get(position));
            }
        });
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        tv_search_state.setText("正在搜索手环...");
        // Found devices arrive through scanCallback until the scan is stopped here or in
        // onDestroy.
        bluetoothAdapter.startLeScan(scanCallback);
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The scan callback may run off the main thread, so the list and adapter are changed
            // only on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String name = device.getName();
                    // Devices without a name are skipped. A band found again by a later scan
                    // result is skipped, because BluetoothDevice compares by address.
                    if (name == null || !name.toLowerCase().startsWith("md") || devices.contains(device)) {
                        return;
                    }
                    devices.add(device);
                    adapter.add(name);
                    tv_search_state.setText("请选择您的手环");
                }
            });
        }
    };

    public void onEventMainThread(SearchBluetoothResultActivity.ConnectSuccess event) {
        // A wrong password keeps this list open so that another band can be chosen.
        if (event.passRight) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the scan even when no row was tapped.
        bluetoothAdapter.stopLeScan(scanCallback);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Binds a list of device beans to rows inflated from one layout. Each row gets the device name and
 * a status label, and five of its buttons are wired to the matching callback of one listener,
 * which receives this adapter, the tapped view and the row position. The listener may be set or
 * replaced at any time, because each click reads the field when it fires, not when the row is
 * bound.
 */
package com.cyvaza.bbcat.ezopen.ui.cameralist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;

/**
 * The rows of the camera list: a device's name and state, and its actions (live view, playback,
 * alarm messages, settings, share), which go to the listener with the row's position.
 */
public class EZCameraListAdapter extends BaseAdapter {

    /**
     * Each callback receives the adapter, the tapped view and the row position, so the receiver
     * finds the device with getItem(position). getView wires only play, playback, alarm, setting
     * and share.
     */
    public interface OnClickListener {
        void onPlayClick(BaseAdapter adapter, View view, int position);

        void onDeleteClick(BaseAdapter adapter, View view, int position);

        void onAlarmListClick(BaseAdapter adapter, View view, int position);

        void onRemotePlayBackClick(BaseAdapter adapter, View view, int position);

        void onSetDeviceClick(BaseAdapter adapter, View view, int position);

        void onDevicePictureClick(BaseAdapter adapter, View view, int position);

        void onDeviceVideoClick(BaseAdapter adapter, View view, int position);

        void onDeviceDefenceClick(BaseAdapter adapter, View view, int position);

        void onShareClick(BaseAdapter adapter, View view, int position);
    }

    private final Context context;
    private final List<EZDeviceInfo> list;
    /**
     * Null until setOnClickListener is called; until then every button click does nothing.
     */
    private OnClickListener listener;

    public EZCameraListAdapter(Context context, List<EZDeviceInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing instead of failing in size().
        return list == null ? 0 : list.size();
    }

    @Override
    public EZDeviceInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they follow a row's place in the list, not the device.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its inflated layout and is only rebound below. attachToRoot is
        // false because the list view attaches the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ez_camera_list_item, parent, false);
        }
        EZDeviceInfo device = list.get(position);
        ((TextView) convertView.findViewById(R.id.camera_name_tv)).setText(device.getDeviceName());
        ((TextView) convertView.findViewById(R.id.camera_status_tv)).setText(device.getStatus() == 1 ? "在线" : "离线");
        // Listeners are replaced on every bind because a recycled row would otherwise report the
        // position it was first bound to. Each anonymous listener captures the final position
        // parameter.
        convertView.findViewById(R.id.camera_play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPlayClick(EZCameraListAdapter.this, v, position);
            }
        });
        convertView.findViewById(R.id.camera_playback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRemotePlayBackClick(EZCameraListAdapter.this, v, position);
            }
        });
        convertView.findViewById(R.id.camera_alarm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAlarmListClick(EZCameraListAdapter.this, v, position);
            }
        });
        convertView.findViewById(R.id.camera_setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSetDeviceClick(EZCameraListAdapter.this, v, position);
            }
        });
        convertView.findViewById(R.id.camera_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onShareClick(EZCameraListAdapter.this, v, position);
            }
        });
        return convertView;
    }
}

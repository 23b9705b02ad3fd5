/*
 * A dialog anchored to the bottom of the screen that lists Track titles with position numbers,
 * marks the one playing and shows an album name in a header. initView inflates the layout,
 * stretches it to screen width, pins the window to the bottom and gives the list an inner adapter.
 * Callers fill it with update(tracks, index), move the marker with update(index), and open it with
 * Show() so the album name is written first. Tapping a row passes the adapter's list and the row
 * position to the item listener and closes the dialog. Each time the window gains focus, its
 * height is capped at 60 percent of the screen.
 */
package com.cyvaza.bbcat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.utils.Utils;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

public class CustomAudiolistDialogFromBottom extends Dialog {
    private LeDeviceListAdapter leDeviceListAdapter;
    private Context mContext;
    private Window dialogWindow;
    private ArrayList<Track> tracks;
    private int position;

    private OnClickListener onClickListener;

    public String getAudioAlbumName() {
        return AudioAlbumName;
    }

    public void setAudioAlbumName(String audioAlbumName) {
        AudioAlbumName = audioAlbumName;
    }

    /**
     * Only Show() writes this to the header, so a change while the dialog is open stays hidden
     * until Show() runs again.
     */
    private String AudioAlbumName;

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(int height);
    }

    private OnItemClickListern onItemClickListern;

    public interface OnItemClickListern {
        void OnitemClick(ArrayList<Track> tracks, int index);
    }

    /**
     * Only this constructor sets the item listener; with the others, tapping a row neither reports
     * the tap nor closes the dialog.
     */
    public CustomAudiolistDialogFromBottom(@NonNull Context context, OnItemClickListern onItemClickListern) {
        super(context, R.style.my_dialog);
        this.mContext = context;
        tracks = new ArrayList<>();
        this.onItemClickListern = onItemClickListern;
        initView();
    }

    public CustomAudiolistDialogFromBottom(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        initView();
    }

    protected CustomAudiolistDialogFromBottom(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        initView();
    }

    private TextView album_name;

    public void initView() {
        root = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_ble_dialog_custom, null);
        ListView listView = (ListView) root.findViewById(R.id.ble_list_view);
        album_name = (TextView) root.findViewById(R.id.album_name);
        leDeviceListAdapter = new LeDeviceListAdapter();
        listView.setAdapter(leDeviceListAdapter);
        listView.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.gray_f5f5f5))); //颜色
        listView.setDividerHeight(Utils.px2dip(mContext, 10.0F)); //高度
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (onItemClickListern != null) {
                    // Passes the adapter's own list rather than a copy, so a later update()
                    // changes the list the listener holds. The dialog closes only when a listener
                    // is set.
                    onItemClickListern.OnitemClick(leDeviceListAdapter.getMtracks(), position);
                    dismiss();// 关闭dialog
                }
            }
        });
        setContentView(root);
        //宽度铺满屏幕
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(lp);
        dialogWindow = getWindow();
        // Gravity BOTTOM holds the dialog at the lower screen edge, and outside taps cancel it.
        dialogWindow.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        this.setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.dialogstyle); //添加动画
    }

    /**
     * 设置专辑名并显示dialog
     */
    public void Show() {
        // Use Show() rather than show() so the current album name is written before the dialog
        // appears.
        album_name.setText(AudioAlbumName);
        show();
    }

    public void update(ArrayList<Track> tracks, int index) {
        // Replaces the rows: the adapter clears its list and copies the given tracks in, so it
        // does not hold the caller's list. index is the 0-based row to mark.
        leDeviceListAdapter.addDevice(tracks);
        leDeviceListAdapter.setCurrent_play_index(index);
        leDeviceListAdapter.notifyDataSetChanged();
    }

    public void update(int index) {
        // Only moves the playing marker; an index outside the list marks no row.
        leDeviceListAdapter.setCurrent_play_index(index);
        leDeviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        // The height is read from the laid-out decor view, so it is applied when focus arrives
        // rather than in initView.
        setHeight();
    }

    /**
     * 程序对高度进行处理
     */
    private void setHeight() {
        Window dialogWindow = getWindow();
        DisplayMetrics d = mContext.getResources()
                .getDisplayMetrics();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        int top = dialogWindow.getDecorView().getHeight(); //dialog的高度
        // Caps only tall content: on a 1920-pixel-high screen, a dialog of 1152 pixels or more is
        // set to 1152, while a shorter one keeps its height.
        if (top >= ((int) (d.heightPixels * 0.6))) {
            params.height = (int) (d.heightPixels * 0.6);
        }
        dialogWindow.setAttributes(params);
    }

    private class LeDeviceListAdapter extends BaseAdapter {
        private ArrayList<Track> mtracks;
        private LayoutInflater mInflator;
        /**
         * The 0-based playing position starts at 0, so the first row is marked until an index is
         * set.
         */
        private int Current_play_index;

        public LeDeviceListAdapter() {
            super();
            mtracks = new ArrayList<>();
            mInflator = LayoutInflater.from(mContext);
        }

        public void addDevice(Track device) {
            // Skips a track the list already contains according to Track.equals.
            if (!mtracks.contains(device)) {
                mtracks.add(device);
            }
        }

        public void addDevice(List<Track> devices) {
            mtracks.clear();
            mtracks.addAll(devices);
        }

        public void setCurrent_play_index(int index) {
            Current_play_index = index;
        }

        public Track getDevice(int position) {
            return mtracks.get(position);
        }

        public ArrayList<Track> getMtracks() {
            return mtracks;
        }

        public void clear() {
            mtracks.clear();
        }

        @Override
        public int getCount() {
            return mtracks.size();
        }

        @Override
        public Object getItem(int i) {
            return mtracks.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                // New row views keep a ViewHolder in their tag, so recycled rows skip the
                // findViewById lookups.
                view = mInflator.inflate(R.layout.audio_listi_tem_device, null);
                viewHolder = new ViewHolder();
                viewHolder.current_play_icon = (ImageView) view.findViewById(R.id.current_play_icon);
                viewHolder.audio_num = (TextView) view.findViewById(R.id.audio_num);
                viewHolder.audio_name = (TextView) view.findViewById(R.id.audio_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Track device = mtracks.get(i);
            // Row numbers are 1-based: position 0 shows 1.
            viewHolder.audio_num.setText("" + (i + 1));
            viewHolder.audio_name.setText(device.getTrackTitle());
            // Both branches set both views because rows are recycled. The number becomes INVISIBLE
            // rather than GONE, keeping its space so the titles stay aligned while the icon shows.
            if (Current_play_index == i) {
                viewHolder.audio_num.setVisibility(View.INVISIBLE);
                viewHolder.current_play_icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.audio_num.setVisibility(View.VISIBLE);
                viewHolder.current_play_icon.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    static class ViewHolder {
        ImageView current_play_icon;
        TextView audio_name;
        TextView audio_num;
    }

    /**
     * Inflated and assigned in initView before any other use.
     */
    private LinearLayout root;

}

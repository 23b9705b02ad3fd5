/*
 * Shows the account menu: the labels of R.array.mine_rows in a list, each click mapped by its
 * position onto a screen class in SCREENS. While the screen is open, a Baidu LocationClient looks
 * for one usable fix and keeps its latitude and longitude, which only the DocSearchActivity row
 * passes on. The DeviceDetect row gets the phone saved in "sp_bbcat", and the null entry logs out
 * and closes this screen.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.activity.DeviceDetect;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvaza.bbcat.BluetoothBle.BlueSettingsActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.DocSearchActivity;
import com.cyvaza.bbcat.activity.NewADD.RetroactionActivity;
import com.cyvaza.bbcat.activity.bracelet.FootPrintActivity;
import com.cyvaza.bbcat.activity.community.MyCommunityMessageActivity;
import com.cyvaza.bbcat.activity.food.FoodCategoryActivity;
import com.cyvaza.bbcat.activity.live.LiveNoticActivity;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.taixinyi.ui.taixinyiActivity;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

/**
 * 个人中心: opened from the home header's avatar; each row of R.array.mine_rows opens its screen.
 */
public class MineActivity extends SimpleActivity implements AdapterView.OnItemClickListener {

    /** The screens of the rows, in the order of R.array.mine_rows; the last row logs out. */
    private static final Class<?>[] SCREENS = {MyFollowActivity.class, MyMessageActivity.class,
            MyCommunityMessageActivity.class, DocSearchActivity.class, LiveNoticActivity.class,
            FoodCategoryActivity.class, FootPrintActivity.class, DeviceDetect.class, taixinyiActivity.class,
            BlueSettingsActivity.class, RetroactionActivity.class, AboutBuBuMaoActivity.class,
            AppProtocolActivity.class, CustomerServiceAssistantActivity.class, null};

    @ViewInject(R.id.mine_list)
    ListView mine_list;

    /**
     * Stays 0.0 until a usable fix arrives, so a search row clicked before then passes 0, 0.
     */
    private double lat;
    private double lng;
    private LocationClient locationClient;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_mine;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("个人中心").back();
        mine_list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.mine_rows)));
        mine_list.setOnItemClickListener(this);
        // One location fix, for the search row.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                int locType = location.getLocType();
                // Only GPS, network and offline fixes are kept. Any other type is ignored and the
                // client keeps running, so a later callback can still deliver a fix.
                if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                        && locType != BDLocation.TypeOffLineLocation) {
                    return;
                }
                // Stopping on the first good fix makes this a single reading, so lat and lng are
                // not refreshed while the screen stays open.
                locationClient.stop();
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
        });
        LocationClientOption option = new LocationClientOption();
        // bd09ll asks for Baidu's own latitude and longitude coordinates, and these are the values
        // DocSearchActivity receives.
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        // Also needed when no usable fix ever arrived, because the listener stops the client only
        // after one.
        locationClient.stop();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes SCREENS directly, so R.array.mine_rows must list its rows in the same
        // order and have no more than SCREENS' 15 entries; a 16th row would throw
        // ArrayIndexOutOfBoundsException.
        Class<?> screen = SCREENS[position];
        if (screen == null) {
            SimpleUtils.loginOut(activity);
            finish();
        } else if (screen == DocSearchActivity.class) {
            skip(screen, lat, lng);
        } else if (screen == DeviceDetect.class) {
            startActivity(new Intent(activity, screen).putExtra("phone", new SpUtil(activity, "sp_bbcat").getStringValue("bbcat_phone")));
        } else {
            skip(screen);
        }
    }
}

/*
 * Stand-in for the Baidu location SDK (not served, native): start() hands the device's last known
 * position (Android's LocationManager, and its Geocoder for the city when an address is asked for)
 * to the listeners on the main thread. With no known position no fix arrives.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        // A single fix is posted per start() and the scan span is ignored, whereas the Baidu
        // client repeats fixes at that interval when it is 1000 ms or more.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BDLocation fix = locate();
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    if (started && fix != null) {
                        l.onReceiveLocation(fix);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : lm.getProviders(false)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        // With no position the listeners hear nothing, where the Baidu SDK reports an error
        // location type instead.
        if (last == null) {
            return null;
        }
        String city = null;
        if (option.needAddress) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                city = found == null || found.isEmpty() ? null : found.get(0).getLocality();
            } catch (Exception e) {
                city = null;
            }
        }
        // Coordinates stay as Android gives them; the option's coordinate type is not applied.
        int type = LocationManager.GPS_PROVIDER.equals(last.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        return new BDLocation(type, last.getLatitude(), last.getLongitude(), city);
    }
}

// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves, and for the location
// device: start() takes Android's last known location and, when the option asks for it, the Geocoder's first
// address, and hands them to the listeners. No fix, no call. start() delivers at once, so
// stop() has nothing left running to end.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context mContext;
    private final Geocoder mGeocoder;
    private LocationClientOption mOption = new LocationClientOption();
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();

    public LocationClient(Context context) {
        mContext = context;
        mGeocoder = new Geocoder(context);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void stop() {
    }

    /**
     * Delivers at most once, on the calling thread; Baidu's client answers later and can repeat
     * each scan span.
     */
    public void start() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (fix == null || location.getTime() > fix.getTime())) {
                fix = location;
            }
        }
        if (fix == null) {
            return;
        }
        Address address = null;
        if (mOption.isNeedAddress) {
            try {
                List<Address> addresses = mGeocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            } catch (Exception e) {
                // no address: the fix goes out without one
            }
        }
        BDLocation location = new BDLocation(fix, address);
        for (BDAbstractLocationListener listener : mListeners) {
            listener.onReceiveLocation(location);
        }
    }
}

// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: a fix from Android's
// LocationManager with the Geocoder's address, when there is one.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {
    private final Location mLocation;
    private final Address mAddress;

    BDLocation(Location location, Address address) {
        mLocation = location;
        mAddress = address;
    }

    public String getAddrStr() {
        return mAddress == null ? null : mAddress.getAddressLine(0);
    }

    public String getProvince() {
        return mAddress == null ? null : mAddress.getAdminArea();
    }

    public String getCity() {
        return mAddress == null ? null : mAddress.getLocality();
    }

    public String getDistrict() {
        return mAddress == null ? null : mAddress.getSubLocality();
    }

    public String getStreet() {
        return mAddress == null ? null : mAddress.getThoroughfare();
    }

    public String getStreetNumber() {
        return mAddress == null ? null : mAddress.getSubThoroughfare();
    }

    /**
     * Android's own degrees; Baidu's are in the option's coordinate type.
     */
    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }
}

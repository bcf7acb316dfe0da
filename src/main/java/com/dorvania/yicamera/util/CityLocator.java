/*
 * Keeps a city code in preferences under KEY_CITY_CODE, together with the time it was stored under
 * LAST_GET_CITY_TIME. updateCityCodeIfStale asks an IP lookup service once the stored time is old
 * enough, and location updates from the listener are reverse-geocoded through reportLocation. Both
 * paths write the same two keys on success, so either one resets the staleness timer for the
 * other.
 */
package com.dorvania.yicamera.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dorvania.yicamera.http.OkHttpApiClient;
import com.dorvania.yicamera.http.callback.BaiduCallback;
import com.dorvania.yicamera.http.callback.IpApiCallback;
import com.syvolin.base.util.PreferenceHelper;

public class CityLocator {

    private static LocationManager locationManager;
    /**
     * Only location changes are acted on; provider and status changes are ignored.
     */
    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            reportLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void updateCityCodeIfStale() {
        // The default of 0 makes the first call on a fresh install always fetch.
        long lastGetCityTime = PreferenceHelper.getInstance().getLong("LAST_GET_CITY_TIME", 0L);
        // refresh at most once every 30 days
        if ((System.currentTimeMillis() - lastGetCityTime) > 2592000000L) {
            OkHttpApiClient.getDefaultInstance().getIpInfo(new IpApiCallback() {
                @Override
                public void onSuccess(String cityCode) {
                    PreferenceHelper.getInstance().putString("KEY_CITY_CODE", cityCode);
                    PreferenceHelper.getInstance().putLong("LAST_GET_CITY_TIME", System.currentTimeMillis());
                }

                // Failure and exception leave the stored time untouched, so the next call tries
                // again.
                @Override
                public void onFailure(String cityCode) {

                }

                @Override
                public void onException(Exception ex) {

                }
            });
        }
    }

    /**
     * A successful geocode overwrites any code from the IP lookup and restarts the refresh window;
     * failures change nothing.
     */
    private static void reportLocation(Location location) {
        OkHttpApiClient.getDefaultInstance().geocode(location, new BaiduCallback() {
            @Override
            public void onSuccess(String cityCode) {
                PreferenceHelper.getInstance().putString("KEY_CITY_CODE", cityCode);
                PreferenceHelper.getInstance().putLong("LAST_GET_CITY_TIME", System.currentTimeMillis());
            }

            @Override
            public void onFailure(int code, String response) {
            }

            @Override
            public void onException(Exception ex) {

            }
        });
    }
}

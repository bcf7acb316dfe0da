/*
 * Gates location features on a location provider being on and on coarse and fine location
 * permission. Callers use the shared instance, and checkLocationService either shows a dialog
 * leading to system location settings or starts a permission request whose outcome reaches the
 * given listener.
 */
package com.syvolin.cloud.e911.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.syvolin.base.ui.BaseActivity
import com.dorvania.yicamera.listener.SimpleDialogClickListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.base.permission.PermissionListener
import com.syvolin.base.permission.PermissionUtil
import com.syvolin.cloud.R

class LocationServiceManager private constructor() {
    private val permissionStorageArray: Array<String> = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Asks the user to turn on location when no provider is enabled,
     * otherwise requests the location permissions.
     */
    fun checkLocationService(baseActivity: BaseActivity, permissionRequestListener: PermissionListener): Boolean {
        val locationManager = baseActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either provider is enough, so with GPS off but network on the dialog is skipped and
        // permissions are requested.
        val enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (!enabled) {
            baseActivity.helper.showDialog(R.string.location_request,
                    R.string.system_cancel,
                    R.string.system_confirm,
                    object : SimpleDialogClickListener {
                        override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment?) {}
                        // Only confirm opens settings and cancel does nothing; either way the
                        // method has already returned false, so the caller must check again later.
                        override fun onDialogRightBtnClick(dialog: SimpleDialogFragment?) {
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            baseActivity.startActivity(intent)
                        }
                    })
        } else {
            val permissionUtil = PermissionUtil.of(baseActivity)
            permissionUtil.requestPermissions(baseActivity,
                    110, permissionRequestListener, *permissionStorageArray)
        }
        // True means only that a provider is on, since permission results arrive later through the
        // listener.
        return enabled
    }

    companion object {
        @JvmField
        val instance = SingletonHolder.holder
    }

    /**
     * Holds the single instance, which is reachable only through instance because the constructor
     * is private.
     */
    private object SingletonHolder {
        val holder = LocationServiceManager()
    }
}

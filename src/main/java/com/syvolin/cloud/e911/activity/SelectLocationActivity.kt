/*
 * Lets the user pick an address in two ways, typing for autocomplete predictions or moving the map
 * to list nearby places, and returns the chosen place to the caller. A tap on either list fetches
 * that place's details, turns them into an AddressInfo, sets it as the RESULT_OK extra and
 * finishes. The GoogleApiClient connects in onStart; each connection recenters the map on the last
 * known location. onMapReady must store the map before registerMapListener, whose camera-idle
 * listener updates centerLatLng; the autocomplete search then sends that as its center.
 * addressList and locationList are rebuilt on the main thread and copied into their adapters.
 */
package com.syvolin.cloud.e911.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.uber.autodispose.AutoDispose
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.common.AppLog
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.view.RecyclerViewDivider
import com.syvolin.cloud.R
import com.syvolin.cloud.e911.E911ModuleManager
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.e911.bean.GoogleAddress
import com.syvolin.cloud.e911.service.E911Service
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The Play services connection callbacks drive recentering, onMapReady drives the nearby-place
 * stream, and onMarkerClick swallows marker taps.
 */
class SelectLocationActivity : SimpleBarRootActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    /**
     * Filled by the e911Component inject call in onCreate, so it must not be touched before that
     * call.
     */
    @Inject
    lateinit var e911Service: E911Service
    private val TAG = "SelectLocationActivity"
    /**
     * Autocomplete predictions from the latest response. Item clicks index this list by row
     * position, so its order must match the rows the adapter last received.
     */
    private val addressList = mutableListOf<GoogleAddress>()
    /**
     * Nearby places from the latest camera-idle query, indexed by row position in the same way as
     * addressList.
     */
    private val locationList = mutableListOf<GoogleAddress>()
    private var manualUpdate = false
    private var mGoogleApiClient: GoogleApiClient? = null
    private var mGoogleMap: GoogleMap? = null
    private var markerOptions: MarkerOptions? = null
    /**
     * The map point under the middle of rlGoogleMap at the last camera idle. It stays null until
     * the first idle, and until then autocomplete sends an empty center string.
     */
    private var centerLatLng: LatLng? = null
    private val adapter = Adapter(R.layout.cl_item_google_address)
    private val locationAdapter = Adapter(R.layout.cl_item_google_address)
    /**
     * Set to true while the field is blank, so an autocomplete response that arrives after the
     * user cleared the text does not show the list again.
     */
    private var clearInput: Boolean = false
    private var googleKey: String? = null
    @Inject
    lateinit var yiStatistic: IYiStatistic

    /**
     * Holds its own copy of the rows, so clearing the source list leaves the displayed rows
     * unchanged until the next setData call.
     */
    inner class Adapter(resourceId : Int) : BaseRecyclerAdapter(resourceId) {
        private var googleAddressList = mutableListOf<GoogleAddress>()
        override fun getItemCount(): Int {
            return googleAddressList.size
        }

        override fun onBindViewData(holder: BaseRecyclerAdapter.AntsViewHolder?, position: Int) {
            holder!!.getTextView(R.id.tvAddress).text = googleAddressList[position].description
        }

        /**
         * Replaces every row and redraws the whole list. Passing an empty list empties the view.
         */
        fun setData(googleAddress: MutableList<GoogleAddress>) {
            googleAddressList.clear()
            googleAddressList.addAll(googleAddress)
            notifyDataSetChanged()
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any use of e911Service or yiStatistic, which are lateinit and throw if
        // read unset.
        E911ModuleManager.e911Component.inject(this)
        setContentView(R.layout.cl_activity_select_location)
        setTitle(R.string.activity_title_select_location)
        val fragment = supportFragmentManager.findFragmentById(R.id.fm_google_map) as SupportMapFragment
        // The map arrives later in onMapReady. Until then mGoogleMap is null, and the map calls in
        // setMyLocation are skipped.
        fragment.getMapAsync(this)
        // Only builds the client here. onStart connects it, and onConnected follows from that
        // connection.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build()
        }
        // The activity itself is the listener, so taps reach the onClick override below.
        findViewById<ImageView>(R.id.ivSelfLocation).setOnClickListener(this)
        // The ivCancel listener set further down replaces this one, because a View keeps a single
        // click listener. A tap on ivCancel therefore clears the text.
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener(this)
        googleKey = readKeyFromApplication()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(baseContext)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(RecyclerViewDivider(this, resources.getColor(R.color.line_color)))
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // Position indexes addressList. That matches the rows because onNext copies addressList
        // into this adapter.
        adapter.setItemClickListener { _, position ->
            run {
                val googleAddress = addressList[position]
                onItemClick(googleAddress)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.locationRecyclerview).layoutManager = LinearLayoutManager(baseContext)
        findViewById<RecyclerView>(R.id.locationRecyclerview).addItemDecoration(RecyclerViewDivider(this, resources.getColor(R.color.line_color)))
        findViewById<RecyclerView>(R.id.locationRecyclerview).setHasFixedSize(true)
        // Reports the statistic event first, then resolves the place the same way as an
        // autocomplete pick.
        locationAdapter.setItemClickListener { _, position ->
            run {
                val googleAddress = locationList[position]
                yiStatistic.from(this)
                    .event("e911_edit_address")
                    .param("action", "select_on_map")
                    .report()
                onItemClick(googleAddress)
            }
        }
        findViewById<RecyclerView>(R.id.locationRecyclerview).adapter = locationAdapter
        // Setting empty text fires the watcher's blank branch, which hides this button and the
        // prediction list.
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener() {
            findViewById<EditText>(R.id.etAddress).setText("")
        }
        registerKeyboardListener()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.ivSelfLocation) {
            manualUpdate = true
            setMyLocation()
        }

    }

    @SuppressLint("MissingPermission")
    private fun setMyLocation() {
        // Without the permission, this requests it and returns without moving the camera.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
        } else {
            mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
            var currentLocation: LatLng? = null
            // The camera move happens inside the nested Play services success listeners, at zoom
            // level 16. A null last location leaves the camera where it is.
            val locationObservable = Observable.create<Any> {
                val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this@SelectLocationActivity)
                fusedLocationProviderClient.locationAvailability.addOnSuccessListener {
                    fusedLocationProviderClient.lastLocation.addOnSuccessListener { task ->
                        if (task == null) {
                            return@addOnSuccessListener
                        }
                        val latLng = LatLng(task.latitude, task.longitude)
                        currentLocation = latLng
                        // Created on first use and kept in the field, so later calls only move its
                        // position.
                        if (markerOptions == null) {
                            markerOptions = MarkerOptions()
                        }
                        markerOptions?.position(latLng)
                        mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
                    }
                }
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            locationObservable.`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe() {
                        if (currentLocation != null) {
                            mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16f))
                        }
                    }
        }
    }

    /**
     * Each connection, including the one after every onStart, recenters on the user.
     */
    override fun onConnected(bundle: Bundle?) {
        AppLog.error(TAG, "connection connected ");
        setMyLocation()
    }

    override fun onConnectionSuspended(i: Int) {
        AppLog.error(TAG, "connection suspend $i");
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        AppLog.error(TAG, "connection failed " + connectionResult.errorMessage + " code = " + connectionResult.errorCode)
    }

    /**
     * Stores the map before registerMapListener, because that stream's body dereferences
     * mGoogleMap.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        AppLog.error(TAG, "onmap ready ");
        mGoogleMap = googleMap
        mGoogleMap?.setOnMarkerClickListener(this)
        registerMapListener()
    }

    /**
     * Unregisters the callbacks so the client no longer calls back into this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mGoogleApiClient?.unregisterConnectionCallbacks(this)
        mGoogleApiClient?.unregisterConnectionFailedListener(this)
        mGoogleApiClient?.disconnect()
    }

    /**
     * Returning true consumes the tap, so the map skips its default marker handling of opening the
     * info window and moving the camera.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        return true
    }

    override fun onStart() {
        super.onStart()
        // Connects while the activity is visible. onStop disconnects, so a restart runs
        // onConnected again.
        mGoogleApiClient?.connect()
    }

    override fun onStop() {
        super.onStop()
        mGoogleApiClient?.disconnect()
    }

    /**
     * Shows loading, fetches the details, and builds the AddressInfo on the io scheduler. On
     * success it finishes with the result; on error it hides loading and stays open.
     */
    private fun onItemClick(googleAddress: GoogleAddress) {
        showLoading()
        val placeDetailObservable = e911Service.getPlaceDetail(googleAddress.placeId)
                .observeOn(Schedulers.io())
                .map { detail ->
                    AppLog.debugSafe("place details $detail")
                    val info = AddressInfo()
                    val sb = StringBuilder()
                    // A component with several matching types hits several branches, and a later
                    // component of the same type overwrites zip, state or city. The street line
                    // follows component order. For example, street_number "12" then route "Oak St"
                    // gives "12 Oak St " with a trailing space; the reverse order gives "Oak St 12
                    // ".
                    detail.result.address_components.forEach { component ->
                        component.types.forEach {
                            when (it) {
                                "postal_code" -> info.zip = component.short_name
                                "route" -> {
                                    sb.append(component.short_name)
                                    sb.append(" ")
                                }
                                "street_number" -> {
                                    sb.append(component.short_name)
                                    sb.append(" ")
                                }
                                "administrative_area_level_1" -> info.state = component.short_name
                                "locality" -> info.city = component.short_name
                            }
                        }
                    }
                    info.line1 = sb.toString()
                    info
                }
                .observeOn(AndroidSchedulers.mainThread())
        // The subscription is tied to scopeProvider, so the result is not delivered once that
        // scope ends.
        placeDetailObservable.`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<AddressInfo>() {
                    override fun onNext(address: AddressInfo) {
                        dismissLoading()
                        val intent = Intent().apply {
                            // The caller reads the address from the "GOOGLE_ADDRESS" extra.
                            putExtra("GOOGLE_ADDRESS", address)
                        }
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }

                    // Only the loading view is dismissed, so the lists stay usable for another
                    // pick.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dismissLoading()
                    }
                })

    }

    /**
     * Reads the maps key from the manifest meta-data. If the package lookup throws
     * NameNotFoundException, it returns an empty string.
     */
    private fun readKeyFromApplication(): String {
        try {
            val appInfo: ApplicationInfo = packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            return appInfo.metaData.getString("com.google.android.geo.API_KEY")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return ""
        }
    }

    private fun registerKeyboardListener() {
        // Wraps the text field in a stream that emits the full text after every non-blank edit.
        // The blank branch clears and hides the predictions directly and emits nothing.
        val inputObservable = Observable.create<String> { emitter: ObservableEmitter<String> ->
            val etAddress = findViewById<EditText>(R.id.etAddress)
            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The check uses trimmed text, so spaces alone count as blank, but the
                    // untrimmed text is what gets emitted.
                    if (!TextUtils.isEmpty(s!!.toString().trim())) {
                        clearInput = false
                        emitter.onNext(s.toString())
                        findViewById<ImageView>(R.id.ivCancel).visibility = View.VISIBLE
                    } else {
                        clearInput = true
                        findViewById<ImageView>(R.id.ivCancel).visibility = View.GONE
                        addressList.clear()
                        adapter.setData(addressList)
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
            etAddress.addTextChangedListener(watcher)
            // Removes the watcher when the stream is disposed or fails. The removal is posted to
            // the view's thread, because disposal can happen off the main thread.
            emitter.setCancellable { etAddress.post { etAddress.removeTextChangedListener(watcher) } }
        }
                .switchMap {
                    var center: String = ""
                    if (centerLatLng != null) {
                        center = "${centerLatLng!!.latitude},${centerLatLng!!.longitude}"
                    }
                    e911Service.getAutoComplete(it, "address", center)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // keep only the predictions for the latest input
                    addressList.clear()
                    it.predictions.forEach {
                        var googleAddress = GoogleAddress()
                        googleAddress.placeId = it.place_id
                        googleAddress.description = it.description
                        addressList.add(googleAddress)
                    }
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
        inputObservable.`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<Any>() {
                    override fun onNext(addressInfo: Any) {
                        // Drops responses that arrive after the field went blank, because the
                        // blank branch has already emptied the list.
                        if (!clearInput) {
                            adapter.setData(addressList)
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppLog.errorSafe("get address error $e")
                        // An error ends the stream, so this subscribes again. The new subscription
                        // attaches a fresh watcher, and the cancellable of the ended stream
                        // removes the old one.
                        registerKeyboardListener()
                    }

                    override fun onComplete() {
                    }
                })
    }


    @SuppressLint("CheckResult")
    private fun registerMapListener() {
        // Emits once each time the camera stops moving. Setting the listener replaces any earlier
        // one on the same map.
        val cameraIdleObservable = Observable.create<Any> {
            mGoogleMap?.setOnCameraIdleListener {
                AppLog.debugSafe("location on camera idle called")
                // Uses the measured middle of rlGoogleMap; a 1080×800 layout gives Point(540,
                // 400). The projection then turns that pixel into a map coordinate.
                val centerPoint = Point(findViewById<RelativeLayout>(R.id.rlGoogleMap).measuredWidth / 2, findViewById<RelativeLayout>(R.id.rlGoogleMap).measuredHeight / 2)
                AppLog.debugSafe("location center x = ${centerPoint.x} center y = ${centerPoint.y}")
                centerLatLng = mGoogleMap!!.projection.fromScreenLocation(centerPoint)
                AppLog.debugSafe("location on camera idle lat = ${centerLatLng?.latitude} longt = ${centerLatLng?.longitude}")
                it.onNext("")
            }
        }
                .flatMap {
                    // Sends the center as "lat,lng" and passes the string "1000" as the second
                    // argument.
                    e911Service.getNearby("${centerLatLng?.latitude},${centerLatLng?.longitude}", "1000")
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    locationList.clear()
                    it.results.forEach {
                        val googleAddress = GoogleAddress()
                        googleAddress.placeId = it.place_id
                        googleAddress.description = it.name
                        locationList.add(googleAddress)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
        cameraIdleObservable.`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    // Copies the freshly rebuilt locationList into the adapter on the main thread.
                    override fun onNext(t: Any) {
                        locationAdapter.setData(locationList)
                    }

                    override fun onError(e: Throwable) {
                        AppLog.errorSafe("query nearby place error $e")
                        // Subscribes again after a failed query, which puts a new camera-idle
                        // listener on the map in place of the old one.
                        registerMapListener()
                    }

                    override fun onComplete() {
                    }

                })
    }

    companion object {
        /**
         * The request code passed to requestPermissions in setMyLocation.
         */
        var LOCATION_PERMISSION_REQUEST_CODE = 1
    }
}

/*
 * Wraps the fused location provider in RxJava types: a Single that reads the cached last location
 * and a Flowable that streams live updates. Both paths write each delivered fix into the shared
 * lastKnowLocation property, so it holds whichever fix arrived most recently from either one. Only
 * the update stream checks the fine-location permission, using the top-level helpers.
 */
package org.quadelor.rxlocation.services

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single

class GoogleLocationService(private val context: Context) {

    private val client: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    /**
     * Stays null until a fix is delivered; it is written from provider callbacks and never
     * cleared.
     */
    var lastKnowLocation: Location? = null

    @SuppressLint("MissingPermission")
    fun getLastKnowLocation(): Single<Location> {
        return Single.create<Location> { emitter ->
            client.lastLocation.addOnCompleteListener { task ->
                val location = if (task.isSuccessful) task.result else null
                if (location != null) {
                    lastKnowLocation = location
                    emitter.onSuccess(location)
                } else {
                    // A successful task can still carry a null result with no exception, so a
                    // fallback error keeps the Single from never finishing.
                    val error = task.exception ?: IllegalStateException("No last known location available")
                    emitter.onError(error)
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun getLocationUpdates(): Flowable<Location> {
        return Flowable.create<Location>({ emitter ->
            // setup callback
            val locationUpdateCallback = object : LocationCallback() {
                override fun onLocationResult(result: LocationResult) {
                    val location = result.lastLocation ?: return
                    lastKnowLocation = location
                    emitter.onNext(location)
                }
            }
            // Set before the permission check can return early, so disposing the stream always
            // asks the client to drop this callback.
            emitter.setCancellable { client.removeLocationUpdates(locationUpdateCallback) }

            // check if permission was granted
            if (!isRequiredPermissionGranted(context)) {
                emitter.onError(getErrorForMissingPermission(context))
                return@create
            }

            // request updates
            client.requestLocationUpdates(LocationRequest(), locationUpdateCallback, null)

        }, BackpressureStrategy.LATEST)
    }
}

fun isRequiredPermissionGranted(context: Context) = context.checkSelfPermission(ACCESS_FINE_LOCATION) == PERMISSION_GRANTED

/**
 * Names the app package and the missing permission in the error message.
 */
fun getErrorForMissingPermission(context: Context) = SecurityException("${context.packageName} lacks $ACCESS_FINE_LOCATION")

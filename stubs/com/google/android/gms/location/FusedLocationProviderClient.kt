// Stand-in for Google Play services' location client, on the platform's LocationManager.
package com.google.android.gms.location

import android.content.Context
import android.location.*
import android.os.Looper
import com.google.android.gms.tasks.Task

object LocationServices {
    fun getFusedLocationProviderClient(context: Context) =
        FusedLocationProviderClient(context.getSystemService(LocationManager::class.java)!!)
}

class FusedLocationProviderClient(private val manager: LocationManager) {
    val lastLocation get() = Task(runCatching { manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) })

    /**
     * This stub ignores the request and always asks GPS_PROVIDER for every fix, unlike Play
     * services, which applies the request's interval and priority.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) =
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, callback, looper)

    fun removeLocationUpdates(callback: LocationCallback) = manager.removeUpdates(callback)
}

class LocationRequest

class LocationResult(val lastLocation: Location?)

abstract class LocationCallback : LocationListener {
    abstract fun onLocationResult(result: LocationResult)

    override fun onLocationChanged(location: Location) = onLocationResult(LocationResult(location))
}

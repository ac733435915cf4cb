/*
 * Robolectric tests for GoogleLocationService's last-known-location query and its update stream.
 * Each test feeds fake GPS fixes through the shadow LocationManager. Each test class instance
 * builds its own service, so the tests share no location state.
 */
package org.quadelor.rxlocation.services

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.os.Looper.getMainLooper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleLocationServiceTest {
    private val app = getApplication()
    private val service = GoogleLocationService(app)

    /**
     * Returns the exact Location object that was pushed, so later checks can compare it with what
     * the service emitted.
     */
    private fun simulate(latitude: Double) = Location("gps").also {
        it.latitude = latitude
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(it)
        // Runs the pending main-looper tasks, so any callbacks posted for this fix have run before
        // the next step.
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun lastKnownLocation() {
        // With no fix yet, the query is expected to fail with this message rather than emit an
        // empty value.
        service.getLastKnowLocation().test().assertErrorMessage("No last known location available")
        val location = simulate(1.0)
        service.getLastKnowLocation().test().assertValue(location)
        assertEquals(location, service.lastKnowLocation)
    }

    @Test
    fun updatesUntilCancelled() {
        // Fine location must be granted first; the last test checks that without it the stream
        // fails with a SecurityException.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val subscriber = service.getLocationUpdates().test()
        val first = simulate(1.0)
        val second = simulate(2.0)
        subscriber.cancel()
        // This fix comes after cancel, so it must reach neither the subscriber nor the cached
        // lastKnowLocation, which stays at second.
        simulate(3.0)
        subscriber.assertValues(first, second)
        assertEquals(second, service.lastKnowLocation)
    }

    @Test
    fun updatesWithoutPermission() {
        service.getLocationUpdates().test().assertFailure({ it is SecurityException && ACCESS_FINE_LOCATION in it.message!! })
    }
}

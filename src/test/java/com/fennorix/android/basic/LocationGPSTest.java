/*
 * Checks that LocationGPS and ShowWeather both take the last GPS fix when they start and then
 * follow later fixes. A last-known location is planted in Robolectric's ShadowLocationManager
 * before either activity is built. A new fix is then simulated, and the main looper is drained so
 * the queued listener callbacks run. After that, the getters of both activities and of
 * LocationGPS.GetInstance() report the new coordinates.
 */
package com.fennorix.android.basic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fennorix.android.zlwd.ShowWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationGPSTest {

	private static Location fix(double latitude, double longitude, double altitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		// Stamped with the current time so the fix is not treated as stale.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void startedScreensKeepTheLastFixAndFollowUpdates() {
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		// Must come before the activities are set up, because they read the last known location
		// while starting.
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.2304, 121.4737, 4));

		LocationGPS locationGPS = Robolectric.buildActivity(LocationGPS.class).setup().get();
		ShowWeather showWeather = Robolectric.buildActivity(ShowWeather.class).setup().get();
		// A tolerance of 1e-9 allows only floating-point noise, so each coordinate must pass
		// through unchanged.
		assertEquals(31.2304, locationGPS.get_latitude(), 1e-9);
		assertEquals(121.4737, locationGPS.get_longitude(), 1e-9);
		assertEquals(4, locationGPS.get_altitude(), 1e-9);
		assertEquals(31.2304, showWeather.get_latitude(), 1e-9);
		assertEquals(121.4737, showWeather.get_longitude(), 1e-9);
		assertEquals(4, showWeather.get_altitude(), 1e-9);

		gps.simulateLocation(fix(39.9042, 116.4074, 44));
		// Location updates are delivered through the main looper; without idling, the asserts
		// below would still see the first fix.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(39.9042, locationGPS.get_latitude(), 1e-9);
		assertEquals(116.4074, locationGPS.get_longitude(), 1e-9);
		assertEquals(44, showWeather.get_altitude(), 1e-9);
		// The instance from GetInstance follows updates too, not only the activity object built
		// here.
		assertEquals(39.9042, LocationGPS.GetInstance().get_latitude(), 1e-9);
		assertEquals(116.4074, showWeather.get_longitude(), 1e-9);
	}
}

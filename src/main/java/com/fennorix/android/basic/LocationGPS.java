/*
 * An activity that shows the main layout, subscribes to GPS updates, and keeps the latest
 * latitude, longitude and altitude for other code to read through a static instance. onCreate
 * publishes itself as that instance and seeds the coordinates from the last known GPS fix. The
 * listener then overwrites them as fixes arrive, and onDestroy unsubscribes and clears the static
 * reference. The coordinates stay 0 until a non-null fix is seen.
 */
package com.fennorix.android.basic;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.fennorix.android.zlwd.R;

public class LocationGPS extends Activity
{
	/**
	 * Set to the running activity in onCreate and back to null in onDestroy.
	 */
	private static LocationGPS _instance = null;
	private double _latitude;
	private double _longitude;
	private double _altitude;
	public static LocationGPS GetInstance()
    {
        if (_instance == null)
        {
            // Until the activity has been created, an instance made here has no fix and its getters
            // return 0; onCreate puts the created activity in its place.
            _instance = new LocationGPS();
        }
        return _instance;
    }
    /* Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Published before the layout and location requests, so GetInstance returns this activity
        // from here on.
        _instance = this;
        setContentView(R.layout.main);
        // 获取LocationManager服务
        LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        // 第一个参数：GPS_PROVIDER
        // 第二个参数：更新间隔，即发送位置请求间隔
        // 第三个参数：位置变化小于多少米不回报
        // 第四个参数：位置监听器
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                10000, 0, locationListener);
        // The cached fix fills the coordinates at once instead of leaving them at 0 until the
        // first update; a null result leaves them unchanged.
        Location location = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null)
        {
            this.set_latitude(location.getLatitude());
            this.set_longitude(location.getLongitude());
            this.set_altitude(location.getAltitude());
        }
    }

    @Override
    public void onDestroy()
    {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        // Cleared so GetInstance does not return a destroyed activity; the next call creates a
        // fresh instance with no fix.
        _instance = null;
        super.onDestroy();
    }

    // 定义LocationListener
    private final LocationListener locationListener = new LocationListener()
    {
        // Runs on each GPS update and overwrites all three values together.
        public void onLocationChanged(Location location)
        {
            if (location != null)
            {
            	set_latitude(location.getLatitude());
            	set_longitude(location.getLongitude());
            	set_altitude(location.getAltitude());
            }
        }

        // GPS Provider被禁用时调用
        public void onProviderDisabled(String provider)
        {
        }

        // 当Status改变(GPS Provider可用和禁用)时调用
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        // GPS Provider被启用时调用
        public void onProviderEnabled(String provider)
        {
        }
    };
    
    /**
     * Public no-argument constructor, as the platform needs one to create the activity.
     */
    public LocationGPS()
    {
    	
    }

	/**
	 * The setters are private, so only this activity's own location code changes the coordinates.
	 */
	private void set_latitude(double _latitude) {
		this._latitude = _latitude;
	}

	public double get_latitude() {
		return _latitude;
	}

	private void set_longitude(double _longitude) {
		this._longitude = _longitude;
	}

	public double get_longitude() {
		return _longitude;
	}

	private void set_altitude(double _altitude) {
		this._altitude = _altitude;
	}

	public double get_altitude() {
		return _altitude;
	}
}

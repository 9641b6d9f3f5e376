/*
 * Reads the device's GPS position into latitude, longitude and altitude fields, plus a
 * "longitude,latitude" string in millionths of a degree. onCreate calls LocationGPS, which
 * registers locationListener for GPS updates and also polls the last known position. Both paths
 * fill the same fields, and onDestroy unregisters the listener so that updates stop with the
 * activity.
 */
package com.fennorix.android.zlwd;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.fennorix.android.common.Constants;

public class ShowWeather extends Activity 
{
  private double  _latitude;
  private double  _longitude;
  private double  _altitude;
  /**
   * Example: longitude 116.5 and latitude 39.25 become "116500000,39250000". The int cast
   * truncates toward zero, and even 180 degrees gives 180000000, which is within int range.
   */
  private String  _LatLong = "";
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    LocationGPS();
  }

  @Override
  public void onDestroy()
  {
    ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    super.onDestroy();
  }

  private void set_latitude(double _latitude) 
  {
    this._latitude = _latitude;
  }

  public double get_latitude() 
  {
    return _latitude;
  }

  private void set_longitude(double _longitude) 
  {
    this._longitude = _longitude;
  }

  public double get_longitude() 
  {
    return _longitude;
  }

  private void set_altitude(double _altitude)
  {
    this._altitude = _altitude;
  }

  public double get_altitude()
  {
    return _altitude;
  }
  
  
  // 申明LocationListner；
  private final LocationListener locationListener = new LocationListener()
  {
    public void onLocationChanged(Location location) 
    {
      if (location != null) 
      {
          set_latitude(location.getLatitude());
          set_longitude(location.getLongitude());
          set_altitude(location.getAltitude());
          
          String strMsg = Integer.toString((int)(get_longitude() * Math.pow(10, 6))) + ",";
          strMsg += Integer.toString((int) (get_latitude() * Math.pow(10, 6)));
          
          _LatLong = strMsg.replace(".", "");
          Log.d(Constants.TAG_LOG, strMsg);
      }
    }
    public void onProviderDisabled(String provider) 
    {
    }
    public void onProviderEnabled(String provider)
    {
    }
    public void onStatusChanged(String provider, int status, Bundle extras) 
    {
    }
  };
  
  private void LocationGPS()
  {
    try
    {
      LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // 创建LocationManager

      // Asks for updates at least 10000 ms apart with no minimum distance change; they arrive on
      // locationListener.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, locationListener);

      // 获得当前gps 位置
      Location location = null;
      // Makes up to three reads, each failed one followed by a 100 ms sleep, so with no position
      // the main thread waits about 300 ms; an interrupted sleep just moves on to the next try.
      for (int i = 0; i < 3; i++) 
      {
          location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
          if (location != null) 
          { 
              break;
          }
          try 
          {
              Thread.sleep(100);
          } 
          catch (Exception e) {
              continue;
          }
      }
      
      // If no position was found, location is null, so these calls throw and the catch below logs
      // it; the fields then stay at 0 and "" until the listener reports.
      set_latitude(location.getLatitude());
      set_longitude(location.getLongitude());
      set_altitude(location.getAltitude());
      String strLatLong = Integer.toString((int) (get_longitude() * Math.pow(10, 6))) + ",";
      strLatLong += Integer.toString((int) (get_latitude() * Math.pow(10, 6)));
      
      strLatLong = strLatLong.replace(".", "");
      _LatLong = strLatLong;

    }
    catch(Exception ex)
    {
      Log.e(Constants.TAG_LOG, ex.toString() );
    }

  }

  
}

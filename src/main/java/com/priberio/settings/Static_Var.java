/*
 * Process-wide static settings: shared preferences, service base URLs, app and device identifiers,
 * and the last known location stored as strings. getLocationInfo reads mContext, so mContext must
 * be assigned before it is called.
 */
package com.priberio.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

public class Static_Var {
    public static SharedPreferences mySharedPreferences;
    public static SharedPreferences.Editor myEditor;
    
    public static String PribeRioUrlTW = "http://service-tw.example/";
    public static String PribeRioUrlCN = "http://service-cn.example/";

    
    // 操作介面網址
    public static String RealUrl = PribeRioUrlCN;
    
    public static Context mContext;
    
    public static String appID;
    
    public static String LANGUAGE;
    
    public static String merID = "YOUR_MERCHANT_ID";
    
    public static String VERSIONRELEASE;
    public static String MANUFACTURER;
    public static String MODEL;
    
    public static String dLat = "0";
    public static String dLng = "0";
    
    
    /**
     * Uses the network provider's last cached fix without requesting a new one. When no fix is
     * available, the coordinates revert to "0" rather than keeping their previous values.
     */
    public static void getLocationInfo()
    {
    	LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE); 
		Location location = lm.getLastKnownLocation(
		LocationManager.NETWORK_PROVIDER);
    	
    	if(location != null) {
    		double latitude =location.getLatitude(); //緯度
    		double Longitude = location.getLongitude(); //經度
    		dLat = latitude+"";
    		dLng = Longitude+"";
    	}
    	else
    	{
            dLat = "0" ;
            dLng = "0" ;
    	}
    }
}

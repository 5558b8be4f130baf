/*
 * Builds Intents that open MapActivity in shop, floor, parking or child-location modes, with the
 * mode and target passed as extras, and starts them through ActivityStartHelper. Three floor entry
 * points first ask MapDataHelper for the floor's map data and start the activity only when it
 * exists; otherwise they show a toast. The child-location and parking entry points first request
 * coarse location through Acp and build the Intent only inside the granted callback. The helper
 * also keeps a saved parking record in two SharedPreferences files, a main one and a temporary
 * one, each with its own get, set and clear. The parking entry points that take no target read the
 * main record to choose parkingtype.
 */
package com.bradetec.kingmo.map.helper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.bradetec.kingmo.map.activity.MapActivity;
import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.bean.ParkingMineInfo;
import com.bradetec.kingmo.map.svg.SVGHelper;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

public class MapActivityHelper {
    private static final String TAG = "MapActivityHelper";

    /**
     * Keys of the main parking record; all of them live in the SP_NAME file, so clearParkingMine
     * wipes exactly this set.
     */
    private final String SP_NAME = "MAP_PARKING_SP";
    private final String SP_KEY_MINEID = "MAP_PARKING_MINEID";
    private final String SP_KEY_MINEFLOOR = "MAP_PARKING_MINEFLOOR";
    private final String SP_KEY_MINEFLOORSTRING = "MAP_PARKING_MINEFLOORSTRING";
    private final String SP_KEY_MINEFPARKINGSTRING = "MAP_PARKING_MINE_PARKINGSTRING";
    private final String SP_KEY_MINEPARKINGTIME = "MAP_PARKING_MINE_PARKINGTIME";

    /**
     * A parallel key set in a separate file, so the temporary record can be written or cleared
     * without touching the main one.
     */
    private final String SP_NAME_TEMP = "MAP_PARKING_SP_TEMP";
    private final String SP_KEY_MINEID_TEMP = "MAP_PARKING_MINEID_TEMP";
    private final String SP_KEY_MINEFLOOR_TEMP = "MAP_PARKING_MINEFLOOR_TEMP";
    private final String SP_KEY_MINEFLOORSTRING_TEMP = "MAP_PARKING_MINEFLOORSTRING_TEMP";
    private final String SP_KEY_MINEFPARKINGSTRING_TEMP = "MAP_PARKING_MINE_PARKINGSTRING_TEMP";
    private final String SP_KEY_MINEPARKINGTIME_TEMP = "MAP_PARKING_MINE_PARKINGTIME_TEMP";

    /**
     * Only maptype is sent; selectid and floorid are left to whatever defaults MapActivity applies
     * when those extras are absent.
     */
    public void goShop(Context context){
        Intent i = new Intent(context, MapActivity.class);
        i.putExtra("maptype", MapDataHelper.MAP_TYPE_SHOP);
        ActivityStartHelper.startActivity(context,i,null);
    }

    /**
     * Starts the activity only when getMapInfoByFloor returns data for floorid, so the map screen
     * is never opened for a floor with no map data.
     */
    public void goFloor(Context context, int floorid,int maptype) {
        try{
            Intent i = new Intent(context, MapActivity.class);
            MapDataHelper mapDataHelper = new MapDataHelper();
            MapDataInfo info = mapDataHelper.getMapInfoByFloor(floorid);
            if(info != null) {
                i.putExtra("maptype", maptype);
                // selectid goes in as an int 0 here, while the goShop overloads below pass a Long
                // object, so the stored extra's type depends on which entry point was used.
                i.putExtra("selectid",0);
                i.putExtra("floorid",floorid);
                ActivityStartHelper.startActivity(context,i,null);
            }else{
                // The toast text means "map download failed".
                Toast.makeText(context, "地图下载失败", Toast.LENGTH_SHORT).show();
                // Restarts SVG loading in the background with the application context, which
                // outlives the calling Activity, so the work is not bound to a screen that may
                // close.
                SVGHelper svgHelper = new SVGHelper();
                svgHelper.initSVGInBackground(context.getApplicationContext());
            }
            // Logged on both branches, whether or not the activity was started.
            Log.d(TAG, "floorid:"+floorid);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The child variant of goFloor: the map type is fixed to MAP_TYPE_ALL and isChild is forced to
     * true, while isShowSelf and phoneMac are forwarded unchanged.
     */
    public void goFloor(Context context, int floorid,boolean isShowSelf,String phoneMac) {
        try{
            Intent i = new Intent(context, MapActivity.class);
            MapDataHelper mapDataHelper = new MapDataHelper();
            MapDataInfo info = mapDataHelper.getMapInfoByFloor(floorid);
            if(info != null) {
                i.putExtra("maptype", MapDataHelper.MAP_TYPE_ALL);
                i.putExtra("selectid",0);
                i.putExtra("isShowSelf",isShowSelf);
                i.putExtra("isChild",true);
                i.putExtra("floorid",floorid);
                i.putExtra("phoneMac",phoneMac);
                ActivityStartHelper.startActivity(context,i,null);
            }else{
                Toast.makeText(context, "地图下载失败", Toast.LENGTH_SHORT).show();
                SVGHelper svgHelper = new SVGHelper();
                svgHelper.initSVGInBackground(context.getApplicationContext());
            }
            Log.d(TAG, "floorid:"+floorid);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds a route end (idend) and an elevator-tip flag to the floor launch. When map data is
     * missing it only shows the toast and, unlike the two goFloor overloads, does not restart SVG
     * loading.
     */
    public void goFloorAndSetEnd(Context context, int floorid,int maptype,String ID_END,Boolean showElevatorTip) {
        try{
            Intent i = new Intent(context, MapActivity.class);
            MapDataHelper mapDataHelper = new MapDataHelper();
            MapDataInfo info = mapDataHelper.getMapInfoByFloor(floorid);
            if(info != null) {
                i.putExtra("maptype", maptype);
                i.putExtra("selectid",0);
                i.putExtra("floorid",floorid);
                i.putExtra("idend",ID_END);
                // showElevatorTip is a Boolean object, so Java picks the Serializable putExtra
                // overload and the value is stored boxed, not as a primitive boolean.
                i.putExtra("elevator",showElevatorTip);
                ActivityStartHelper.startActivity(context,i,null);
            }else{
                Toast.makeText(context, "地图下载失败", Toast.LENGTH_SHORT).show();
            }
            Log.d(TAG, "floorid:"+floorid);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the shop map on a given floor with no map-data check, so the activity starts even when
     * that floor has no map data.
     */
    public void goShop(Context context, int floorid) {
        Intent i = new Intent(context, MapActivity.class);
        i.putExtra("maptype", MapDataHelper.MAP_TYPE_SHOP);
        i.putExtra("selectid",0);
        i.putExtra("floorid",floorid);
        ActivityStartHelper.startActivity(context,i,null);
        Log.d(TAG, "floorid:"+floorid);
    }

    /**
     * isCheckIcon is passed as a String. Because selectid is a Long object, it binds to the
     * Serializable putExtra overload and is stored as a Long.
     */
    public void goShop(Context context, Long selectid, int floorid,String isIcon) {
        Intent i = new Intent(context, MapActivity.class);
        i.putExtra("isCheckIcon",isIcon);
        i.putExtra("maptype", MapDataHelper.MAP_TYPE_SHOP);
        i.putExtra("selectid",selectid);
        i.putExtra("floorid",floorid);
        ActivityStartHelper.startActivity(context,i,null);
        Log.d(TAG, "floorid:"+floorid);
    }

    public void goShop(Context context, Long selectid, int floorid) {
        Intent i = new Intent(context, MapActivity.class);
        i.putExtra("maptype", MapDataHelper.MAP_TYPE_SHOP);
        i.putExtra("selectid",selectid);
        i.putExtra("floorid",floorid);
        // isLocation is set to false only in this overload and in goParking; the other shop
        // launches leave it unset.
        i.putExtra("isLocation",false);
        ActivityStartHelper.startActivity(context,i,null);
        Log.d(TAG, "selectid:"+selectid+",floorid:"+floorid);
    }

    /**
     * The Intent is built and started only inside onGranted, after Acp reports that
     * ACCESS_COARSE_LOCATION is held, so nothing opens while the permission is refused.
     */
    public void goChildLocation(final Context context, final int floorid,final String phoneMac) {
        Acp.getInstance(context).request(new AcpOptions.Builder().setPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        // 权限获取成功
                        try {
                            Intent i = new Intent(context, MapActivity.class);
                            i.putExtra("isChild", true);
                            i.putExtra("maptype", MapDataHelper.MAP_TYPE_ALL);
                            i.putExtra("floorid",floorid);
                            i.putExtra("selectid", 0);
                            i.putExtra("phoneMac", phoneMac);
                            ActivityStartHelper.startActivity(context,i,null);
                        }catch (SecurityException e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions) {
                        // On denial the user sees a short toast meaning "permission acquisition
                        // failed", and no activity is started.
                        ToastHelper.showToastShort(context, "权限获取失败");
                    }
                });
    }

    /**
     * Launches the shop-type map with parkingfloor set to true, after the same coarse-location
     * permission gate.
     */
    public void goParking(final Context context, final Long selectid, final int floorid) {
        Acp.getInstance(context).request(new AcpOptions.Builder().setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        // 权限获取成功
                        try {
                            Intent i = new Intent(context, MapActivity.class);
                            i.putExtra("maptype", MapDataHelper.MAP_TYPE_SHOP);
                            i.putExtra("selectid", selectid);
                            i.putExtra("floorid", floorid);
                            i.putExtra("parkingfloor", true);
                            i.putExtra("isLocation", false);
                            ActivityStartHelper.startActivity(context, i, null);
                        }catch (SecurityException e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastHelper.showToastShort(context, "权限获取失败");
                    }
                });
        // This log runs as soon as the permission request has been issued, whatever its outcome.
        Log.d(TAG, "selectid:"+selectid+",floorid:"+floorid);
    }

    /**
     * Opens the parking map in parkingtype 10. dejiAreaId and dejiFloorId are sent as String
     * extras, while floorid stays an int extra.
     */
    public void goParkingNull(final Context context,final int dejiFloorId, final int dejiAreaId, final int floorid) {
        Acp.getInstance(context).request(new AcpOptions.Builder().setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        // 权限获取成功
                        try {
                            Intent i = new Intent(context, MapActivity.class);
                            i.putExtra("maptype", MapDataHelper.MAP_TYPE_PARKING);
                            i.putExtra("parkingtype", 10);
                            // Concatenating with "" turns the int into its decimal text, for
                            // example 3 becomes "3", under the key "area".
                            i.putExtra("area", dejiAreaId + "");
                            i.putExtra("floorid", floorid);
                            i.putExtra("flooridDeji", dejiFloorId + "");
                            i.putExtra("parkingfloor", true);
                            ActivityStartHelper.startActivity(context, i, null);
                        }catch (SecurityException e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastHelper.showToastShort(context, "权限获取失败");
                    }
                });
    }


    /**
     * Picks parkingtype 12 when the main store holds a record whose id is greater than 0, and 11
     * otherwise. For example, a saved id of 7 gives 12, and a cleared store leaves the id unset
     * and gives 11.
     */
    public void goParkingMine(final Context context) {
        Acp.getInstance(context).request(new AcpOptions.Builder().setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        // 权限获取成功
                        try {
                            Intent i = new Intent(context, MapActivity.class);
                            i.putExtra("maptype", MapDataHelper.MAP_TYPE_PARKING);
                            // Read inside the callback, so the choice reflects the record as it
                            // stands when permission is granted, not when goParkingMine was
                            // called.
                            ParkingMineInfo mineinfo = getParkingMine(context);
                            if (mineinfo != null && mineinfo.getParking_id() > 0) {
                                i.putExtra("parkingtype", 12);
                            } else {
                                i.putExtra("parkingtype", 11);
                            }
                            ActivityStartHelper.startActivity(context, i, null);
                        }catch (SecurityException e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastHelper.showToastShort(context, "权限获取失败");
                    }
                });
    }


    /**
     * Same parkingtype choice as goParkingMine, with showline also set to false.
     */
    public void goParkingMineSelect(final Context context) {
        Acp.getInstance(context).request(new AcpOptions.Builder().setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        // 权限获取成功
                        try {
                            Intent i = new Intent(context, MapActivity.class);
                            i.putExtra("maptype", MapDataHelper.MAP_TYPE_PARKING);
                            ParkingMineInfo mineinfo = getParkingMine(context);
                            if (mineinfo != null && mineinfo.getParking_id() > 0) {
                                i.putExtra("parkingtype", 12);
                            } else {
                                i.putExtra("parkingtype", 11);
                            }
                            i.putExtra("showline", false);
                            ActivityStartHelper.startActivity(context, i, null);
                        }catch (SecurityException e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastHelper.showToastShort(context, "权限获取失败");
                    }
                });
    }
    /**
     * A stored id above 0 marks a record as present. Only then are the floor, string and time
     * fields copied from the file. With no id stored, the default 0 fails the test and a fresh,
     * unfilled ParkingMineInfo is returned, never null.
     */
    public ParkingMineInfo getParkingMine(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        ParkingMineInfo mineinfo = new ParkingMineInfo();
        // 0 is the absent marker; saving a record whose id is 0 or negative makes this getter
        // treat the store as empty.
        long mParkingMineID = sp.getLong(SP_KEY_MINEID, 0);
        if (mParkingMineID > 0) {
            mineinfo.setParking_id(mParkingMineID);
            mineinfo.setFloor_int(sp.getInt(SP_KEY_MINEFLOOR, 0));
            mineinfo.setFloor_string(sp.getString(SP_KEY_MINEFLOORSTRING, null));
            mineinfo.setParking_string(sp.getString(SP_KEY_MINEFPARKINGSTRING, null));
            mineinfo.setParking_time(sp.getLong(SP_KEY_MINEPARKINGTIME, 0));
        }
        return mineinfo;
    }

    /**
     * Writes all five fields at once. mineinfo must be non-null, because its getters are called
     * without a check.
     */
    public void setParkingMine(Context context, ParkingMineInfo mineinfo) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(SP_KEY_MINEID, mineinfo.getParking_id());
        editor.putInt(SP_KEY_MINEFLOOR, mineinfo.getFloor_int());
        // Under the SharedPreferences contract, putString with null removes the key, so a later
        // getString returns the null default.
        editor.putString(SP_KEY_MINEFLOORSTRING, mineinfo.getFloor_string());
        editor.putString(SP_KEY_MINEFPARKINGSTRING, mineinfo.getParking_string());
        editor.putLong(SP_KEY_MINEPARKINGTIME, mineinfo.getParking_time());
        // commit() writes synchronously before returning, so a getParkingMine call right after
        // sees the new values.
        editor.commit();
    }

    /**
     * Clears every key in the main file, which holds only this record; the temporary file is a
     * different name and is left intact.
     */
    public void clearParkingMine(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /***以下哦是暂时保存的***/
    public ParkingMineInfo getParkingMineTemp(Context context) {
        // Mirrors getParkingMine against the temporary file and keys, with the same rule that an
        // id above 0 marks a record as present.
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_TEMP, Context.MODE_PRIVATE);
        ParkingMineInfo mineinfo = new ParkingMineInfo();
        long mParkingMineID = sp.getLong(SP_KEY_MINEID_TEMP, 0);
        if (mParkingMineID > 0) {
            mineinfo.setParking_id(mParkingMineID);
            mineinfo.setFloor_int(sp.getInt(SP_KEY_MINEFLOOR_TEMP, 0));
            mineinfo.setFloor_string(sp.getString(SP_KEY_MINEFLOORSTRING_TEMP, null));
            mineinfo.setParking_string(sp.getString(SP_KEY_MINEFPARKINGSTRING_TEMP, null));
            mineinfo.setParking_time(sp.getLong(SP_KEY_MINEPARKINGTIME_TEMP, 0));
        }
        return mineinfo;
    }

    /**
     * Mirrors setParkingMine against the temporary file and keys, and likewise commits
     * synchronously.
     */
    public void setParkingMineTemp(Context context, ParkingMineInfo mineinfo) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_TEMP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(SP_KEY_MINEID_TEMP, mineinfo.getParking_id());
        editor.putInt(SP_KEY_MINEFLOOR_TEMP, mineinfo.getFloor_int());
        editor.putString(SP_KEY_MINEFLOORSTRING_TEMP, mineinfo.getFloor_string());
        editor.putString(SP_KEY_MINEFPARKINGSTRING_TEMP, mineinfo.getParking_string());
        editor.putLong(SP_KEY_MINEPARKINGTIME_TEMP, mineinfo.getParking_time());
        editor.commit();
    }

    /**
     * Clears only the temporary file; the main record stays as it was.
     */
    public void clearParkingMineTemp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_TEMP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
}

/*
 * Reacts to a tap on a floor list item by opening MapActivity with the tapped position, plus the
 * map type, parking type and end id fixed at construction. It then finishes the calling activity.
 */
package com.bradetec.kingmo.map.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bradetec.kingmo.map.activity.MapActivity;

public class SelectFloorItemClickListener implements AdapterView.OnItemClickListener {

	Activity activity = null;
	int mMapType,mParkingType;
	String ID_END="";
	public SelectFloorItemClickListener(Activity activity, int maptype,int parkingtype,String idend) {

		this.activity = activity;
		this.mMapType=maptype;
		this.mParkingType=parkingtype;
		this.ID_END = idend;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		Intent i = new Intent(activity, MapActivity.class);
		i.putExtra("position", position);
		i.putExtra("maptype", mMapType);
		i.putExtra("parkingtype", mParkingType);
		i.putExtra("canchangeposition", false);
		i.putExtra("idend",ID_END);
		activity.startActivity(i);
		// Finishing after starting removes this list from the back stack, so Back from the map
		// does not return here.
		activity.finish();
		
	}
}

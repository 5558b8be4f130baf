// Stand-in for the Baidu map SDK: an icon for map overlays.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}

/*
 * Holds one selectable map object read from svg attributes, plus its shape. setPath caches the
 * shape's bounds in left, top, right and bottom, and the center, width and contains methods work
 * from those fields. Because path is transient, the bounds survive serialization while the shape
 * does not, so a restored object falls back to rectangle tests.
 */
package com.bradetec.kingmo.map.bean;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.Serializable;

/**
 * 地图上一个可选中的对象（店铺、服务设施、车位、建筑），由 SVGBuilder 从 svg 元素的属性读出。
 * stype 见 MapConfig.SERVICE_TYPE_*，click 见 MapConfig.CLICK_*，display 见 MapConfig.DISPLAY_*。
 * 范围 left/top/right/bottom 为地图坐标；path 只在本次解析中有效，不随 Gson 保存。
 */
public class SVGModelInfo implements Serializable {
	private String id;
	private String sid;
	private String shop_name;
	private String shop_icon;
	private String location;
	private String stype;
	private String floor;
	private String click;
	private String display;
	private float left;
	private float top;
	private float right;
	private float bottom;
	private transient Path path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getShop_icon() {
		return shop_icon;
	}

	public void setShop_icon(String shop_icon) {
		this.shop_icon = shop_icon;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStype() {
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public Path getPath() {
		return path;
	}

	/**
	 * The path must not be null. SVGBuilder calls this again after adding each child shape to a
	 * group's path, so the cached bounds grow with the group; e.g. a rect from (10,20) to (50,40)
	 * gives center (30,30) and width 40.
	 */
	public void setPath(Path path) {
		this.path = path;
		RectF r = new RectF();
		path.computeBounds(r, true);
		left = r.left;
		top = r.top;
		right = r.right;
		bottom = r.bottom;
	}

	public float getCenterX() {
		return (left + right) / 2;
	}

	public float getCenterY() {
		return (top + bottom) / 2;
	}

	public float getWidth() {
		return right - left;
	}

	/**
	 * 点是否落在对象内：有 path 时按形状判断，否则按外接矩形判断
	 */
	public boolean contains(float x, float y) {
		// Cheap bounds test first; it is the whole test when the path is gone.
		if (x < left || x > right || y < top || y > bottom) {
			return false;
		}
		if (path == null) {
			return true;
		}
		// The clip is the bounds rounded outward plus one pixel so edge pixels of the shape are
		// kept; the point is truncated to ints before the lookup.
		Region clip = new Region((int) Math.floor(left), (int) Math.floor(top),
				(int) Math.ceil(right) + 1, (int) Math.ceil(bottom) + 1);
		Region region = new Region();
		region.setPath(path, clip);
		return region.contains((int) x, (int) y);
	}
}

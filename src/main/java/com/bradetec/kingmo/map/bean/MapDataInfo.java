/*
 * Serializable description of one floor's map: an SVG file name or SVG text, floor number and
 * labels, a location_random flag, map type and version, an isAssetFile flag and a map_url, the
 * zoom limits and step, and the map's width and height. The constructor fills every field except
 * svg_string and map_url, which keep their initializers until their setters are called. Every
 * field also has a setter, so any value can change after construction.
 */
package com.bradetec.kingmo.map.bean;

import java.io.Serializable;

public class MapDataInfo implements Serializable {

	private String svg_filename = "";
	private String svg_string = "";
	private int floor_int = 0;
	private String floor_string = "";
	private String floor_desc = "";
	/**
	 * A boxed Boolean: both the constructor and the setter accept null, so getLocation_random can
	 * return null and any caller that unboxes it has to allow for that.
	 */
	private Boolean location_random = false;
	private int map_type = 0;
	private int version = 0;
	/**
	 * The constructor takes a primitive boolean and autoboxes it, so this is non-null after
	 * construction; only setIsAssetFile can make it null.
	 */
	private Boolean isAssetFile = true;
	private String map_url = "";
	/**
	 * The defaults of 3.0, 0.5 and 1.0 only matter during field initialization; the single
	 * constructor always overwrites all three with its arguments.
	 */
	private float maxscale = 3.0f;
	private float minscale = 0.5f;
	private float scalestep = 1.0f;
	/**
	 * width and height have no initializer, but the single constructor always sets them.
	 */
	private double width;
	private double height;

	public MapDataInfo(String svg_filename, int floor_int, String floor_string,
			String floor_desc, Boolean location_random, int map_type,
			int version, boolean isAssetFile, float maxscale, float minscale,
			float scalestep, double width, double height) {
		super();
		this.svg_filename = svg_filename;
		this.floor_int = floor_int;
		this.floor_desc = floor_desc;
		this.floor_string = floor_string;
		this.location_random = location_random;
		this.map_type = map_type;
		this.version = version;
		this.isAssetFile = isAssetFile;
		this.maxscale = maxscale;
		this.minscale = minscale;
		this.scalestep = scalestep;
		this.width = width;
		this.height = height;

	}

	public String getMap_url() {
		return map_url;
	}

	public void setMap_url(String map_url) {
		this.map_url = map_url;
	}

	public float getScalestep() {
		return scalestep;
	}

	public void setScalestep(float scalestep) {
		this.scalestep = scalestep;
	}

	public float getMaxscale() {
		return maxscale;
	}

	public void setMaxscale(float maxscale) {
		this.maxscale = maxscale;
	}

	public float getMinscale() {
		return minscale;
	}

	public void setMinscale(float minscale) {
		this.minscale = minscale;
	}

	public String getSvg_filename() {
		return svg_filename;
	}

	public void setSvg_filename(String svg_filename) {
		this.svg_filename = svg_filename;
	}

	public String getSvg_string() {
		return svg_string;
	}

	public void setSvg_string(String svg_string) {
		this.svg_string = svg_string;
	}

	public int getFloor_int() {
		return floor_int;
	}

	public void setFloor_int(int floor_int) {
		this.floor_int = floor_int;
	}

	public String getFloor_string() {
		return floor_string;
	}

	public void setFloor_string(String floor_string) {
		this.floor_string = floor_string;
	}

	public String getFloor_desc() {
		return floor_desc;
	}

	public void setFloor_desc(String floor_desc) {
		this.floor_desc = floor_desc;
	}

	public Boolean getLocation_random() {
		return location_random;
	}

	public void setLocation_random(Boolean location_random) {
		this.location_random = location_random;
	}

	public int getMap_type() {
		return map_type;
	}

	public void setMap_type(int map_type) {
		this.map_type = map_type;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Boolean getIsAssetFile() {
		return isAssetFile;
	}

	public void setIsAssetFile(Boolean isAssetFile) {
		this.isAssetFile = isAssetFile;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

}

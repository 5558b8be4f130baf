/*
 * Per-mall configuration covering several areas: location and map engine parameters, two sets of
 * wireless network settings, and feature switches for location, map, WLAN, sign, shake, scan and
 * listen. It also holds shop ids for several venue kinds, coupon types, a service hotline and an
 * FAQ reply interval. Every field has a plain getter and setter with no validation, and no field
 * is derived from another, so callers read each switch directly.
 */
package com.bradetec.kingmo.bean;

public class MallProperties {

	/**
	 * Free-form string, and no check here limits it to known values.
	 */
	private String locationEngine;
	private String wifiSsid;
	private String wifiPortalAddress;
	private String xrSmsAddress;
	/**
	 * The only field with an explicit default. It is true, so isXrPortal() reports true until
	 * setXrPortal(false) is called.
	 */
	private boolean xrPortal = true;

	/**
	 * Feature switches that default to false, so each feature reads as off until its setter is
	 * called with true.
	 */
	private boolean supportLocation;
	private boolean supportMap;
	private boolean supportWlan;
	private boolean supportSign;
	private boolean supportShake;
	private boolean supportScan;
	private boolean supportListen;

	/**
	 * A second group of WLAN settings, separate from wifiSsid and wifiPortalAddress above. Setting
	 * one group does not change the other.
	 */
	private String wlanauthurl;
	private String wlanacip;
	private String wlanssid;
	/**
	 * The only numeric field among these settings, and it is 0 until set.
	 */
	private int uradiosysMapId;
	/**
	 * Opaque parameter strings that these accessors store and return unchanged.
	 */
	private String locationServerParameter;
	private String mapServerParameter;
	private String mapSupplier;

	/**
	 * Shop ids for individual venues, held as strings rather than ints.
	 */
	private String growingBayShopId;
	private String ktvShopId;
	private String hotelShopId;
	private String fitnessShopId;
	private String barShopId;

	/**
	 * Coupon type codes for two venues, kept as strings with no mapping to meanings in this class.
	 */
	private String growingBayCouponType;
	private String fitnessCouponType;
	private String serviceHotline;
	/**
	 * Held as a string, with no unit or parsing in this class.
	 */
	private String faqReplyInterval;

	public String getWlanauthurl() {
		return wlanauthurl;
	}

	/**
	 * Returns the same supportSign field as isSupportSign further down, so either name gives the
	 * same value.
	 */
	public boolean getSupportSign() {
		return supportSign;
	}

	public void setSupportSign(boolean supportSign) {
		this.supportSign = supportSign;
	}

	public boolean isSupportShake() {
		return supportShake;
	}

	public void setSupportShake(boolean supportShake) {
		this.supportShake = supportShake;
	}

	public boolean isSupportScan() {
		return supportScan;
	}

	public void setSupportScan(boolean supportScan) {
		this.supportScan = supportScan;
	}

	public boolean isSupportListen() {
		return supportListen;
	}

	public void setSupportListen(boolean supportListen) {
		this.supportListen = supportListen;
	}

	public void setWlanauthurl(String wlanauthurl) {
		this.wlanauthurl = wlanauthurl;
	}

	public String getWlanacip() {
		return wlanacip;
	}

	public void setWlanacip(String wlanacip) {
		this.wlanacip = wlanacip;
	}

	public String getWlanssid() {
		return wlanssid;
	}

	public void setWlanssid(String wlanssid) {
		this.wlanssid = wlanssid;
	}

	public boolean isSupportLocation() {
		return supportLocation;
	}

	public void setSupportLocation(boolean supportLocation) {
		this.supportLocation = supportLocation;
	}

	public boolean isSupportMap() {
		return supportMap;
	}

	public void setSupportMap(boolean supportMap) {
		this.supportMap = supportMap;
	}

	public boolean isSupportWlan() {
		return supportWlan;
	}

	public void setSupportWlan(boolean supportWlan) {
		this.supportWlan = supportWlan;
	}

	public String getLocationEngine() {
		return locationEngine;
	}

	public void setLocationEngine(String locationEngine) {
		this.locationEngine = locationEngine;
	}

	public String getWifiSsid() {
		return wifiSsid;
	}

	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}

	public String getWifiPortalAddress() {
		return wifiPortalAddress;
	}

	public void setWifiPortalAddress(String wifiPortalAddress) {
		this.wifiPortalAddress = wifiPortalAddress;
	}

	public String getXrSmsAddress() {
		return xrSmsAddress;
	}

	public void setXrSmsAddress(String xrSmsAddress) {
		this.xrSmsAddress = xrSmsAddress;
	}

	public boolean isXrPortal() {
		return xrPortal;
	}

	public void setXrPortal(boolean xrPortal) {
		this.xrPortal = xrPortal;
	}

	/**
	 * Independent of mapServerParameter and supportMap, so setting one does not change the others.
	 */
	public String getMapSupplier() {
		return mapSupplier;
	}

	public void setMapSupplier(String mapSupplier) {
		this.mapSupplier = mapSupplier;
	}

	public int getUradiosysMapId() {
		return uradiosysMapId;
	}

	public void setUradiosysMapId(int uradiosysMapId) {
		this.uradiosysMapId = uradiosysMapId;
	}

	public String getLocationServerParameter() {
		return locationServerParameter;
	}

	public void setLocationServerParameter(String locationServerParameter) {
		this.locationServerParameter = locationServerParameter;
	}

	public String getMapServerParameter() {
		return mapServerParameter;
	}

	public void setMapServerParameter(String mapServerParameter) {
		this.mapServerParameter = mapServerParameter;
	}

	public String getGrowingBayShopId() {
		return growingBayShopId;
	}

	public void setGrowingBayShopId(String growingBayShopId) {
		this.growingBayShopId = growingBayShopId;
	}

	public String getKtvShopId() {
		return ktvShopId;
	}

	public void setKtvShopId(String ktvShopId) {
		this.ktvShopId = ktvShopId;
	}

	public String getHotelShopId() {
		return hotelShopId;
	}

	public void setHotelShopId(String hotelShopId) {
		this.hotelShopId = hotelShopId;
	}

	public String getFitnessShopId() {
		return fitnessShopId;
	}

	public void setFitnessShopId(String fitnessShopId) {
		this.fitnessShopId = fitnessShopId;
	}

	public String getBarShopId() {
		return barShopId;
	}

	public void setBarShopId(String barShopId) {
		this.barShopId = barShopId;
	}

	/**
	 * Reads the same field as getSupportSign.
	 */
	public boolean isSupportSign() {
		return supportSign;
	}

	public String getGrowingBayCouponType() {
		return growingBayCouponType;
	}

	public void setGrowingBayCouponType(String growingBayCouponType) {
		this.growingBayCouponType = growingBayCouponType;
	}

	public String getFitnessCouponType() {
		return fitnessCouponType;
	}

	public void setFitnessCouponType(String fitnessCouponType) {
		this.fitnessCouponType = fitnessCouponType;
	}

	public String getServiceHotline() {
		return serviceHotline;
	}

	public void setServiceHotline(String serviceHotline) {
		this.serviceHotline = serviceHotline;
	}

	public String getFaqReplyInterval() {
		return faqReplyInterval;
	}

	public void setFaqReplyInterval(String faqReplyInterval) {
		this.faqReplyInterval = faqReplyInterval;
	}

}

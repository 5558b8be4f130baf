/*
 * Home-page settings: schema, host and context path as separate strings, two lists of
 * HomeIconObject (main and bottom), one floating icon object and a secKill object. The address
 * parts are stored apart, so a caller that joins them must add any separators itself.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class HomeInfo {

	private String schema;
	private String host;
	private String contextPath;
	private List<HomeIconObject> iconObjects;
	private List<HomeIconObject> bottomIconObjects;
	private FloatIconObject floatIconObject;
	private EshopSecKillParent secKill;

	public String getSchema() {
		return schema;
	}

	public String getHost() {
		return host;
	}

	public String getContextPath() {
		return contextPath;
	}

	public List<HomeIconObject> getIconObjects() {
		return iconObjects;
	}

	public List<HomeIconObject> getBottomIconObjects() {
		return bottomIconObjects;
	}

	public FloatIconObject getFloatIconObject() {
		return floatIconObject;
	}

	public EshopSecKillParent getSecKill() {
		return secKill;
	}
}

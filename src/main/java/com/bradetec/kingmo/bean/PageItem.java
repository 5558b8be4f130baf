/*
 * Holds one page's list of HomeIconObject entries, read and replaced through plain accessors.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class PageItem {
	List<HomeIconObject> iconObjects;

	public List<HomeIconObject> getIconObjects() {
		return iconObjects;
	}

	public void setIconObjects(List<HomeIconObject> iconObjects) {
		this.iconObjects = iconObjects;
	}
}

/*
 * Serializable parameters for a paged browser: a type, a starting position and lists of ids, URLs
 * and params. Nothing here checks that position falls inside those lists or that their lengths
 * agree.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;
import java.util.List;

public class BrowserViewPagerParamterInfo implements Serializable {

	private int type;
	private int position;
	private List<Integer> ids;
	private List<String> urls;
	private List<String> params;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public List<Integer> getIds() {
		return ids;
	}

	public void setIds(List<Integer> ids) {
		this.ids = ids;
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	public List<String> getParams() {
		return params;
	}

	public void setParams(List<String> params) {
		this.params = params;
	}
}

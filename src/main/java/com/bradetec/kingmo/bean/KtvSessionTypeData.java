/*
 * A session type's id, name and session time text, Serializable and read-only through getters.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class KtvSessionTypeData implements Serializable {

	private int id;
	private String name;
	private String sessionTime;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSessionTime() {
		return sessionTime;
	}
}

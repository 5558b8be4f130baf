/*
 * A city with a nullable Integer id, a name and an acronym.
 */
package com.bradetec.kingmo.bean;

public class City {

	private Integer id;
	private String name;
	private String acronym;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAcronym() {
		return acronym;
	}
}

/*
 * Groups one city's branches under the city name and acronym. The city id can be set but not read
 * here, while name, acronym and the branch list can be both set and read.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class CityBranches {

	private Integer cityId;
	private String cityName;
	private String acronym;
	private List<MallInfoSimple> branches;

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAcronym() {
		return acronym;
	}

	public void setAcronym(String acronym) {
		this.acronym = acronym;
	}

	public List<MallInfoSimple> getBranches() {
		return branches;
	}

	public void setBranches(List<MallInfoSimple> branches) {
		this.branches = branches;
	}
}

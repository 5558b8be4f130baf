/*
 * A named column holding a list of shop subjects.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class EshopColumns {

	private String name;
	private List<EshopSubject> subjects;

	public String getName() {
		return name;
	}

	public List<EshopSubject> getSubjects() {
		return subjects;
	}
}

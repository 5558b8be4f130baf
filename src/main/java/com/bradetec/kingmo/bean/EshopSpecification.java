/*
 * Serializable name and value pair describing one specification of a goods item.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class EshopSpecification implements Serializable {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

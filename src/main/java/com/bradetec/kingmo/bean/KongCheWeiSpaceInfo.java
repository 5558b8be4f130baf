/*
 * Holds a single boxed Long id, so an absent id stays null rather than 0.
 */
package com.bradetec.kingmo.bean;

public class KongCheWeiSpaceInfo {

	private Long id;

	public Long getId() {
		return id;
	}
}

/*
 * Wraps one EshopSecKill in a secKill field, which is null until set.
 */
package com.bradetec.kingmo.bean;

public class EshopSecKillParent {

	private EshopSecKill secKill;

	public void setSecKill(EshopSecKill secKill) {
		this.secKill = secKill;
	}

	public EshopSecKill getSecKill() {
		return secKill;
	}

}

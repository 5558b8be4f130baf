/*
 * Carries one nameExists flag, false until setNameExists is called.
 */
package com.bradetec.kingmo.bean;

public class CheckPhone {
	private boolean nameExists;

	public boolean isNameExists() {
		return nameExists;
	}

	public void setNameExists(boolean nameExists) {
		this.nameExists = nameExists;
	}
}

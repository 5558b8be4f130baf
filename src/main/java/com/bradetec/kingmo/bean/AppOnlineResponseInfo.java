/*
 * Response carrying a single flag that tells whether the app is online.
 */
package com.bradetec.kingmo.bean;

public class AppOnlineResponseInfo {

	private boolean online;

	public boolean isOnline() {
		return online;
	}
}

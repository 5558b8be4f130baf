/*
 * Single-method hook that a caller invokes to trigger a reload.
 */
package com.bradetec.kingmo.map.callback;

public interface ReloadCallback {
	void reload();
}

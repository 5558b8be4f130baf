/*
 * Callbacks: onFinish receives result JSON, onException an "error:"-prefixed message.
 */
package com.dravemex.wallet.http;

public interface onDravemexHttpSoundListenr {
	public void onFinish(String message);
	
	public void onException(String exception);
}

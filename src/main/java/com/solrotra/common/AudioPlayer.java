/*
 * Gives the whole process one shared player that passes each call on to a single AudioOutput.
 * initAout must run before playAudio makes any sound. After closeAout, playAudio does nothing
 * until initAout is called again.
 */
package com.solrotra.common;

import android.util.Log;

public class AudioPlayer {

	/**
	 * The JVM builds INSTANCE only when getInstance first touches this holder class, and its class
	 * loading makes that creation thread-safe.
	 */
	private static class SingletonHolder {  
        private static final AudioPlayer INSTANCE = new AudioPlayer();
    } 
	private AudioPlayer() {} 
	public static final AudioPlayer getInstance() {
        return SingletonHolder.INSTANCE;  
   }
	private static final String TAG = "AudioPlayer";
	/*Audio Paral*/
	private AudioOutput mAout = new AudioOutput();
	

	public void initAout(int samRate) {
		Log.d(TAG, "Opening the java audio output");
		mAout.init(samRate);
	}
	
	public void playAudio(byte[] data, int size) {
		mAout.playBuffer(data, size);
	}

	public void pauseAout() {
		Log.d(TAG, "Pausing the java audio output");
		mAout.pause();
	}

	public void closeAout() {
		Log.d(TAG, "Closing the java audio output");

		mAout.release();
	}
}

/*
 * Plays mono 16-bit PCM audio through a streaming AudioTrack. init creates and starts the track,
 * playBuffer writes into it, and pause and release stop it. Every method works on the track while
 * holding mLock, so a release on one thread cannot replace the track halfway through a write on
 * another. Calls made before init or after release do nothing.
 */
package com.solrotra.common;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioOutput {
	private static final String TAG = "AudioOutput";
	/*Audio Paral*/
	private AudioTrack mAudioTrack;
	
	private String mLock = "";

	public void init(int samRate) {
		// Sizes the track's buffer to the smallest the platform allows for this rate, mono output
		// and 16-bit samples.
		int iMinBufferSize = AudioTrack.getMinBufferSize(samRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		
		synchronized (mLock) {
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samRate,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, iMinBufferSize,
					AudioTrack.MODE_STREAM);

			mAudioTrack.play();
		}
	}

	public void release() {
		synchronized (mLock) {
			if (mAudioTrack != null) {
				mAudioTrack.release();
			}
			mAudioTrack = null;
		}
	}
	
	public void playBuffer(byte[] buffer, int size) {
		synchronized (mLock) {
			// A state of 0 is AudioTrack.STATE_UNINITIALIZED, so a track that failed to set up is
			// skipped.
			if (mAudioTrack != null
					&& mAudioTrack.getState() != 0) {
				int off = 0;
				int len = size;
				int offset = off;
					
				// keep writing until the whole buffer has been handed to the track or the track reports an error
				do {
					// A write may accept fewer bytes than asked for. For example, with size 4096 a
					// first return of 2048 moves offset to 2048, and the next pass writes the
					// remaining 2048. With size 0 the loop runs once, writes nothing and exits.
					int ret = mAudioTrack.write(buffer, offset, len - offset);
					// A negative return is an error code; the loop stops and the rest of the
					// buffer is dropped.
					if (ret < 0) {
						break;
					}
					offset += ret;
					mAudioTrack.flush();
				} while (offset < len);
			}
		}
	}

	public void pause() {
		synchronized (mLock) {
			if (mAudioTrack != null) {
				mAudioTrack.pause();
			}
		}
	}
}

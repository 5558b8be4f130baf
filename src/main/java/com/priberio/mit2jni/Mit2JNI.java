/*
 * Java wrapper around the native mit2jni library. setLicence turns a Base64 licence into a native
 * handle. Every other method passes that handle to a native call that converts audio samples into
 * data strings or bytes, or data back into samples. setLicence must run before the other methods,
 * because the handle stays 0 until then.
 */
package com.priberio.mit2jni;

import android.util.Base64;

public class Mit2JNI {
    private long licenceHandle = 0;
    public Mit2JNI() {
            // The library must be loaded before any native method is invoked, which is why this
            // happens in the constructor.
            System.loadLibrary("mit2jni");
            System.loadLibrary("mit2jni");
            System.loadLibrary("mit2jni");
            System.loadLibrary("mit2jni");
            System.loadLibrary("mit2jni");
            System.loadLibrary("mit2jni");
            System.loadLibrary("mit2jni");
    }

    public void setLicence(String licStr) {
        byte[] licBytes = Base64.decode(licStr, Base64.DEFAULT);
        licenceHandle = haha(licBytes);
    }

    public String waveToData(short[] wave, int bits) {
        String info = "";
        // A new 70-byte buffer is passed to the native call on each invocation, and its contents
        // are not returned to the caller.
        byte[] waterMark = new byte[70];
        info = waveToData(licenceHandle, wave, waterMark);
        return info;
    }

    public String waveToData(double[] wave) {
        String info = "";
        byte[] waterMark = new byte[70];
        info = waveToData2(licenceHandle, wave, waterMark);
        return info;
    }
    
    public String getHead() {
        
        return getHead(licenceHandle);
    }
    
    public String getRtype() {
        
        return getRtype(licenceHandle);
    }

    public short[] MasakaDataToWave(byte[] data) {
        return MasakaDataToWave(licenceHandle, data);
    }

    public byte[] MasakaWaveToData(short[] wave) {
        return MasakaWaveToData(licenceHandle, wave);
    }
    
    public native long haha(byte[] licStream);
    public native String getHead(long licenceHandle);
    public native String getRtype(long licenceHandle);
    public native String waveToData(long licenceHandle, short[] wave, byte[] waterMark);
    public native String waveToData2(long licenceHandle, double[] wave, byte[] waterMark);
    public native short[] MasakaDataToWave(long licenceHandle, byte[] data);
    public native byte[] MasakaWaveToData(long licenceHandle, short[] wave);
}

/*
 * Thin facade over the single shared DOAEngineImpl: every DOAEngine object forwards each call
 * unchanged, so all instances share one created/started state, one parameter table and one
 * listener.
 */
package com.solrotra.doa;

public class DOAEngine {
    private static final String TAG = "DOAEngine";
    /**
     * Fetched once at construction; GetInstance always returns the same static object.
     */
    private DOAEngineImpl mDOAEngineImpl = DOAEngineImpl.GetInstance();

    public int create() {
        return mDOAEngineImpl.create();
    }

    public int setParameter(String key, String value) {
        return mDOAEngineImpl.setParameter(key, value);
    }

    public String getParameter(String key) {
        return mDOAEngineImpl.getParameter(key);
    }

    public int start(DOAListener listener) {
        return mDOAEngineImpl.start(listener);
    }

    public int stop() {
        return mDOAEngineImpl.stop();
    }

    public int destroy() {
        return mDOAEngineImpl.destroy();
    }

    public int writeAudio(byte[] data) {
        return mDOAEngineImpl.writeAudio(data);
    }
}

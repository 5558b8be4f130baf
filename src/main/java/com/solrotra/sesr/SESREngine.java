/*
 * Facade forwarding every call unchanged to the singleton SESREngineImpl, so all SESREngine
 * objects share one created/started state and listener; create must come first and regist only
 * acts while started.
 */
package com.solrotra.sesr;

public class SESREngine {
    private static final String TAG = "SESREngine";
    private SESREngineImpl mSESREngineImpl = SESREngineImpl.GetInstance();

    public int create() {
        return mSESREngineImpl.create();
    }

    public int start(SESRListener listener) {
        return mSESREngineImpl.start(listener);
    }

    public int stop() {
        return mSESREngineImpl.stop();
    }

    public int destroy() {
        return mSESREngineImpl.destroy();
    }

    public int writeData(byte[] data) {
        return mSESREngineImpl.writeData(data);
    }

    public int regist(String personName, byte[] data) {
        return mSESREngineImpl.regist(personName, data);
    }
}

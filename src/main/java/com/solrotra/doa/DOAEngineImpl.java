/*
 * Process-wide singleton holding the Java-side state of the native DOA engine reached through
 * IIEngineJni. Until create succeeds, setParameter, start, stop and writeAudio return
 * ERROR_NOT_INIT. Audio is forwarded only between start and stop, and results come back through
 * AngleOutput and ADataOutput to the listener given to start.
 */
package com.solrotra.doa;

import com.solrotra.common.ErrorCode;
import com.solrotra.common.IIEngineJni;
import com.solrotra.common.ParamUtils;

public class DOAEngineImpl {
    private static final String TAG = "DOAEngine";
    private static DOAEngineImpl instance = new DOAEngineImpl();
    protected volatile boolean mIsStarted = false;  //是否已经开始
    private boolean mIsCreated = false;  //是否已经创建
    /**
     * Cache of current parameter values; its keys also decide which names setParameter accepts.
     */
    private ParamUtils mParamUtils = new ParamUtils();
    private DOAListener mDOAListener = null;

    public static DOAEngineImpl GetInstance() {
        return instance;
    }

    /**
     * create DOA engine
     */
    public int create() {
        // On success the cache is reset to defaults, so a second create discards earlier values;
        // on failure the flags stay unchanged.
        int result = IIEngineJni.GetInstance().DOACreate();
        if(0 == result) {
            mParamUtils.clear();
            mParamUtils.put("doa_source", "inner");  //当前的麦克风数据位置，inner为板上的麦克风
            mParamUtils.put("doa_mic_distance", "20");
            mParamUtils.put("doa_mic_number", "4");
            mParamUtils.put("doa_mode", "line");
            mIsCreated = true;
            return 0;
        } else {
            return -1;
        }
    }

    public int setParameter(String key, String value) {
        int result = 0;
        if(mIsCreated) {
            // Only keys seeded in create pass, e.g. doa_mode; any other key gets
            // ERROR_INVALID_PARA without reaching native code.
            if(mParamUtils.contains(key)) {
                result = IIEngineJni.GetInstance().DOASetParameter(key, value);
                if(0 != result) {
                    return ErrorCode.ERROR_INVALID_PARA_VALUE;
                } else {
                    // Stored only after native code accepts the value, so getParameter shows what
                    // was applied.
                    mParamUtils.put(key, value);
                    return 0;
                }
            } else {
                return ErrorCode.ERROR_INVALID_PARA;  //没有该key值的参数
            }
        } else {
            return ErrorCode.ERROR_NOT_INIT;  //没有初始化，不能更改参数
        }
    }

    public String getParameter(String key) {
        return mParamUtils.get(key);
    }

    /**
     * start DOA
     */
    public int start(DOAListener listener) {
        if(mIsCreated) {
            if(mIsStarted) {
                return ErrorCode.ERROR_BUSY; // 已经开始了
            } else {
                // Raised before the native call so a repeated start gets ERROR_BUSY; a failed
                // start lowers it again but keeps the listener.
                mIsStarted = true;
                mDOAListener = listener;

                int result = IIEngineJni.GetInstance().DOAStart();
                if(0 != result) {
                    mIsStarted = false;
                    return -1; // 启动就炸了
                } else {
                    return 0;
                }
            }
        } else {
            return ErrorCode.ERROR_NOT_INIT; // 没有初始化
        }
    }

    /**
     * stop DOA
     */
    public int stop() {
        if(mIsCreated) {
            if(mIsStarted) {
                // Cleared before the native stop, so even if that call fails, later writeAudio
                // calls are dropped.
                mIsStarted = false;
                int result = IIEngineJni.GetInstance().DOAStop();
                if(0 != result) {
                    return -1; // 停止就炸了
                } else {
                    return 0;
                }
            } else {
                return 0;  //本来就没有开始
            }
        }
        return ErrorCode.ERROR_NOT_INIT; // 没有初始化
    }

    public int destroy() {
        // No state check: runs in any state, ignores the native result and always returns 0.
        mParamUtils.clear();
        mIsCreated = false;
        mIsStarted = false;
        IIEngineJni.GetInstance().DOADestroy();
        return 0;
    }

    public int writeAudio(byte[] data) {
        if(mIsCreated) {
            if(mIsStarted) {
                int result = IIEngineJni.GetInstance().DOAWriteAudio(data);
                if(0 != result) {
                    return -1; // 写数据炸了
                } else {
                    return 0;
                }
            } else {
                // Created but not started: the buffer is discarded and 0 returned, the same as a
                // successful write.
                return 0;  //本来就没有开始
            }
        }
        return ErrorCode.ERROR_NOT_INIT; // 没有初始化
    }

    public void AngleOutput(int angle) {
        mDOAListener.AngleOutput(angle);
    }

    public void ADataOutput(byte[] data) {
        mDOAListener.ADataOutput(data);
    }
}

/*
 * Singleton tracking whether the native SESR engine behind IIEngineJni is created and started.
 * Calls other than create and destroy return ERROR_NOT_INIT until create succeeds; writeData and
 * regist reach native code only while started, and results come back through SESRResultOutput to
 * the listener given to start.
 */
package com.solrotra.sesr;

import com.solrotra.common.ErrorCode;
import com.solrotra.common.IIEngineJni;

public class SESREngineImpl {
    private static final String TAG = "SESREngine";
    private static SESREngineImpl instance = new SESREngineImpl();
    protected volatile boolean mIsStarted = false;  //是否已经开始
    private boolean mIsCreated = false;  //是否已经创建
    private SESRListener mSESRListener = null;

    public static SESREngineImpl GetInstance() {
        return instance;
    }

    /**
     * create SESR engine
     */
    public int create() {
        // A failed native create leaves the flags unchanged and returns -1.
        if(0 == IIEngineJni.GetInstance().ZMIASESRCreate()) {
            mIsCreated = true;
            return 0;
        } else {
            return -1;
        }
    }


    /**
     * start SESR
     */
    public int start(SESRListener listener) {
        if(mIsCreated) {
            if(mIsStarted) {
                return ErrorCode.ERROR_BUSY; // 已经开始了
            } else {
                // Raised before the native start so a repeated start gets ERROR_BUSY; cleared
                // again if the native start fails.
                mIsStarted = true;
                mSESRListener = listener;

                int result = IIEngineJni.GetInstance().ZMIASESRStart();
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
     * stop SESR
     */
    public int stop() {
        if(mIsCreated) {
            if(mIsStarted) {
                // Cleared first, so after a failed native stop the engine still counts as stopped.
                mIsStarted = false;
                int result = IIEngineJni.GetInstance().ZMIASESRStop();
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
        // Runs in any state; the native result is ignored and 0 is always returned.
        mIsCreated = false;
        mIsStarted = false;
        IIEngineJni.GetInstance().ZMIASESRDestroy();
        return 0;
    }

    public int writeData(byte[] data) {
        if(mIsCreated) {
            if(mIsStarted) {
                int result = IIEngineJni.GetInstance().ZMIASESRWriteData(data);
                if(0 != result) {
                    return -1; // 写数据炸了
                } else {
                    return 0;
                }
            } else {
                // Created but not started: data is dropped and 0 returned, indistinguishable from
                // success.
                return 0;  //本来就没有开始
            }
        }
        return ErrorCode.ERROR_NOT_INIT; // 没有初始化
    }

    public int regist(String personName, byte[] data) {
        if(mIsCreated) {
            if(mIsStarted) {
                int result = IIEngineJni.GetInstance().ZMIASESRRegist(personName, data);
                if(0 != result) {
                    return -1; // 注册就炸了
                } else {
                    return 0;
                }
            } else {
                // Likewise a registration made before start is skipped yet reports 0.
                return 0;  //本来就没有开始
            }
        }
        return ErrorCode.ERROR_NOT_INIT; // 没有初始化
    }

    public void SESRResultOutput(SESRResult result) {
        // Goes to the listener stored by the most recent start.
        mSESRListener.SESRResultOutput(result);
    }
}

/*
 * Sends a byte message of 1 to 96 bytes as an audio watermark signal and plays it repeatedly until
 * stopped. The caller calls createMitter, then setParameter, putMessage and start, and later stop
 * and destroyMitter. start reads the settings into fields and hands the message to a background
 * task. The task asks the native engine to encode it as PCM, can save that PCM to a file, reports
 * the start through the listener, and replays the PCM until mIsStarted is cleared. The semaphore
 * is held by the task for its whole run, so stop() blocks until playback has been closed.
 */
package com.solrotra.cst;

import android.os.AsyncTask;
import android.util.Log;

import com.solrotra.common.AudioPlayer;
import com.solrotra.common.ErrorCode;
import com.solrotra.common.IIEngineJni;
import com.solrotra.common.ParamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;

/**
 * 类名称：发射接口类<br>
 * <p>
 * 类描述：调用后台库来进行水印数据播放<br>
 * SDK的为发射接口<br>
 * 通过播放线程将待调频的数据调成数字水印信号<br>
 * 然后通过发射方式(播放设备)送出<br>
 */
public class CSTMitter {
    /**
     * 声明日志类成员变量<br>
     * 日志标记
     */
    private static final String TAG = "CSTMitter";

    /**
     * 发射开始<br>
     * 停止标志
     */
    protected volatile boolean mIsStarted = false;

    /**
     * Set by createMitter and cleared by destroyMitter; while it is false, setParameter,
     * putMessage, start and stop return ERROR_NOT_INIT.
     */
    private boolean mIsCreated = false; // 创建标志

    private byte[] tagData = null; // 标签

    /**
     * Written by the background task from the native encoder's output, then replayed as a whole on
     * every pass of the playback loop.
     */
    private byte[] tagPCM = null; // 编码的数字水印数据

    private CSTMitListener mCSTMitListener = null; // 发射接口类监听接口

    private ParamUtils mParamUtils = new ParamUtils(); // 参数设置工具类

    /**
     * Copied from the parameters each time start() runs, so changes made with setParameter while
     * playing do not reach the running task.
     */
    private String mAudioPath = null; // PCM保存路径
    private int mFrequency = 44100; // 播放频率

    /**
     * A single permit, held by the playback task from before encoding until after the audio output
     * is closed; stop() takes and returns it only to wait for that moment.
     */
    private Semaphore mSemaphore = new Semaphore(1); // 信号量机制
	
	private IASPlayWorkTask mIASPlayWorkTask = null; //异步任务——发送IAS水印信号

    /**
     * 创建发射接口类</br>
     * 创建SDK
     *
     * @return errorId 返回错误码
     */
    public int createMitter() {
        // Clearing and then seeding these three keys defines the only keys setParameter will
        // accept. Values are kept as strings and parsed in start().
        this.mParamUtils.clear();
        this.mParamUtils.put("cst_mit_audio_path", "");
        this.mParamUtils.put("cst_mode", "1");
        this.mParamUtils.put("cst_mit_audio_frequency", "44100");
        this.mIsCreated = true;

        return 0;
    }

    /**
     * 设置参数
     *
     * @param key   参数 key
     * @param value 参数 vlaue
     * @return errorId 返回错误码
     */
    public int setParameter(String key, String value) {
        int ret = 0;
        if (mIsCreated) {
            // Unknown keys are rejected with ERROR_INVALID_PARA rather than added, so a misspelled
            // key never becomes a silent new setting.
            if (mParamUtils.contains(key)) {
                mParamUtils.put(key, value);
            } else {
                ret = ErrorCode.ERROR_INVALID_PARA;
            }
        } else {
            ret = ErrorCode.ERROR_NOT_INIT;
        }
        return ret;
    }

    /**
     * 获取参数
     *
     * @param key 参数 key
     * @return value  参数值
     */
    public String getParameter(String key) {
        return mParamUtils.get(key);
    }

    /**
     * 待调频字符放入发射接口类
     *
     * @param data     待调频的字符
     * @return errorId 返回错误码
     */
    public int putMessage(byte[] data) {
        int ret = 0;
        if (mIsCreated) { // 判断SDK是否创建（是否已初始化）
            if (mIsStarted) { // 判断发射是否启动，发射启动时返回10112
                ret = ErrorCode.ERROR_BUSY;
            } else { // 发射启动前保存待合成的数据
                // The caller's array itself is kept, not a copy, and it is stored even when it
                // fails validation; start() checks it again before use.
                tagData = data;
                if (isTagInvalid()) { // 当待声波合成数据不符合规范时返回10301
                    ret = ErrorCode.ERROR_CST_INVALID_TAG;
                }
            }
        } else {
            ret = ErrorCode.ERROR_NOT_INIT;
        }
        return ret;
    }

    /**
     * 开始发射
     *
     * @param listener 发射接口类监听接口
     * @return errorId 返回错误码
     * @see CSTMitListener
     */
    public int start(CSTMitListener listener) {
        int ret = 0;
        if (mIsCreated) { // 判断SDK是否创建（是否已初始化）
            if (mIsStarted) { // 判断发射是否启动，发射启动时返回10112
                ret = ErrorCode.ERROR_BUSY;
            } else {
                if (isTagInvalid()) { // 当待声波合成数据不符合规范时返回10301
                    ret = ErrorCode.ERROR_CST_INVALID_TAG;
                } else {
                    // The flag is set before the task is created, so a second start() or
                    // putMessage() during playback returns ERROR_BUSY.
                    mIsStarted = true; // 设置发射启动标志
                    mCSTMitListener = listener;
                    // Integer.parseInt throws NumberFormatException here if a frequency or mode
                    // value set through setParameter is not a whole number.
                    mFrequency = Integer.parseInt(mParamUtils.get("cst_mit_audio_frequency"));
                    mAudioPath = mParamUtils.get("cst_mit_audio_path");
                    int cstMode = Integer.parseInt(mParamUtils.get("cst_mode"));
                    // 调用后台库来进行水印数据播放
                    // SDK的为发射接口
                    IIEngineJni.GetInstance().SetMitterMode(cstMode);
                    // The task captures the message array and save path as they are now. The mode
                    // was already sent to the native engine on the line above, before any
                    // encoding.
                    mIASPlayWorkTask = new IASPlayWorkTask(tagData, mAudioPath);
                    //启动异步任务
                    mIASPlayWorkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else {
            ret = ErrorCode.ERROR_NOT_INIT;
        }

        return ret;
    }

    /**
     * 停止发射
     *
     * @return errorId 返回错误码
     */
    public int stop() {
        int ret = 0;
        if (mIsCreated) { // 判断SDK是否创建（是否已初始化）
            if (mIsStarted) {
                // The flag is cleared before waiting so the playback loop can end. If the task has
                // not yet taken the permit, stop() gets it at once, and the task later finds the
                // flag false and skips playback.
                mIsStarted = false; // 设置发射启动标志
                try {
                    mSemaphore.acquire(); // 当不被允许通过时进入阻塞状态
                    mSemaphore.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ret = ErrorCode.ERROR_NOT_INIT;
        }

        return ret;
    }

    /**
     * 销毁发射接口类类</br>
     * 释放SDK
     *
     * @return errorId 返回错误码
     */
    public int destroyMitter() {

        tagData = null; // 释放标签类标记数据
        this.mParamUtils.clear(); // 释放参数设置类
        mIsCreated = false; // 设置SDK未创建（未初始化）
		// Only the reference is dropped; nothing here changes mIsStarted.
		mIASPlayWorkTask = null;

        return 0;
    }

    /**
     * 判断待声波调频数据是否不符合要求
     *
     * @return true  不符合
     * false 符合
     */
    private boolean isTagInvalid() {
        // The valid range is 1 to 96 bytes. A null or empty message, or one of 97 bytes, counts as
        // invalid.
        if (tagData == null || tagData.length == 0 || tagData.length > 96) { // 当待声波调频数据为空 或 长度为0 或
            // 长度大于96字节时，不符合要求
            return true;
        }

        return false;
    }


    /**
     * 异步发射任务——使用调用后台库，将字符串转成数字水印数据并进行播放
     */
    public class IASPlayWorkTask extends AsyncTask<Object, Object, Object> {
        private byte[] mTagData = null; // 待播放数据
        private String mStrPath = null; // PCM保存路径

        /**
         * 构造IAS播放任务类, 初始化
         * @param aTagData 标签
         * @param strPath PCM保存路径
         */
        public IASPlayWorkTask(byte[] aTagData, String strPath) {
            mTagData = aTagData;
            mStrPath = strPath;
        }

        @Override
        protected Object doInBackground(Object... params) {
            FileOutputStream out = null; // 文件输出流对象
            try {
                // Taking the permit first means stop() cannot return while encoding or playback is
                // in progress.
                mSemaphore.acquire(); // 当不被允许通过时进入阻塞状态
                // This is false when stop() ran before the task got the permit, and then nothing
                // is encoded or played.
                if (mIsStarted) { // 判断发射是否启动
                    // 发音(编译水印 -> 播放水印)
                    tagPCM = IIEngineJni.GetInstance().GetIASPCMByString(mTagData, mTagData.length);
                    Log.d(TAG, "tagPCM.length = " + tagPCM.length);
                    // 保存数字水印数据到pcm中
                    if (null != mStrPath && !mStrPath.isEmpty()) {
                        File mFile = new File(mStrPath);
                        boolean mExist = mFile.exists();
                        // A directory is created only when the path does not exist yet. mkdir
                        // creates just the last level and its result is not checked.
                        if (!(mExist || mFile.isDirectory())) {
                            mFile.mkdir();
                        }
                        try {
                            // The file name is appended directly to the path, so the path needs a
                            // trailing separator for the file to land inside that directory, e.g.
                            // "/sdcard/wm/" gives "/sdcard/wm/CSTMitter.pcm".
                            out = new FileOutputStream(mStrPath + "CSTMitter.pcm"); // 文件输出
                            out.write(tagPCM);
                            out.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // onProgressUpdate runs on the main thread and turns code 1 into onPlayStart.
                    // This happens after the PCM is encoded and saved, but before the audio output
                    // opens.
                    publishProgress(1); // 执行发射开始回调
                    AudioPlayer.getInstance().initAout(mFrequency);
                    // The whole encoded buffer is played, followed by a 50 ms pause, until stop()
                    // clears the flag. The flag is checked only between passes, so one full pass
                    // can finish after stop() is called.
                    while (mIsStarted) { // 当发射启动
                        if(tagPCM != null) {
                            // 播放数字水印数据
                            AudioPlayer.getInstance().playAudio(tagPCM, tagPCM.length);
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    AudioPlayer.getInstance().closeAout();
                }

                // Releasing the permit is what lets a waiting stop() return.
                mSemaphore.release(); // 允许一个线程进入
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /*
         * 执行回调
         */
        @Override
        protected void onProgressUpdate(Object... progress) {
            // The first element is a code: 1 means playback started, and -1 means an error whose
            // message is the second element.
            int retId = (Integer) progress[0];
            if (retId == 1) { // 当执行开始回调时
                // 发射开始回调函数
                mCSTMitListener.onPlayStart();
            }
            if (retId == -1) { // 当执行错误回调时
                // 发射错误回调函数
                mCSTMitListener.onError((String) progress[1]);
            }
        }
    }
}

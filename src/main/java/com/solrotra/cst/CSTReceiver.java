/*
 * Receives sound, splits it into fixed-size PCM chunks, and passes each chunk to the native engine
 * to extract watermark bytes, which are reported through a listener. When cst_source is "0", a
 * recording thread reads the microphone. Otherwise the caller pushes audio through writeAudio,
 * which cuts it into chunks. Both paths fill the shared queue mWriteBuffer, and one background
 * task drains it. The task holds the semaphore while it runs so that stop() can wait for it before
 * joining the recording thread.
 */
package com.solrotra.cst;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import com.solrotra.common.ErrorCode;
import com.solrotra.common.IIEngineJni;
import com.solrotra.common.ParamUtils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 类名称：接收接口类<br>
 * <p>
 * 类描述：提供SDK接收接口<br>
 * 该类为SDK的为接收接口<br>
 * 对收到的音频信号进行软件解调和解码操作<br>
 * 分为：音频获取线程与数字水印解调提取线程<br>
 *    音频获取线程将录制的音频数据放入音频数据队列<br>
 *    数字水印解调提取线程从数字水印队列中取出数据进行后台库的调用<br>
 */
public class CSTReceiver {
	/**
	 * 声明日志类成员变量<br>
	 * 日志标记
	 */
	private static final String TAG = "CSTReceiver";

	/**
	 * 声波获取开始<br>
	 * 停止标志
	 */
	protected volatile boolean mIsStarted = false;

	private boolean mIsCreated = false; //创建标志

	private ParamUtils mParamUtils = new ParamUtils(); //参数设置工具类

	private CSTRevListener mCSTRevListener = null; //接收接口类监听接口

	private Thread mRecordThread = null; // 数字水印音频获取线程

	/**
	 * Chunk size in bytes, set in start() as frequency × channels / 50, for example 44100 × 1 / 50
	 * = 882. writeAudio needs start() to have run first.
	 */
	private int mRecBufferSize = 0; //buffer大小

	private byte[] mBuffer = null; //录音获得的数据

	/**
	 * The producers (the recording thread or writeAudio) add byte arrays here, and the decoding
	 * task removes them. Its concurrent queue class lets both threads use it without locks.
	 */
	private ConcurrentLinkedQueue<byte[]> mWriteBuffer = new ConcurrentLinkedQueue<byte[]>();  // 输出数据队列

	private int mFrequency = 44100; // 默认频率
	private int mChannels = 1; // 通道
	private AudioRecord mAudioRecord = null; // 录音操作类
	private int mMinBufferSize = 0;   //最小buffer大小

	/**
	 * Holds the start of a chunk that writeAudio has not yet filled. mSurlen is how many bytes of
	 * it are valid.
	 */
	private byte[] mSurbuffer = null; // 保留数据缓冲区
	private int mSurlen = 0; // 保留数据长度

	private Semaphore mSemaphore = new Semaphore(1); //信号量机制

	/**
	 * 创建接收接口类</br>
	 * 创建SDK
	 *
	 * @return errorId 返回错误码
	 */
	public int createReceiver() {

		this.mParamUtils.clear();
		this.mParamUtils.put("cst_mode", "1");
		this.mParamUtils.put("cst_recv_audio_frequency", "44100");
		this.mParamUtils.put("cst_source", "0");  // 0表示从麦克风接收

		this.mMinBufferSize = AudioRecord.getMinBufferSize(mFrequency, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		Log.d(TAG, "mFrequency = " + mFrequency );
		Log.d(TAG, "mMinBufferSize = " + mMinBufferSize);
		// The recorder uses the current mFrequency field, which is 44100 until start() reads
		// cst_recv_audio_frequency. Its buffer is the minimum size reported for 16-bit mono at
		// that rate.
		this.mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mFrequency, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, this.mMinBufferSize);
		this.mIsCreated = true;

		return 0;
	}

	/**
	 * 设置参数
	 * @param key 参数 key
	 * @param value 参数 vlaue
	 * @return errorId 返回错误码
	 */
	public int setParameter(String key, String value) {
		int ret = 0;
		if(mIsCreated){
			if(mParamUtils.contains(key)) {
				mParamUtils.put(key, value);
			} else {
				ret = ErrorCode.ERROR_INVALID_PARA;
			}
		}else {
			ret = ErrorCode.ERROR_NOT_INIT;
		}
		return ret;
	}

	/**
	 * 获取参数
	 * @param key 参数 key
	 * @return value  参数值
	 */
	public String getParameter(String key) {
		return mParamUtils.get(key);
	}

	/**
	 * 写声音数据
	 * @param buffer 音频数据
	 * @param recLen 音频数据长度
	 * @return errorId 返回错误码
	 */
	public int writeAudio(byte[] buffer, int recLen) {
		// recLen must not exceed buffer.length, or System.arraycopy throws.
		byte[] ab_laudio = new byte[recLen]; // 获取音频
		System.arraycopy(buffer, 0, ab_laudio, 0, recLen); //复制音频数据

		// Worked example with a chunk size of 882, mSurlen = 500 and recLen = 2000. First, 382
		// bytes fill the chunk and it is queued, leaving newpos = 382 and slen = 1618. The loop
		// queues one more 882-byte chunk, leaving slen = 736, which is kept as the new leftover.
		if (mSurlen + recLen >= mRecBufferSize) { // 当保留数据长度 + 数据长度大于（大于等于）获取数据缓冲区时
			System.arraycopy(ab_laudio, 0, mSurbuffer, mSurlen, mRecBufferSize - mSurlen);
			mWriteBuffer.offer(mSurbuffer.clone());//将数据加入队列尾部
			int newpos = mRecBufferSize - mSurlen;

			int slen = recLen - newpos;

			// The test is strict, so when exactly one chunk's worth remains it is kept as leftover
			// with mSurlen = 882. The next call then sees a full chunk and queues it.
			while(slen > mRecBufferSize) {
				System.arraycopy(ab_laudio, newpos, mSurbuffer, 0, mRecBufferSize);
				mWriteBuffer.offer(mSurbuffer.clone());//将数据加入队列尾部

				slen -= mRecBufferSize;
				newpos += mRecBufferSize;
			}

			if(slen > 0) {
				System.arraycopy(ab_laudio, newpos, mSurbuffer, 0, slen);
			}

			mSurlen = slen;

		} else {
			// Data that does not complete a chunk is only appended to the leftover, and nothing is
			// queued.
			System.arraycopy(ab_laudio, 0, mSurbuffer, mSurlen, recLen);
			mSurlen += recLen;
		}

		return 0;
	}

	/**
	 * 开始接收
	 * @param listener 接收接口类监听接口
	 * @return errorId 返回错误码
	 * @see CSTRevListener
	 *
	 */
	public int start(CSTRevListener listener) {
		int ret = 0;
		if(mIsCreated) { // 判断SDK是否创建（是否已初始化）
			if(this.mIsStarted) { // 判断接收是否启动，接收启动时返回10112
				ret = ErrorCode.ERROR_BUSY;
			} else {
				this.mIsStarted = true; // 设置接收启动标志
				this.mCSTRevListener = listener;

				mFrequency = Integer.parseInt(mParamUtils.get("cst_recv_audio_frequency"));
				mRecBufferSize = mFrequency * mChannels/50; //设置缓存区大小
				mBuffer= new byte[mRecBufferSize];
				// Each start() begins with a new, empty leftover buffer.
				mSurbuffer = new byte[mRecBufferSize];
				mSurlen = 0;

				int cstMode = Integer.parseInt(mParamUtils.get("cst_mode"));
				IIEngineJni.GetInstance().SetReceiverMode(cstMode);

				// Clearing the queue keeps audio from an earlier session from being decoded in
				// this one.
				mWriteBuffer.clear(); //清空输出数据队列

				String strSource = mParamUtils.get("cst_source");
				// For any other source no recording thread starts, and audio must arrive through
				// writeAudio.
				if("0".equals(strSource)) { //如果为麦克风输入
					mRecordThread = new Thread(new RecordRunnable());
					mRecordThread.start();
				}

				// A private single-thread executor runs the decoding task. shutdown() lets that
				// task finish and then ends the thread.
				ExecutorService executor = Executors.newSingleThreadExecutor();
				new IASGetTagWorkTask().executeOnExecutor(executor);
				executor.shutdown();
			}
		} else {
			ret = ErrorCode.ERROR_NOT_INIT;
		}

		return ret;
	}

	/**
	 * 停止接收
	 * @return errorId 返回错误码
	 */
	public int stop() {
		int ret = 0;
		if(mIsCreated) { //是否已初始化
			if(mIsStarted) {  // 判断接收是否启动
				// The flag is cleared first so both loops can exit. The permit is then taken only
				// after the decoding task releases it, and after that the recording thread is
				// joined.
				mIsStarted = false; // 设置接收启动标志
				try {
					mSemaphore.acquire(); // 当不被允许通过时进入阻塞状态
					String strSource = mParamUtils.get("cst_source");
					if("0".equals(strSource)){
						if (mRecordThread != null) {
							try {
								mRecordThread.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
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
	 * 销毁接收接口类类</br>
	 * 释放SDK
	 * @return errorId 返回错误码
	 */
	public int destroyReceiver() {
		// The recorder is released here, so createReceiver must run again before the receiver is
		// used again.
		mAudioRecord.release();

		mParamUtils.clear();
		mIsCreated= false;
		return 0;
	}

	/**
	 * 声音数据获取数字水印线程类<br>
	 * 采集设备(麦克)声音数据获取并放入输出队列中
	 *
	 */
	private class RecordRunnable implements Runnable {

		public void run() {

			mAudioRecord.startRecording();
			while(mIsStarted) {
				// mBuffer is reused for every read, so only the bytes actually read are copied
				// into a new array before it is queued. A zero or negative result is skipped.
				int bufferReadResult = mAudioRecord.read(mBuffer, 0, mBuffer.length);
				if(bufferReadResult > 0) {
					byte[] tmpBuf = new byte[bufferReadResult];
					System.arraycopy(mBuffer, 0, tmpBuf, 0, bufferReadResult); // 将其插入队列
					mWriteBuffer.offer(tmpBuf);
				}
			}

			mAudioRecord.stop();
		}
	}


	/**
	 * 声波水印获取线程<br>
	 * 从输出队列取出声音数据，提取数字水印并回调
	 *
	 */
	private class IASGetTagWorkTask extends AsyncTask<Object, Object, Object> {

		/*
		 * 异步操作
		 */
		@Override
		protected Object doInBackground(Object... params) {
			try {
				mSemaphore.acquire();
				while(mIsStarted){
					// poll() returns null at once when the queue is empty, so the loop keeps
					// checking the flag and the queue without blocking.
					byte[] aPCMBuffer = mWriteBuffer.poll();//从输出数据队列中检索并删除此列表的头（第一个元素）
					if(aPCMBuffer != null){
						// A result is reported only when it is non-null and non-empty. The array
						// goes to the main thread through publishProgress.
						byte[] aTagData = IIEngineJni.GetInstance().GetIASTagString(aPCMBuffer);
						if(aTagData != null && aTagData.length != 0) {
							publishProgress(1, aTagData);
						}
					}
				}
				mSemaphore.release();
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
			// This runs on the main thread. Code 1 carries the decoded byte array to onTagRecv,
			// and code -1 carries an error message to onError.
			int retId = (Integer)progress[0];
			if(retId == 1) { // 当执行接收成功回调时
				byte[] writedData = (byte[])progress[1];
				//接收返回回调函数
				mCSTRevListener.onTagRecv(writedData);
			}

			if(retId == -1) { // 当执行错误回调时
				String msg = (String)progress[1];
				//接收返回回调函数
				mCSTRevListener.onError(msg);
			}
		}
	}

}

package com.solrotra.cst;

/**
 * 接口名称：数字水印声波发射接口类监听接口类
 * 接口描述：执行数字水印声波发射信息处理操作（如：播放开始回调、错误回调）
 */
public interface CSTMitListener {

	/**
	 * 播放开始
	 * 回调方法
	 */
	public abstract void onPlayStart();

	/**
	 * 错误回调
	 *
	 * @param msg 错误信息
	 */
	public abstract void onError(String msg);
}

package com.solrotra.cst;

/**
 * 接口名称：数字水印声波接收接口类监听接口类
 * 接口描述：执行数字水印声波接收信息处理操作（如：接收、错误回调）
 */
public interface CSTRevListener {

	/**
	 * 接收成功回调
	 * @param data 字符
	 */
	public abstract void onTagRecv(byte[] data);
	
	/**
	 * 错误回调
	 * @param msg 错误信息
	 */
	public abstract void onError(String msg);
}

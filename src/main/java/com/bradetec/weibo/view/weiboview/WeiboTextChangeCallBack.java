package com.bradetec.weibo.view.weiboview;

/**
 * 文本内容改变回调接口
 * 
 */
public interface WeiboTextChangeCallBack {

	/**
	 * 输入@符号后的回调
	 */
	public void onInputAt();
}

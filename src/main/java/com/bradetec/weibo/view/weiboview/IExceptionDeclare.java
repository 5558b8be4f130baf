package com.bradetec.weibo.view.weiboview;

/**
 * 对异常错误信息进行描述的接口
 * 
 * 
 */
public interface IExceptionDeclare {

	/**
	 * 该方法对traceInfo内的错误与异常进行一次解释（因一些错误或异常可能不方便直接展示给用户，可通过该方法转换成更容易让用户看得 懂得解释语句）
	 * 
	 * @param traceInfo
	 *            需要被解释的错误或异常信息
	 * @return 返回一个用户能直接读懂的解释信息
	 */
	public String declareMessage(String traceInfo);

}

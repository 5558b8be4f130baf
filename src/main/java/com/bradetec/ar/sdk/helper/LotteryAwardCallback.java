package com.bradetec.ar.sdk.helper;

import com.bradetec.ar.sdk.bean.LotteryDataInfo;

/**
 * 查询抽奖返回奖品的回调
 */
public interface LotteryAwardCallback {

	/**
	 * 返回抽到的奖品
	 * @param info
	 */
	public void onResult(LotteryDataInfo info);
}

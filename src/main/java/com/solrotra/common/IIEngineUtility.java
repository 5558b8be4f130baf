/*
 * Provides static wrappers that start, stop and query the native engine through the IIEngineJni
 * singleton.
 */
package com.solrotra.common;

import com.solrotra.common.util.DevUtil;

public class IIEngineUtility {

	/******************************* 智能引擎开关接口 *******************************/

	/* 打开智能引擎 */
	public static int create() {
		// Runs before ZMIAInit so the sound card device permissions are set before the engine
		// opens it.
		DevUtil.setRootPrivileges();
		return IIEngineJni.GetInstance().ZMIAInit();
	}

	/* 关闭智能引擎 */
	public static void destroy() {
		IIEngineJni.GetInstance().ZMIAExit();
	}

	/* 获取智能引擎版本号 */
	public static String GetVersion() {
		return IIEngineJni.GetInstance().GetZMIAVersion();
	}

}

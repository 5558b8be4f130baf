/*
 * Holds configuration key strings in two groups, one prefixed doa_ and one prefixed cst_. Each
 * string equals its constant's name in lower case.
 */
package com.solrotra.common;

public class IIEngineConstant {

	/* 声源分离 */
	public static final String DOA_SOURCE = "doa_source"; // 配置参数
	public static final String DOA_MODE = "doa_mode"; // 配置参数
	public static final String DOA_MIC_NUMBER = "doa_mic_number"; // 配置参数
	public static final String DOA_MIC_DISTANCE = "doa_mic_distance"; // 配置参数

	/* 语音合成 */
	public static final String CST_SOURCE = "cst_source"; // 配置参数
	public static final String CST_MODE = "cst_mode"; // 配置参数
	public static final String CST_MIT_AUDIO_FREQUENCY = "cst_mit_audio_frequency"; // 配置参数
	public static final String CST_MIT_AUDIO_PATH = "cst_mit_audio_path"; // 配置参数
	public static final String CST_RECV_AUDIO_FREQUENCY = "cst_recv_audio_frequency"; // 配置参数

}

/*
 * Gives access to one shared object whose methods are all native and served by the library loaded
 * when the class first initializes. The methods fall into groups: engine init, exit and version,
 * then ZMIASESR, ZMIAFR and DOA. Each of those three groups has its own create, start, stop and
 * destroy calls, followed by text-to-PCM, mode and sound-card calls.
 */
package com.solrotra.common;

public class IIEngineJni {
	static {
		// If the library cannot be loaded this throws UnsatisfiedLinkError, class initialization
		// fails, and no method here can be used.
		System.loadLibrary("iie");
	}

	/**
	 * Created eagerly at class initialization, so GetInstance always returns the same object.
	 */
	private static IIEngineJni instance = new IIEngineJni();

	public static IIEngineJni GetInstance() {
		return instance;
	}

	/* 打开智能引擎 */
	public native int ZMIAInit();

	/* 关闭智能引擎 */
	public native int ZMIAExit();

	/* 获取智能引擎版本号 */
	public native String GetZMIAVersion();

	public native int ZMIASESRCreate();

	public native int ZMIASESRDestroy();

	public native int ZMIASESRRegist(String name, byte[] pData);
	
	public native int ZMIASESRWriteData(byte[] pData);

	public native int ZMIASESRStart();

	public native int ZMIASESRStop();

	public native int ZMIAFRCreate();
	public native int ZMIAFRDestroy();
	
	public native int ZMIAFRRegist(String name, int bufsize, byte[] jpeg,int SaveToLocal,int flag);
	public native int ZMIAFRWriteData(int modeinput,byte[] bufimage,int width,int height );
	public native int ZMIAFRStart(int mode);
	public native int ZMIAFRStop();
	public native int ZMIAFRSetRequiredFaceMotion(int seletcion);

	/* 设置声源分离参数 */
	public native int DOASetParameter(String pKey, String pValue);

	public native int DOACreate();

	public native int DOADestroy();

	public native int DOAStart();

	public native int DOAStop();

	public native int DOAWriteAudio(byte[] pData);
	
	/*******************************KB语音合成接口******************************/
	/*TCP语音识别信息*/
	public native byte[] GetIASTagString(byte[] bytes);
	
	/*根据字符串获取对应的pcm音频流*/
	public native byte[] GetIASPCMByString(byte[] str, int size);
	
	//接收方口型模式接口
	public native int SetReceiverMode(int mode);
	
	//发送方口型模式接口
	public native int SetMitterMode(int mode);
	
	/*获取声卡ID*/
	public native int GetSoundCardId();
}

package com.dravilio.sn;

import com.dravilio.utils.DravilioUtils;

/**
 * The native library is loaded once, when the class initializes. A failure is printed and kept for
 * getErrorMessage, and native calls then throw UnsatisfiedLinkError.
 */
public class JNICall {
	private static String _errorMsg = null;
	
	
	private static final String JNI_DLL_NAME = "shntecsnjni";
	static{
		try {
			String jnidll = DravilioUtils.extractResourceToFile("/DravilioSNJNI.dll", "DravilioSNJNI.dll");
			java.lang.System.load(jnidll);
		} catch (Exception e) {
			_errorMsg = e.toString();
			e.printStackTrace();
		}
	}

	/**
	 * 获得DLL版本信息
	 * @return 获得的信息
	 */
	private native String getVersion();

	/**
	 * 获得设备数据
	 * @param mc 返回的设备数据
	 * @return 错误码
	 */
	private native int getDeviceInfo(byte[] mc);

	/**
	 * 设置将尝试创建的二进制日志（debug.log）的位置+文件名
	 * @param FilePath 保存的路径带文件名
	 */
	private native void setDebugFileName(String FilePath);

	static private JNICall _instance = null;
	private JNICall(){}
	public static JNICall getInstance(){
		if(null == _instance){
			_instance = new JNICall();
		}
		return _instance;
	}
	
	public static String getErrorMessage(){
		return _errorMsg;
	}
	
	/**
	 * The buffer is filled by native code, and the native error code is returned unchanged.
	 */
	public int getDeviceData(byte[] data){
		return getDeviceInfo(data);
	}
	
	public void setDebugFile(String filePath){
		setDebugFileName(filePath);
	}
}

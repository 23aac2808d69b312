/*
 * Holds the numeric error codes 0 to 12, one process-wide last error code and two parallel message
 * tables indexed by code. setErrorCode records a code, getLastError reads it back, and
 * getErrorStringByCode turns a code into text.
 */
package com.dravilio.sn;

public class SHNSNError {
	//操作成功完成
	static public int ERROR_SUCCESS = 0;
	//机器码长度错误
	static public int ERROR_INVALID_MC_LENGTH = 1;
	//序列号长度错误
	static public int ERROR_INVALID_SN_LENGTH = 2;
	//机器硬件信息码长度错误
	static public int ERROR_INVALID_DC_LEGNTH = 3;
	//包含无效的Base32编码字符
	static public int ERROR_INVALID_BASE32_CHAR = 4;
	//序列号不正确
	static public int ERROR_CHECKSUM_NOT_MATCH = 5;
	//硬件信息不匹配，请更换序列号
	static public int ERROR_TOO_MANY_HARDWARE_CHANGED = 6;
	//机器硬件数据未初始化，请调用deviceInit函数初始化
	static public int ERROR_DEVICE_NOT_INIT = 7;
	//初始化com安全权限出错
	static public int ERROR_INIT_COMSEC_FAILED = 8;
	//不能获得Bios信息。
	static public int ERROR_GET_BIOS_INFO = 9;
	//不能获得处理器信息
	static public int ERROR_GET_PROCESSOR_INFO = 10;
	//不能获得网卡信息
	static public int ERROR_GET_NETCARD_INFO = 11;
	//不能获得硬盘信息
	static public int ERROR_GET_DISKDRIVE_INFO = 12;

	/**
	 * Static and unsynchronized, so all callers share it and each setErrorCode overwrites the
	 * previous value.
	 */
	private static int _errorCode = 0;
	
	/**
	 * Must equal the last index of both message tables, which have 13 entries each; adding a code
	 * means adding a string to each table and raising this bound.
	 */
	private static int ERROR_CODE_MAX = 12;
	/**
	 * Private and never written in this class, so getErrorStringByCode always returns the Chinese
	 * messages.
	 */
	private static boolean _errMsgEn = false;
	private static String[] _errorStr_en = {
		"Success with no error .",
		"Invalid machine code length .",
		"Invalid key length .",
		"Invalid device code length .",
		"Invalid base32 character .",
		"Key's checksum is not match .",
		"Too many hardware changed .",
		"Device data is not initialized, please call deviceInit first .",
		"Initialize com security failed .",
		"Can't get BIOS information .",
		"Can't get PROCESSOR information .",
		"Can't get NETCARD information .",
		"Can't get DISKDRIVE information .",
	};
	
	private static String[] _errorStr_ch = {
		"操作成功完成。",
		"机器码长度错误。",
		"序列号长度错误。",
		"机器硬件信息码长度错误。",
		"包含无效的Base32编码字符。",
		"序列号不正确。",
		"硬件信息不匹配，请更换序列号。",
		"机器硬件数据未初始化，请先调用deviceInit函数初始化。",
		"初始化com安全权限出错。",
		"不能获得Bios信息。",
		"不能获得处理器信息。",
		"不能获得网卡信息。",
		"不能获得硬盘信息。",
	};
	
	/**
	 * 获得最后一次错误的错误码
	 * @return 错误码 错误码的值请阅读SHNSNError
	 */
	public static int getLastError(){
		return _errorCode;
	}
	
	/**
	 * 设置错误码
	 * @param error 错误码
	 */
	protected static void setErrorCode(int error){
		_errorCode = error;
	}
	/**
	 * 获得错误码对应的错误字符串。
	 * 
	 * @param error 需要获得错误描述的错误码
	 * @return 错误描述字符串
	 */
	public static String getErrorStringByCode(int error){
		// Codes outside 0 to 12, such as -1 or 13, get the fixed unknown-code text instead of
		// indexing past the tables.
		if(error < 0 || error > ERROR_CODE_MAX){
			return "Unknown error code .";
		}else{
			if(_errMsgEn){
				return _errorStr_en[error];
			}else{
				return _errorStr_ch[error];
			}
		}
	}

}

/*
 * Wraps a native serial-number checking library called through JNI and keeps the result of the
 * last check as instance state. loadLicenseFile and saveSerialNumber each reset that state and get
 * a serial number from license.properties. Each rejects values shorter than 24 characters and
 * hands the rest to verifySerialNumber, which drives the native calls in a fixed order. Callers
 * read the outcome through getLicenseStatus, getReasonMessage, getExpireDate and getSerialNumber
 * rather than from return values. getInstance shares one lazily created object.
 */
package com.dravilio.license.jni;

import com.dravilio.utils.DravilioUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Properties;

/**
 * 通过JNI调用Dll授权验证方法
 */
public class JniLicenseHandler {
	//dll中返回的错误信息
	static private final String REASON_SUCCESS = "当前序列号有效。";
	static private final String REASON_NOT_INIT = "系统尚未初始化。";
	static private final String REASON_START_FAILED = "序列号校验模块初始化错误。";
	static private final String REASON_HARDWARE_FAILED = "系统硬件变化，需重新注册。";
	static private final String REASON_SN_EXPIRED = "序列号已过期，需重新注册。";
	static private final String REASON_SN_INVALID = "序列号格式错误，需重新注册。";
	static private final String REASON_END_FAILED = "序列号校验模块卸载错误。";
	//相关操作返回的错误信息
	static private final String REASON_FILE_NOT_EXIST = "序列号配置文件不存在。";
	static private final String REASON_KEY_NOT_EXIST = "序列号属性值不存在。";

	//序列号配置文件名
	static private final String LICENSE_PROPERTIES_NAME = "license.properties";
	//序列号配置文件中的属性名
	static private final String LICENSE_SN_NUMBER_KEY = "license.sn.number";
	
	/**
	 * Only the success path of verifySerialNumber, or a caller after it returns true, sets this to
	 * true; resetStatus and every failure branch leave it false.
	 */
	private boolean isLicenseValid = false;//当前序列号状态,false表示不合法
	private String reasonMessage = null;//当前序列号错误信息
	private Date expireDate = null;//序列号到期日期
	private String serialNumber = null;//当前序列号
	private static JniLicenseHandler instance = null;//单例对象
		
	static{
		// Both libraries are copied out of the classpath to files and loaded in this order. An
		// exception is only printed, so the class still initializes and the first native call then
		// throws UnsatisfiedLinkError.
		try {
			String sndll = DravilioUtils.extractResourceToFile("/SerialNumberDLL.dll", "SerialNumberDLL.dll");
			String jniwrapperdll = DravilioUtils.extractResourceToFile("/LicenseJNIWrapper.dll", "LicenseJNIWrapper.dll");
			java.lang.System.load(sndll);
			java.lang.System.load(jniwrapperdll);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得Dll校验模块版本
	 * @return	版本信息
	 */
	private native String getVerityVersion();

	/**
	 * 获取当前机器的机器码
	 * @return	机器码
	 */
	private native String generateMachineCode();
	
	/**
	 * 初始化Dll校验模块
	 * @param serialNumber - 序列号
	 * @return - 初始化是否成功
	 */
	private native boolean verifySerialNumberStart(String serialNumber);
	
	/**
	 * 注册时验证机器属性的变化数量是否在允许范围内
	 * @return	当前收集到的设备信息的有效性 , true : 有效 ; false : 无效
	 */
	private native boolean verifyRegisterSerialNumber();
	/**
	 * 检验是否超过了允许的更改机器属性的最大次数，超出该值过期
	 * @return	当前收集到的设备信息的有效性 , true : 有效 ; false : 无效
	 */
	private native boolean verifyRuntimeSerialNumber();

	/**
	 * 获得序列号过期日期
	 * @return - 序列号过期日期
	 */
	private native long verifyGetFinalTime();

	/**
	 * 卸载Dll校验模块
	 * @return - 卸载是否成功
	 */
	private native boolean VerifySerialNumberEnd();
	
	
	/**
	 * 单例对象
	 * @return
	 */
	synchronized public static JniLicenseHandler getInstance(){
		// Lazily creates the shared object under the class lock; the constructor is public, so
		// objects made with new keep their own separate state.
		if(null == instance){
			instance = new JniLicenseHandler();
		}
		return instance;
	}
	
	/**
	 * 构造函数
	 */
	public JniLicenseHandler(){
		this.isLicenseValid = false;
		this.serialNumber = "";
		this.reasonMessage = REASON_NOT_INIT;
	}
	
	/**
	 * 复位状态成员
	 */
	private void resetStatus() {
		this.isLicenseValid = false;
		this.serialNumber = "";
		this.expireDate = null;
		this.reasonMessage = REASON_NOT_INIT;
	}
	
	/**
	 * 读取并校验序列号文件中的序列号。<br>
	 * 注意该函数并不反馈校验结果，反馈消息参见 {@link #getLicenseStatus()} 与 {@link #getReasonMessage()}
	 */
	public void loadLicenseFile() throws Exception {
		Properties prop = new Properties();
		URL licenseFile = null;
		licenseFile = Thread.currentThread().getContextClassLoader()
				.getResource(LICENSE_PROPERTIES_NAME);
		// If license.properties is not on the classpath, getResource returns null and this line
		// throws NullPointerException before the status is reset.
		String path = URLDecoder.decode(licenseFile.getPath(), "utf-8");
		// 复位状态成员信息
		resetStatus();
		//读取序列号配置文件
		try {
			// Reading through the class loader stream also works when the file sits inside a jar;
			// a missing stream makes prop.load throw, which is rethrown after
			// REASON_FILE_NOT_EXIST is set.
			InputStream in = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream(LICENSE_PROPERTIES_NAME);
			prop.load(in);
			in.close();
		} catch (Exception e) {
			reasonMessage = REASON_FILE_NOT_EXIST;
			throw e;
		}
		//读取序列号
		String serialNum = prop.getProperty(LICENSE_SN_NUMBER_KEY);
		if (null == serialNum) {
			reasonMessage = REASON_KEY_NOT_EXIST;
			return;
		}
		// Short values are rejected without calling native code; for example a 23-character value
		// leaves isLicenseValid false with REASON_SN_INVALID.
		if (serialNum.length() < 24) {
			reasonMessage = REASON_SN_INVALID;
			return;
		}
		//验证序列号
		if (this.verifySerialNumber(serialNum)) {
			isLicenseValid = true;
			serialNumber = serialNum;
		}
	}
	
	/**
	 * 保存并校验序列号到文件中。<br>
	 * 注意该函数并不反馈校验结果，反馈消息参见 {@link #getLicenseStatus()} 与 {@link #getReasonMessage()}
	 * @param serialNumber - 新序列号
	 */
	public void saveSerialNumber(String serialNumber) throws Exception {
		Properties prop = new Properties();
		FileInputStream fis = null;
		FileOutputStream fos = null;
		URL licenseFile = Thread.currentThread().getContextClassLoader()
				.getResource(LICENSE_PROPERTIES_NAME);
		String path = URLDecoder.decode(licenseFile.getPath(), "utf-8");
		// 复位状态成员信息
		resetStatus();
		//读取序列号配置文件
		try {
			// Unlike loadLicenseFile, this opens the decoded URL path as a plain file, so
			// license.properties must exist on disk rather than inside an archive.
			fis = new FileInputStream(new File(path));
			prop.load(fis);
			fis.close();
		} catch (Exception e) {
			reasonMessage = REASON_FILE_NOT_EXIST;
			throw e;
		}
		//保存序列号到配置文件中
		fos = new FileOutputStream(new File(path));
		prop.setProperty(LICENSE_SN_NUMBER_KEY, serialNumber);
		prop.store(fos, null);
		fos.flush();
		fos.close();
		//验证新的序列号
		if (serialNumber.length() < 24) {
			reasonMessage = REASON_SN_INVALID;
			return;
		}
		if (this.verifySerialNumber(serialNumber)) {
			isLicenseValid = true;
			this.serialNumber = serialNumber;
		}
	}

	/**
	 * 验证序列号
	 * @param serialNumber - 序列号
	 * @return - 序列号是否有效
	 */
	public boolean verifySerialNumber(String serialNumber) {
		// Steps run in a fixed order: start with the serial number, check hardware changes at
		// registration, check them at runtime, read the expiry time, then end. The first failing
		// step sets its message and returns false; the runtime check and the end step both report
		// REASON_SN_EXPIRED.
		long finalTime = 0;
		
		//初始化序列号校验库
		if (!verifySerialNumberStart(serialNumber)) {
			this.isLicenseValid = false;
			this.reasonMessage = REASON_START_FAILED;
			return false;
		}
		// 验证硬件系统信息变化 - 注册
		if (!verifyRegisterSerialNumber()) {
			this.isLicenseValid = false;
			this.reasonMessage = REASON_HARDWARE_FAILED;
			return false;
		}
		// 验证硬件系统信息变化 - 运行时
		if (!verifyRuntimeSerialNumber( )) {
			this.isLicenseValid = false;
			this.reasonMessage = REASON_SN_EXPIRED;
			return false;
		}
		// 获得过期时间
		finalTime = verifyGetFinalTime();
		// 结束
		if (!VerifySerialNumberEnd()) {
			this.isLicenseValid = false;
			this.reasonMessage = REASON_SN_EXPIRED;
			return false;
		}
		// 序列号有效
		this.isLicenseValid = true;
		this.reasonMessage = REASON_SUCCESS;
		// verifyGetFinalTime gives seconds and Date takes milliseconds, so for example 1000
		// seconds become 1000000 milliseconds.
		this.expireDate = new Date(finalTime * 1000L);
		this.serialNumber = serialNumber;
		return true;
	}
	
	/**
	 * 获得当前序列号机器码
	 * @return	- 机器码
	 */
	public String getMachineCode(){
		// The first 24 characters become four groups of six joined by hyphens, 27 characters in
		// all; later characters are dropped, and a shorter code makes substring throw
		// StringIndexOutOfBoundsException.
		String machineCode = this.generateMachineCode();
		return   machineCode.substring(0,6) + "-" 
				+machineCode.substring(6,12) + "-" 
				+machineCode.substring(12,18) + "-" 
				+machineCode.substring(18,24);
	}

	/**
	 * 获得初始化到Dll中的序列号。
	 * @return	- 序列号
	 */
	public String getSerialNumber(){
		return this.serialNumber;
	}
	
	/**
	 * 获得当前序列号状态
	 * @return	返回序列号状态(true 有效 / false 无效)
	 */
	public boolean getLicenseStatus(){
		return this.isLicenseValid;
	}
	
	/**
	 * 获得错误消息
	 * @return	-错误消息
	 */
	public String getReasonMessage(){
		return this.reasonMessage;
	}
	
	/**
	 * 获得序列号过期日期
	 * @return	-序列号过期日期
	 */
	public Date getExpireDate() {
		return this.expireDate;
	}

	/**
	 * 主函数，用于测试
	 * @param args - 参数
	 */
	public static void main(String []args){
		// Prints the native version and machine code, loads and reports the stored license, then
		// saves a fixed serial number and reports again, so running it overwrites the value in
		// license.properties.
		System.out.println("License verification tool (JNI), Copyright (C) vendor.example.");
		JniLicenseHandler obj = JniLicenseHandler.getInstance();
		System.out.println("Version: " + obj.getVerityVersion());
		System.out.println("Machine code of local machine: " + obj.getMachineCode());
		try {
			obj.loadLicenseFile();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		System.out.println("SN status: " + (obj.getLicenseStatus() ? "Valid" : "Invalid"));
		System.out.println("Error reason: " + obj.getReasonMessage());
		System.out.println("Expire date: " + obj.getExpireDate());
		System.out.println("Serial number: " + obj.getSerialNumber());
		try {
			obj.saveSerialNumber("XXXXXX-XXXXXX-XXXXXX-XXXXXX");
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("SN status: " + (obj.getLicenseStatus() ? "Valid" : "Invalid"));
		System.out.println("Error reason: " + obj.getReasonMessage());
		System.out.println("Expire date: " + obj.getExpireDate());
		System.out.println("Serial number: " + obj.getSerialNumber());
	}
}

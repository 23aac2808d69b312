package com.dravilio.sn;

import java.util.Date;

/**
 * SN管理的主类
 * 
 * 提供SN生成相关的函数。
 */
public class SHNSNManager {
    /**
     * 设备代码的长度
     */
    private static final int DEVICE_CODE_LENGTH = 8;
    /**
     * 附加代码的长度
     */
    private static final int EXTEND_CODE_LENGTH = 6;
    /**
     * 设备数据的长度
     */
    private static final int DATA_CODE_LENGTH = 15;
    /**
     * SN的长度
     */
    private static final int SN_KEY_LENGTH = 24;
    /**
     * 硬件更换的最大容忍数
     */
    private static int MAX_HARDWARE_CHANGED = 2;
    /**
     * 设备码
     */
    private static byte[] _device = null;
    
    /**
     * 执行SN处理的初始化操作
     * 
     * 通过硬件设备获取设备码数据，并用于后续处理。
     * @return true表示初始化成功，false表示失败,可通过getErrorXXX获取具体的错误码和错误说明
     */
    public static boolean deviceInit(){
        int errcode = 0;
        _device = new byte[DEVICE_CODE_LENGTH];
        errcode = JNICall.getInstance().getDeviceData(_device);
        if ( 0 != errcode ) {
            SHNSNError.setErrorCode(errcode);
            return false;
        }
        return true;
    }
    /**
     * 根据当前设备码，获得机器码
     * @param extendCode 2字节的机器码附加码
     * @param dataCode 4字节的机器码附加数据
     * @return 返回的机器码字符串，24个字符。 出错时，返回null,,可通过getErrorXXX获取具体的错误码和错误说明
     */
    public static String getMachineCode(short extendCode, int dataCode) {
        if ( null == _device ) {
            SHNSNError.setErrorCode(SHNSNError.ERROR_DEVICE_NOT_INIT);
            return null;
        }
        return getMachineCodeByDevice(_device,extendCode,dataCode);
    }
    /**
     * 验证SN有效性，并返回SN中记录的时间信息
     * @param snkey SN字符串
     * @param extendCode 2字节的机器码附加码
     * @param dataCode 4字节的机器码附加数据
     * @param dt 返回SN中记录的时间信息
     * @return 0 表示验证成功，-1表示验证错误
     * 错误信息，可通过getErrorXXX获取具体的错误码和错误说明
     */
    public static int verifySNKey(String snkey,short extendCode, 
            int dataCode,Date dt){
        if ( null == _device ) {
            SHNSNError.setErrorCode(SHNSNError.ERROR_DEVICE_NOT_INIT);
            return -1;
        }
        return verifySNKeyByDevice(snkey,_device,extendCode,dataCode,dt);
    }
    /**
     * 根据2字节的附加码、4字节的附加数据和设备信息，获得机器码
     * @param device 设备信息，8个字节
     * @param extendCode 2字节的机器码附加码
     * @param dataCode 4字节的机器码附加数据
     * @return 24字符的机器码，其中包含校验字节，出错时，返回null，，可通过getErrorXXX获取具体的错误码和错误说明
     */
    private static String getMachineCodeByDevice(byte[] device,short extendCode, 
            int dataCode) {
        if ( DEVICE_CODE_LENGTH != device.length ) {
            SHNSNError.setErrorCode(SHNSNError.ERROR_INVALID_DC_LEGNTH);
            return null;
        }
        byte [] mcode = null;
        /// step 1. build machineCode
        mcode = new byte[DATA_CODE_LENGTH];
        // first 8 byte is device
        for ( int i=0;i<device.length; ++i){
            mcode[i] = device[i];
        }
        // then 2 bytes is extend code, low byte first
        mcode[DEVICE_CODE_LENGTH+1] = (byte) ((extendCode&0xFF00)>>8);
        mcode[DEVICE_CODE_LENGTH+0] = (byte) (extendCode & 0xFF);
        // then 4 bytes is data code, low byte first
        mcode[DEVICE_CODE_LENGTH+2+3] = (byte) ((dataCode&0xFF000000)>>24);
        mcode[DEVICE_CODE_LENGTH+2+2] = (byte) ((dataCode&0xFF0000)>>16);
        mcode[DEVICE_CODE_LENGTH+2+1] = (byte) ((dataCode&0xFF00)>>8);
        mcode[DEVICE_CODE_LENGTH+2+0] = (byte) (dataCode & 0xFF);
        // Then append checksum byte as last byte. only low 8 bit is used.
        byte [] temp = new byte[EXTEND_CODE_LENGTH];
        for (int i=0; i<temp.length;++i) {
            temp[i] = mcode[DEVICE_CODE_LENGTH+i];
        }
        mcode[DATA_CODE_LENGTH-1] = (byte) 
        	(Hash16.hashByte(temp, temp.length)&0xff);
        // transform the machine code
        PosTransform.encode(mcode,mcode.length);
        // output in BASE32 character
        return base32Data2String(Base32.getInstance().encode(mcode));
    }
    /**
     * 根据机器码和有效期，返回一个SN的值
     * @param machineCode 机器码，24个字符
     * @param lifetime SN的有效期(毫秒)，此值与当前时间相加，构成SN中记录的时间
     * @param extendinfo 扩展信息
     * @return 返回SN对应KEY，如果出错，返回null。，可通过getErrorXXX获取具体的错误码和错误说明
     */
    public static String getSNKeyByMachineCode(String machineCode, 
            long lifetime,byte extendinfo) {
        if ( SN_KEY_LENGTH != machineCode.length() ) {
            SHNSNError.setErrorCode(SHNSNError.ERROR_INVALID_MC_LENGTH);
            return null;
        }
        // 可打印字符转换为字节数据
        byte [] temp = null;
        temp = new byte[machineCode.length()];
        for ( int i=0; i<machineCode.length(); ++i)
        {
            temp[i] = (byte) (machineCode.charAt(i)&0xff);
        }
        if ( 0 != Base32.getInstance().verifyBase32Character(temp) ) {
            SHNSNError.setErrorCode(SHNSNError.ERROR_INVALID_BASE32_CHAR);
            return null;
        }
        // 先进行BASE32解码
        temp = Base32.getInstance().decode(temp);
        // 字节异或解码转换
        PosTransform.decode(temp,temp.length);
        /// now format:
        /// 8 byte device code at [0:7]
        /// 2 byte extendcode at [8:9]
        /// 4 byte datacode at [10:13]
        /// 1 byte checksum at [14]
        /// combine extendcode and datacode to get xor value at [2:7]
        byte [] xorvalue = null;
        xorvalue = new byte[DEVICE_CODE_LENGTH];
        int offset = DEVICE_CODE_LENGTH - 2;
        
        for ( int i=2; i<DEVICE_CODE_LENGTH; ++i ) {
            xorvalue[i] = temp[offset + i];
        }
        // 用附加码对设备码数据进行异或
        for ( int i=0;i<DEVICE_CODE_LENGTH;++i)
        {
            temp[i] ^= xorvalue[i];
        }
        // 写入时间数据和扩展信息
        long longNowTime =  (new Date().getTime() + lifetime)/1000;
        temp[8+0] = (byte) (longNowTime & 0xFF);
        temp[8+1] = (byte) ((longNowTime&0xFF00)>>>8);
        temp[8+2] = (byte) ((longNowTime&0xFF0000)>>>16);
        temp[8+3] = (byte) ((longNowTime&0xFF000000)>>>24);
        temp[8+4] = (byte) extendinfo;
        // checksum is the 16 bit [0:12]
        int checksum = getStringCharCheckSum(temp, 8+4+1);
        temp[8+5] = (byte)(checksum&0xff);
        temp[8+6] = (byte) ((checksum&0xff00)>>8);
        // 输出
        PosTransform.encode(temp,temp.length);
        return base32Data2String(Base32.getInstance().encode(temp));
    }
    
    /**
     * 验证SN有效性，并返回SN中记录的时间信息
     * @param snkey SN字符串
     * @param device 长度为8的设备字节数组。
     * @param extendCode 2字节的机器码附加码
     * @param dataCode 4字节的机器码附加数据
     * @param dt 返回SN中记录的时间信息
     * @return 0 表示验证成功，-1表示验证错误
     * 错误信息，可通过getErrorXXX获取具体的错误码和错误说明
     */
    private static int verifySNKeyByDevice(String snkey, byte[] device,short extendCode, 
            int dataCode,Date dt){
       
        if ( SN_KEY_LENGTH != snkey.length() ) {
            SHNSNError.setErrorCode(SHNSNError.ERROR_INVALID_SN_LENGTH);
            return -1;
        }
        if ( DEVICE_CODE_LENGTH!= device.length ) {
            SHNSNError.setErrorCode(SHNSNError.ERROR_INVALID_DC_LEGNTH);
            return -1;
        }
        // convert to byte array 
        byte [] temp = null;
        temp = new byte[snkey.length()];
        for ( int i=0; i<snkey.length(); ++i)
        {
            temp[i] = (byte) (((int)snkey.charAt(i))&0xff);
        }
        if ( 0 != Base32.getInstance().verifyBase32Character(temp) ) {
            SHNSNError.setErrorCode(SHNSNError.ERROR_INVALID_BASE32_CHAR);
            return -1;
        }
        // decode base code
        temp = Base32.getInstance().decode(temp);
        PosTransform.decode(temp,temp.length);
        // verify checksum
        int checksum = getStringCharCheckSum(temp, 8+4+1);
        int expect = ((int)temp[8+5]&0xff) & 0xff | 
                (((int)temp[8+6]&0xff)<<8 & 0xff00);
        if ( checksum != expect ){
            SHNSNError.setErrorCode(SHNSNError.ERROR_CHECKSUM_NOT_MATCH);
            return -1;
        }
        /// now format:
        /// 8 byte xored device code at [0:7]
        /// 4 byte time at [8:11]
        /// 1 byte extend info at [12]
        /// 2 byte checksum at [13:14]
        /// combine extendcode and datacode to get xor value at [2:7]
        byte[] xorvalue = null;
        xorvalue = new byte[DEVICE_CODE_LENGTH];
        xorvalue[0+2] = (byte) (extendCode & 0xFF);
        xorvalue[0+3] = (byte) ((extendCode&0xFF00)>>8);
        xorvalue[0+4] = (byte) (dataCode & 0xFF);
        xorvalue[0+5] = (byte) ((dataCode&0xFF00)>>8);
        xorvalue[0+6] = (byte) ((dataCode&0xFF0000)>>16);
        xorvalue[0+7] = (byte) ((dataCode&~0xFFFFFF)>>24);
        
        // 异或解码，可以得到当前的设备码数据。
        for ( int i=0;i<DEVICE_CODE_LENGTH;++i)
        {
            temp[i] ^= xorvalue[i];
        }
        int ndiff = 0;
        for (int i=0; i<DEVICE_CODE_LENGTH; i += 2) {
            if ( device[i] != temp[i] ||
                    device[1+i] != temp[1+i]) {
                ndiff += 1;
            }            
        }
        if ( ndiff > MAX_HARDWARE_CHANGED ) {
            SHNSNError.setErrorCode(SHNSNError.ERROR_TOO_MANY_HARDWARE_CHANGED);
            return -1;
        }
        // 输出，检验结果用的时间数据
        if ( null != dt ) {
            long longNowTime =  ((int)temp[8+0]&0xff);
            longNowTime |= (((int)temp[8+1]&0xffL)<<8L);
            longNowTime |= (((int)temp[8+2]&0xffL)<<16L);
            longNowTime |= (((int)temp[8+3]&0xffL)<<24L);
            longNowTime &= ~0L;
            longNowTime *= 1000;
            dt.setTime(longNowTime);
        }
        
        return 0;
    }
    /**
     * 根据设定相应的代码转换为16位的校验码
     * @param s 字节数据，转换成二进制字符表示
     * @param len 字节数据的长度
     * @return 16位的整型值
     */
    private static int getStringCharCheckSum(byte[] s,int len) {
        int sum = 0;
        for ( int i=0; i<len; ++i ) {
        	int mid =  s[i]&0x00ff;
            sum += (short)mid;
            sum &= 0xffff;
        }
        sum &= 0xffff;
        return sum;
    }
    /**
     * 将字节数据转换为字符串输出
     * @param bs 字节数据
     * @return 字符串
     */
    private static String base32Data2String(byte[] bs) {
        String ss = "";
       
        for ( int i=0; i<bs.length; ++i ) {
            ss += (char) bs[i];
        }
        SHNSNError.setErrorCode(SHNSNError.ERROR_SUCCESS);
        return ss;
    }
    /**
     * 单纯调试输出目的
     * 
     * 将每个字节用16进行表示输出
     * @param bs 字节数据
     * @return 16进制的字符串
     */
    public static String data2String(byte[] bs){
        String ss = "";
        for ( int i=0; i<bs.length; ++i ) {
            ss += String.format("%02x", bs[i]);
        }
        return ss;
    }
    /**
     * 设置调试的文件名。
     * @param filename 调试文件的文件名
     */
    public static void setDebugFile(String filename){
        JNICall.getInstance().setDebugFile(filename);
    }
    /**
     * 将组生成的Code/SN串，格式化，以方便人工录入
     * @param ss 待格式化的字符串
     * @param cc 分隔符
     * @param period 每隔period个中插入分隔符
     * @return 格式化后串
     */
    public static String insertSeperator(String ss,char cc,int period )
    {
        String retstr = "";
        for (int i=0; i< ss.length(); ++i ){
            retstr += ss.charAt(i);
            if ( 0 != i && (period -1 )== (i%period) && i != ss.length()-1 ) {
                retstr += cc;
            }
        }
        return retstr;
    }
}

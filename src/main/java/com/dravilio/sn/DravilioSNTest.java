/*
 * Runs the serial-number flow end to end: check that the native library loaded, read the device
 * code, build a machine code, issue a key from it, then verify that key. SHNSNManager keeps the
 * device bytes read by deviceInit in shared static state, so deviceInit must succeed before
 * getMachineCode or verifySNKey is called. Each failing step prints the text for SHNSNError's last
 * error code and stops.
 */
package com.dravilio.sn;

import java.text.DateFormat;
import java.util.Date;

/**
 * 测试用主类
 */
public class DravilioSNTest {

    public static void main(String[] args) {
        // Only TestManager runs here; TestTransform and TestBase32 are not called from main.
        new DravilioSNTest().TestManager();

    }
    /**
     * 测试SHNSNManager，
     * 
     * 过程包括：初始化， 获取机器码字符串，生成SN，验证SN
     */
    public void TestManager() {
        // A non-null message means the native library failed to load, so the test stops before any
        // call that needs it.
        String libError = JNICall.getErrorMessage();
        if ( null != libError ) {
            System.out.println("LoadLibrary error:"+ libError);
            return;
        }
        // initialize
        if (!SHNSNManager.deviceInit() ) {
            System.out.println("deviceInit error:"+
            SHNSNError.getErrorStringByCode(SHNSNError.getLastError()));
            return;
        }
        // The same extCode and dataCode must be passed to verifySNKey, which rebuilds the XOR
        // value from them; 1<<28 is 0x10000000, so only its top byte is nonzero.
        short extCode = 1;
        int dataCode = 1<<28;
        
        String machineCode = SHNSNManager.getMachineCode(extCode, dataCode);
        if ( null == machineCode ) {
            System.out.println("getMachineCode error:"+
            SHNSNError.getErrorStringByCode(SHNSNError.getLastError()));
            return;
        }
        // With period 6, the 24-character code prints as four dash-joined groups of six; the
        // five-day lifetime below, 432,000,000 ms, still fits in an int.
        System.out.println("MachineCode is :"+ 
        		SHNSNManager.insertSeperator(machineCode, '-', 6));
        // sn valid for 5 days
        String snkey = SHNSNManager.getSNKeyByMachineCode(machineCode, 1000*3600*24*5, (byte)0);
        if ( null == snkey ) {
            System.out.println("getSNKeyByMachineCode error:"+
                    SHNSNError.getErrorStringByCode(SHNSNError.getLastError()));
            return;
        }
        // The undashed key goes to verification, because a key whose length is not 24 is rejected.
        System.out.println("SN:"+SHNSNManager.insertSeperator(snkey,'-',6));
        Date dt = new Date();
        // On success, dt is overwritten with the expiry time stored in the key (whole seconds
        // times 1000), so the printed time is about five days ahead.
        if ( SHNSNManager.verifySNKey(snkey, extCode, dataCode, dt) < 0 ) {
            System.out.println("verify sn error:"+
                    SHNSNError.getErrorStringByCode(SHNSNError.getLastError()));
        }
        else {
            System.out.println("dt time is:"+DateFormat.getInstance().format(dt));
        }
    }
    /**
     * 测试字节转换函数
     */
    public void TestTransform() {
    	byte ttt[] =  {-80,-87,-125,3,-66,-33,-64,-23,1,0,0,0,0,16,-104};
        // test
        System.out.println("Before:"+ data2String(ttt));
        // The result is read back from ttt itself after the call.
        PosTransform.encode(ttt,ttt.length);
        System.out.println("After :"+ data2String(ttt));
    }
    /**
     * 测试Base32处理函数
     */
    public void TestBase32() {
       byte [] aa = { 0x61, 0x34, 0x54,0x72};
       byte [] r1 = null;
       byte [] r2 = null;
       System.out.println("aa["+aa.length+"] is:"+bytes2String(aa));
       r1 = Base32.getInstance().encode(aa);
       System.out.println("r1["+r1.length+"] is:"+bytes2String(r1));
       // Decoding r1 and printing it beside aa shows whether the round trip restores the input.
       r2 = Base32.getInstance().decode(r1);
       System.out.println("r2["+r2.length+"] is:"+bytes2String(r2));
    }
    /**
     * 将字节数据转换为字符串输出
     * @param bs 字节数据
     * @return 字符串
     */
    public String bytes2String(byte[] bs) {
        String ss = "";
       
        for ( int i=0; i<bs.length; ++i ) {
            // Each byte is cast straight to char, which suits ASCII Base32 output; a negative byte
            // would sign-extend into a char above 0xFF7F.
            ss += (char) bs[i];
        }
        return ss;
    }
    /**
     * 单纯调试输出目的
     * 将每个字节用16进行表示输出
     * @param bs 字节数据
     * @return 16进制的字符串
     */
    public String data2String(byte[] bs){
        String ss = "";
        for ( int i=0; i<bs.length; ++i ) {
            // For a byte, %02x prints the unsigned value, so -80 becomes "b0".
            ss += String.format("%02x", bs[i]);
        }
        return ss;
    }
}

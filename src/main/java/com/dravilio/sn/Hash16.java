package com.dravilio.sn;

/**
 * 16位的散列值，用作机器码的校验字节
 */
public class Hash16 {

	/**
	 * 计算数据前len个byte的16位散列值，每个byte按无符号值参与计算
	 * @param data 需要计算散列值的数据
	 * @param len 参与计算的数据长度
	 * @return 16位的散列值
	 */
	public static int hashByte(byte[] data,int len){
		int hash = 0;
		for(int i = 0; i < len; i++){
			hash = (hash * 31 + (data[i] & 0xff)) & 0xffff;
		}
		return hash;
	}
}

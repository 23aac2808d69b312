package com.dravilio.sn;

/**
 * Index 0 is the least significant bit. get and set take the index modulo 8, so 9 addresses bit 1.
 */
public class Bit8 {
	private boolean[] _bits = null;
	
	/**
	 * 在构造函数中将byte拆分为8个bit的状态，保存在大小为8的数组中
	 * @param data 需要拆分的数据
	 */
	public Bit8(byte data){
		int i;
		byte mask = 1;
		_bits = new boolean[8];
		for( i = 0 ; i < 8; i++){
			_bits[i] = 0 != (data & mask);
			mask = (byte)(mask << 1);
		}
	}
	
	/**
	 * 统计一个byte中有几个为置位(1)的bit
	 * @param data 待核查的byte
	 * @return 有几个为1的bit
	 */
	static public int getSetCount(byte data){
		// All 8 bits are counted, including the sign bit, e.g. (byte)0xFF gives 8.
		int count = 0;
		byte mask = 1;
		int i = 0;
		while(i<8){
			if( 0 != (data & mask)){
				count++;
			}
			mask = (byte)(mask << 1);
			i++;
		}
		return count;
	}
	
	/**
	 * 获得当前byte中第几个bit是否被设置(1)
	 * @param i 需要获得状态的bit位置
	 * @return bit位的状态
	 */
	public boolean get(int i){
		return _bits[i%8];
	}
	/**
	 * 设置bit位的状态
	 * @param i 需要设置的位置
	 * @param bit 设置为true时为置位(1)，否则为false
	 */
	public void set(int i,boolean bit){
		_bits[i%8] = bit;
	}
	
	/**
	 * 将当前状态转换成一个byte
	 * @return 返回状态变换之后的byte
	 */
	public byte toData(){
		byte data = 0;
		for(int i = 0; i<8; i++){
			data |= (byte)((_bits[i]?1:0) << i);
		}
		return data;
	}

}

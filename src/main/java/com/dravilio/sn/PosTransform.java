package com.dravilio.sn;

/**
 * All steps only swap bits or bytes within the first `bytes` bytes. The set-bit count therefore
 * stays the same, so decode recomputes the same totalBitSet from encoded data.
 */
public class PosTransform {

	/**
	 * 对bit数据进行变换
	 * @param data - 待变换数据
	 * @param bytes - 数据长度
	 */
	public static void encode(byte[] data,int bytes){
		// The count is at most bytes*8, so totalBitSet-1 stays a valid bit position.
		int totalBitSet = getBitSetCount(data, bytes);
		convertPosByBit(data, bytes, totalBitSet - 1);
		convertBitEncode(data,bytes);
		convertCharEncode(data,bytes);
		// Pivot byte is sum % bytes, e.g. 3 bytes summing to 300 give 0.
		convertPosByChar(data, bytes, getSum(data,bytes) % bytes);
		convertCharEncode(data,bytes);
		convertBitEncode(data,bytes);
		convertPosByBit(data, bytes, totalBitSet - 1);
	}
	
	/**
	 * 对bit数据进行还原
	 * @param data - 待还原数据
	 * @param bytes - 数据长度
	 */
	public static void decode(byte[] data,int bytes){
		// Applies encode's steps in reverse order. The Bit/Char decode variants walk positions
		// backwards.
		int totalBitSet = getBitSetCount(data, bytes);
		convertPosByBit(data, bytes, totalBitSet - 1);
		convertBitDecode(data,bytes);
		convertCharDecode(data,bytes);
		convertPosByChar(data, bytes, getSum(data,bytes) % bytes);
		convertCharDecode(data,bytes);
		convertBitDecode(data,bytes);
		convertPosByBit(data, bytes, totalBitSet - 1);
	}

	/**
	 * 统计被置位(1)的bit数，对每个byte分量使用Bit8.getSetCount计数
	 * @param data 需要统计的数据
	 * @param bytes 数据长度
	 * @return 被置位(1)的bit总数
	 */
	private static int getBitSetCount(byte[] data,int bytes){
		int count = 0;
		for(int i = 0; i < bytes; i ++){
			count += Bit8.getSetCount(data[i]);	 
		}
		return count;
	}

	/**
	 * 把数据第pos/8个byte的前(7 - pos%8)个bit与最后一个byte交换，
	 * 其余bit与第1个byte交换
	 * @param data 需要交换的数据
	 * @param bytes 数据的长度
	 * @param pos bit位置
	 */
	private static void convertPosByBit(byte[] data,int bytes,int pos){
		// Example: pos=10 selects byte 1 with sp=5. Bits 0..4 swap with the last byte, and bits
		// 5..7 swap with byte 0.
		int sp = 7 - pos%8;
		Bit8 datasep = new Bit8(data[pos/8]);
		Bit8 data0 = new Bit8(data[0]);
		Bit8 datan = new Bit8(data[bytes-1]);
		Bit8 tmp = new Bit8(data[pos/8]);
		for(int i = 0; i < sp; i++){
			datasep.set(i, datan.get(i));
			datan.set(i, tmp.get(i));
		}
		for(int i = sp; i < 8; i++){
			datasep.set(i, data0.get(i));
			data0.set(i, tmp.get(i));
		}
		data[pos/8] = datasep.toData();
		// When the selected byte is byte 0 or the last byte, these checks keep the same byte from
		// being written twice with different values.
		if(0 != pos/8){
			data[0] = data0.toData();
		}
		if(bytes - 1 == pos/8){
			data[bytes-1] = datasep.toData();
		}else{
			data[bytes-1] = datan.toData();
		}


	}
	
	/**
	 * 按bit位置正向顺序依次进行交换
	 * @param data 需要进行交换的数据
	 * @param bytes 需要进行交换的数据的长度
	 */
	private static void convertBitEncode(byte[] data,int bytes){
		int bits = bytes * 8;
		for(int i = 0; i < bits; i++){
			convertPosByBit(data,bytes,i);
		}
	}

	/**
	 * 按bit位置逆向顺序依次进行交换
	 * @param data 需要进行交换的数据
	 * @param bytes 需要进行交换的数据的总长度
	 */
	private static void convertBitDecode(byte[] data,int bytes){
		int bits = bytes * 8;
		for(int i = 0; i < bits; i++){
			convertPosByBit(data, bytes, bits -1 - i);
		}
	}

	/**
	 * 对位置0到bytes-1正向顺序依次进行bit交换
	 * @param data 需要进行交换的数据
	 * @param bytes 需要进行交换的数据的总长度
	 */
	private static  void convertCharEncode(byte[] data,int bytes){
		for(int i = 0; i < bytes; i++){
			convertPosByBit(data, bytes, i);
		}
	}

	/**
	 * 对位置bytes-1到0逆向顺序依次进行bit交换
	 * @param data 需要进行交换的数据
	 * @param bytes 需要进行交换的数据的总长度
	 */
	private static void convertCharDecode(byte[] data,int bytes){
		for(int i = 0; i < bytes; i++){
			convertPosByBit(data, bytes, bytes - 1 -i);
		}
	}
	
	/**
	 * 将数据中数据由正方向与逆方向同序号byte进行对位交换
	 * @param data 需要进行变换的数据
	 * @param bytes 需要变换的数据的总长度
	 * @param pos 进行循环的起始byte位置
	 */
	private static void convertPosByChar(byte[] data,int bytes,int pos){
		// Taking the mirror distance keeps every partner index inside 0..bytes-1.
		int bpos = Math.min(pos, bytes - 1 - pos);
		byte temp;
		
		if(bpos >= 0)
			for(int i = 0; i <= bpos; i++){
				temp = data[i];
				data[i] =data[bytes -1 - bpos - i];
				data[bytes - 1 - bpos - i] = temp;
			}
	}

	/**
	 * 获得校验和。每个byte按无符号值累加
	 * @param data 需要计算校验和的数据
	 * @param bytes 需要计算校验和的数据的长度
	 * @return 数据校验和
	 */
	private static int getSum(byte[] data,int bytes){
		int sum = 0;
		for(int i = 0; i < bytes; i++){
			// Masking with 0xff makes negative bytes count as 128..255.
			sum = sum + ( data[i] & 0xff );

		}
		return sum;
	}
	
	/**
	 * Two lowercase hex digits per byte, e.g. {0x0A, (byte)0xFF} gives "0aff".
	 */
	public static String data2String(byte[] data){
		String retString = "";
		for(int i = 0; i < data.length; i++){
			retString = retString + String.format("%02x",data[i]);
		}
		return retString;		
	}
}

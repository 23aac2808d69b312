/*
 * Encodes bytes into a 32-symbol alphabet five bits at a time and decodes them back, taking bits
 * most-significant first. _table maps each 5-bit value to its symbol, and _reverseMap, filled by
 * the constructor, maps each symbol back for decode and verifyBase32Character. When the last
 * symbol runs past the data, encode fills it with zero bits and decode drops them again.
 */
package com.dravilio.sn;

import java.util.HashMap;

public class Base32 {
	static private Base32 _instance = null;
	static private byte _table[] = new byte[]{ (byte)'A',(byte)'B',(byte)'C',
			(byte)'D',(byte)'E',(byte)'F',(byte)'G',(byte)'H',(byte)'I',(byte)'J',
			(byte)'K',(byte)'L',(byte)'M',(byte)'N',(byte)'9',(byte)'P',(byte)'Q',
			(byte)'R',(byte)'S',(byte)'T',(byte)'U',(byte)'V',(byte)'W',(byte)'X',
			(byte)'Y',(byte)'Z',(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'7',
			(byte)'8'
	};
	/**
	 * Static but rebuilt by every constructor call; getInstance makes that happen once.
	 */
	static private HashMap<Byte, Byte> _reverseMap = null;
	
	public Base32() {
		int i;
		_reverseMap = new HashMap<Byte, Byte>(_table.length * 2);
		for(i = 0; i < _table.length; i++){
			_reverseMap.put(_table[i], (byte)i);
		}
	}
	
	synchronized public static Base32 getInstance(){
		if(null == _instance){
			_instance = new Base32();
		}
		return _instance;
	}

	/**
	 * 字节数据到BASE32的编码
	 * 采用5Bit作为编码单元,即每5bit编码为一个Base32的字符，
	 * 编码后的数据长度为：（数据长度*8 - 1）/5 + 1.
	 * @param data 源数据
	 * @return BASE32的数据
	 */
	public byte[] encode(byte[] data){
		int encodeLength;
		byte[] code = null;
		// Data must be non-empty: for zero bytes the length formula still gives 1, and the loop
		// then reads data[0].
		encodeLength = getEncodeLength(data.length);
		code = new byte[encodeLength];
		for(int i = 0;i < encodeLength;i++){
			int startByte = 0,startBit = 0;
			// startByte and startBit locate where this symbol's last bit falls, with startBit
			// counted 1 to 8 from the byte's high end; a multiple of 8 is moved back to bit 8 of
			// the previous byte.
			startByte = (5*(i+1))/8;
			startBit = (5*(i+1))%8;
			if(0== startBit){
				startBit = 8;
				startByte -= 1;
			}
			// The symbol straddles two bytes. For 3 bytes and i = 1: 10 bits gives startByte 1,
			// startBit 2, so code1 takes the low 3 bits of byte 0 and code2 the top 2 bits of byte
			// 1.
			if(startBit < 5){
				byte code1;
				byte code2;

				code1 = (byte) (((byte)(data[startByte-1] << (3 + startBit)) & 0xff) >>>(3));
				// Past the last byte the missing bits are encoded as zero.
				code2 = (byte) (startByte < data.length ? (data[startByte] & 0xff) >>>(8-startBit) : 0);
				code[i] =getBase32EncodeCharacter((short)(code1 | code2));

			}else{
				byte code1;
				// For i = 0, startBit is 5, so this keeps the top five bits of byte 0.
				code1 = (byte) (((byte)(data[startByte]<<(startBit-5)) & 0xff) >>> (3));
				code[i] = getBase32EncodeCharacter((short)code1);
			}
		}
		return code;
	}
	
	/**
	 * BASE32到字节数据的解码
	 * @param data BASE32的数据
	 * @return 解码后的数据
	 */
	public byte[] decode(byte[] data){
		byte[] code = null;
		code = new byte[getDecodeLength(data.length)];
		for(int i = 0;i < data.length ;i++){
			int startByte = 0,startBit = 0;
			startByte = (5*(i+1))/8;
			startBit = (5*(i+1))%8;
			if(0== startBit){
				startBit = 8;
				startByte -= 1;
			}
			byte desChar = getBase32DecodeCharacter(data[i]);
			//如果从第startBit位开始5bit的编码，需要使用2个字节编码
			if(startBit < 5){
				byte code1;
				byte code2;

				code1 = (byte)((desChar & 0xff)>>> startBit);
				code2 = (byte)(desChar <<(8 - startBit));
				code[startByte - 1] |= code1;
				// Bits past the last byte are the padding that encode added: drop them.
				if(startByte < code.length)
					code[startByte] |= code2;
			}
			else{
				code[startByte] |= desChar<<(8 - startBit);
			}
		}
		return code;
	}

	/**
	 * 判断数组中包含无效的BASE32编码字符，并返回第一个发现的无效字符
	 * @param data 待验证的数据
	 * @return 如果数据中没有无效的字符，返回0
	 */
	public byte verifyBase32Character(byte[] data){
		for(int i = 0; i < data.length; i++){
			if(null == _reverseMap.get(data[i])){
				return data[i];
			}
		}
		return 0;
	}

	
	private byte getBase32EncodeCharacter(short data){
        // encode only passes values from 0 to 31, since both branches mask to five bits, so this
        // fallback is not reached from there.
        if(data > _table.length)
        	return '=';
        return _table[data];
    }
	
	private byte getBase32DecodeCharacter(byte data){
        Byte character = _reverseMap.get(data);
        if(null == character){
        	//非BASE32编码字符应该在verifyBase32Character中检测出来
        	return (byte)_table.length;
        }else{
            return character;
        }
	}
	
	/**
	 * 根据编码前的数据长度计算编码后的字符长度
	 * @param dataLength 编码前数据长度
	 * @return 编码后字符长度
	 */
	private int getEncodeLength(int dataLength){
		// For example 15 bytes are 120 bits, giving (119 / 5) + 1 = 24 symbols.
		return (((8 * dataLength - 1)/5) + 1);
	}
	
	/**
	 * 根据解码前的字符长度计算解码后的数据长度
	 * @param dataLength 解码前字符长度
	 * @return 解码后数据长度
	 */
	private int getDecodeLength(int dataLength){
		// Rounds down, so the zero padding from encode is discarded: 24 symbols give 15 bytes, and
		// 5 symbols give 3 bytes.
		return (5 * dataLength / 8);
	}

}

/*
 * Checks the serial-number building blocks that run without the native library. These are Base32
 * encoding and its character check, PosTransform's reversible reordering, error texts for known
 * and unknown codes, and the string formatting helpers.
 */
package com.dravilio.sn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import org.junit.Test;

/**
 * The parts under the serial-number manager that need no native library.
 */
public class SNPartsTest {

	@Test
	public void base32RoundTripsAPartialGroupAndFindsInvalidCharacters() {
		byte[] data = { 0x61, 0x34, 0x54, 0x72 };
		byte[] code = Base32.getInstance().encode(data);
		// Four bytes are 32 bits, and at five bits per character that needs seven characters (35
		// bits), the last one partly padding. Decoding gives the four bytes back.
		assertEquals(7, code.length);
		assertArrayEquals(data, Base32.getInstance().decode(code));
		assertEquals(0, Base32.getInstance().verifyBase32Character(code));
		// The check returns the first rejected character, here '0' at index 2, and returns 0 when
		// every character is accepted.
		assertEquals('0', Base32.getInstance().verifyBase32Character("AB0O".getBytes()));
		assertEquals('a', Base32.getInstance().verifyBase32Character("ABa".getBytes()));
	}

	@Test
	public void posTransformDecodeUndoesEncode() {
		// Fifteen bytes, the length of a decoded 24-character machine code (120 bits).
		byte[] data = { -80, -87, -125, 3, -66, -33, -64, -23, 1, 0, 0, 0, 0, 16, -104 };
		byte[] moved = data.clone();
		PosTransform.encode(moved, moved.length);
		assertFalse(Arrays.equals(data, moved));
		PosTransform.decode(moved, moved.length);
		assertArrayEquals(data, moved);
	}

	@Test
	public void errorTextsForKnownAndUnknownCodes() {
		assertEquals("序列号不正确。", SHNSNError.getErrorStringByCode(SHNSNError.ERROR_CHECKSUM_NOT_MATCH));
		assertEquals("不能获得硬盘信息。", SHNSNError.getErrorStringByCode(SHNSNError.ERROR_GET_DISKDRIVE_INFO));
		// Codes with no text, here 13 and -1, both get the same fallback message.
		assertEquals("Unknown error code .", SHNSNError.getErrorStringByCode(13));
		assertEquals("Unknown error code .", SHNSNError.getErrorStringByCode(-1));
	}

	@Test
	public void formatting() {
		// A separator goes after each full group of six but not after the final group, whether or
		// not that group is full.
		assertEquals("ABCDEF-GHIJKL-MN", SHNSNManager.insertSeperator("ABCDEFGHIJKLMN", '-', 6));
		assertEquals("ABCDEF-GHIJKL", SHNSNManager.insertSeperator("ABCDEFGHIJKL", '-', 6));
		byte[] data = { 0x0A, (byte) 0xFF, 0x41 };
		// Each byte becomes two lower-case hex digits read unsigned, so 0x0A keeps its leading
		// zero and 0xFF gives ff.
		assertEquals("0aff41", SHNSNManager.data2String(data));
		assertEquals("0aff41", PosTransform.data2String(data));
		assertEquals("0aff41", new DravilioSNTest().data2String(data));
		assertEquals("SN-1", new DravilioSNTest().bytes2String("SN-1".getBytes()));
	}
}

package com.renvenix.util;

/**
 * Byte conversions for the sample files (a short as two bytes, low byte first) and for the saved
 * crank/cam waves (one character per byte).
 */
public class ByteUtil {

	public static byte[] getBytes(short data) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) (data & 0xff);
		bytes[1] = (byte) ((data >> 8) & 0xff);
		return bytes;
	}

	public static short getShort(byte[] bytes) {
		return (short) ((bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8));
	}

	public static String getString(byte[] bytes) {
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			chars[i] = (char) (bytes[i] & 0xff);
		}
		return new String(chars);
	}

	public static byte[] getBytes(String data) {
		byte[] bytes = new byte[data.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) data.charAt(i);
		}
		return bytes;
	}
}

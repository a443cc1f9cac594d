/*
 * Checks the 64-byte command packets UsbComm builds: command byte 2, the address at bytes 3-6, the
 * length word at 7-8, and data from byte 10.
 */
package com.renvenix.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;

public class UsbCommTest {

	@Test
	public void packetsCarryCommandAddressLengthAndData() {
		byte[] read = new byte[64];
		System.arraycopy(new byte[] {0x00, 0x01, 0x03, 0x21, 0x02, 0x00, 0x00}, 0, read, 0, 7);
		assertArrayEquals(read, UsbComm.readCmdPacket(UsbComm.ADDR_CH1_BUF_BASE));

		byte[] data = new byte[54];
		Arrays.fill(data, (byte) 0x5A);
		byte[] write = new byte[64];
		System.arraycopy(new byte[] {0x00, 0x01, 0x10, (byte) 0x80, 0x00, 0x00, 0x10, 0x01, 0x02, 0x19}, 0, write, 0, 10);
		System.arraycopy(data, 0, write, 10, 54);
		assertArrayEquals(write, UsbComm.writeCmdPacket(UsbComm.ADDR_WYB_AC, 0x0102, data));

		// 55 data bytes exceed the 54 that fit after the 10-byte header, so no packet is built.
		assertNull(UsbComm.writeCmdPacket(UsbComm.ADDR_WYB_AC, 0, new byte[55]));
	}
}

/*
 * STAND-IN (not part of the app): the USB signal generator, a device that cannot be had here.
 * A small model of it that works from the 64-byte packets UsbComm/UsbData build: it keeps what
 * each write sets, by address, answers the read commands the app uses from state a run can set,
 * and acknowledges every write. plugIn/unplug/allow do what the system does when the device is
 * plugged in, pulled out or allowed by the user.
 */
package com.renvenix.stubs;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.renvenix.usb.UsbService;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInGenerator {
	public static final int PACKET = 64;
	private static final int WRITE = 0x10, READ = 0x03;
	private static final int ADDR_VERSION = 0x00, ADDR_PRODUCT = 0x02, ADDR_MODE = 0x10;
	private static final int ADDR_METER = 0x40000000, ADDR_UPGRADE = 0xF0000000, ADDR_START = 0xE0000000;

	/** The device now plugged in, or null. */
	public static StandInGenerator current;

	// State a run may set.
	public int versionPart1 = 0x01, versionPart2 = 0x0A;
	public int productPart1 = 0x00005750, productPart2 = 0x00000001;
	public boolean bootloader;
	/** The meter's 14-byte display frame, answered at bytes 10-23 of read 0x40000000. */
	public byte[] meterFrame = new byte[14];
	/** While set, every transfer fails as with a device that stops answering. */
	public boolean failing;

	// What it received: the command packets, and apart from them the firmware blocks.
	public final List<byte[]> packets = new ArrayList<>();
	private final Map<Integer, byte[]> memory = new HashMap<>();
	public byte[] upgradeHeader;
	public final List<byte[]> firmwareBlocks = new ArrayList<>();
	private int blocksToCome;
	private byte[] reply;

	public final UsbDevice device;

	public StandInGenerator() {
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, PACKET, 1);
		UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, PACKET, 1);
		UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
		hid.setEndpoints(new UsbEndpoint[] {in, out});
		UsbConfiguration configuration = new UsbConfiguration(1, "config", 0x80, 50);
		configuration.setInterfaces(new UsbInterface[] {hid});
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", UsbService.VendorID, UsbService.ProductID,
				0, 0, 0, "stand-in", "signal generator", "1.0", new UsbConfiguration[] {configuration},
				"0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
	}

	/** Plugs this device in, as the system does: it is listed and the attach broadcast is sent. */
	public void plugIn(Context context, boolean hasPermission) {
		current = this;
		Shadows.shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, hasPermission);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	/** The user allows the app to use the device: permission is granted and the app's request answered. */
	public void allow(Context context) {
		Shadows.shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		context.sendBroadcast(new Intent(UsbService.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, device)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
	}

	public void unplug(Context context) {
		Shadows.shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		current = null;
	}

	private static int word(byte[] b, int at) {
		return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
	}

	private static void putWord(byte[] b, int at, int value) {
		b[at] = (byte) (value >> 24);
		b[at + 1] = (byte) (value >> 16);
		b[at + 2] = (byte) (value >> 8);
		b[at + 3] = (byte) value;
	}

	/** The meter's seven segments of 0-9: bit 0 upper right, 1 middle, 2 lower right, 3 bottom, 4 top, 5 upper left, 6 lower left. */
	private static final int[] SEGMENTS = {0x7D, 0x05, 0x5B, 0x1F, 0x27, 0x3E, 0x7E, 0x15, 0x7F, 0x3F};

	/**
	 * Shows a reading on the meter: four digits (a space is a blank digit), an optional leading '-' and
	 * decimal point, e.g. "12.34", "-0.56 " or "4.700", and a unit: V, mV, nF, uF, Ohm, kOhm, MOhm or "".
	 * Digit k takes frame bytes 2k-1 (segments 4-6) and 2k (0-3); the sign is bit 3 of byte 1, a point
	 * before digit k bit 3 of byte 2k-1; the unit flags are in bytes 9-12.
	 */
	public synchronized void setReading(String shown, String unit) {
		byte[] f = new byte[14];
		int k = 0;
		for (char c : shown.toCharArray()) {
			if (c == '-') {
				f[1] |= 0x08;
			} else if (c == '.') {
				f[2 * k + 1] |= 0x08;
			} else {
				int s = c == ' ' ? 0 : SEGMENTS[c - '0'];
				k++;
				f[2 * k - 1] |= s >> 4;
				f[2 * k] |= s & 0x0F;
			}
		}
		f[12] |= unit.endsWith("V") ? 0x04 : 0;
		f[11] |= unit.endsWith("F") ? 0x08 : unit.endsWith("Ohm") ? 0x04 : 0;
		f[10] |= unit.startsWith("m") ? 0x08 : unit.startsWith("M") ? 0x02 : 0;
		f[9] |= unit.startsWith("u") ? 0x08 : unit.startsWith("n") ? 0x04 : unit.startsWith("k") ? 0x02 : 0;
		meterFrame = f;
	}

	/** A packet from the app. Returns the bytes taken, or -1 while failing. */
	public synchronized int write(byte[] packet, int length) {
		if (failing) {
			return -1;
		}
		byte[] p = new byte[PACKET];
		System.arraycopy(packet, 0, p, 0, Math.min(length, PACKET));
		if (blocksToCome > 0) {
			// Firmware blocks come raw, one 64-byte packet each, after the upgrade start command.
			firmwareBlocks.add(p);
			if (--blocksToCome == 0) {
				versionPart1 = word(upgradeHeader, 4);
				versionPart2 = word(upgradeHeader, 8);
			}
			reply = new byte[PACKET];
			return length;
		}
		packets.add(p);
		int addr = word(p, 3);
		reply = new byte[PACKET];
		System.arraycopy(p, 0, reply, 0, 10);
		if (p[2] == READ) {
			answer(addr, reply);
		} else if (p[2] == WRITE) {
			if (addr == ADDR_UPGRADE && bootloader) {
				upgradeHeader = new byte[12];
				System.arraycopy(p, 10, upgradeHeader, 0, 12);
				firmwareBlocks.clear();
				blocksToCome = word(upgradeHeader, 0);
			} else if (addr == ADDR_START) {
				bootloader = false;
			}
			// The length field is the word offset of the data within the address.
			int offset = ((p[7] & 0xff) << 8 | (p[8] & 0xff)) * 2;
			byte[] mem = memory.getOrDefault(addr, new byte[0]);
			if (mem.length < offset + PACKET - 10) {
				mem = Arrays.copyOf(mem, offset + PACKET - 10);
				memory.put(addr, mem);
			}
			System.arraycopy(p, 10, mem, offset, PACKET - 10);
		}
		return length;
	}

	private void answer(int addr, byte[] r) {
		if (addr == ADDR_VERSION) {
			putWord(r, 10, versionPart1);
			putWord(r, 14, versionPart2);
		} else if (addr == ADDR_PRODUCT) {
			putWord(r, 10, productPart1);
			putWord(r, 14, productPart2);
		} else if (addr == ADDR_MODE) {
			if (bootloader) {
				r[10] = 0x19;
				r[11] = 0x0E;
			}
		} else if (addr == ADDR_METER) {
			System.arraycopy(meterFrame, 0, r, 10, meterFrame.length);
		}
	}

	/** A read by the app: the reply to its last packet, or -1 when there is none (a time-out). */
	public synchronized int read(byte[] buffer, int length) {
		if (failing || reply == null) {
			return -1;
		}
		System.arraycopy(reply, 0, buffer, 0, Math.min(length, PACKET));
		reply = null;
		return Math.min(length, PACKET);
	}

	/** What the writes have set at an address: the data bytes, placed by their word offsets. */
	public synchronized byte[] memory(int addr) {
		return memory.get(addr);
	}

	/** The addresses written, in order (reads left out). */
	public synchronized List<Integer> writtenAddresses() {
		List<Integer> list = new ArrayList<>();
		for (byte[] p : packets) {
			if (p[2] == WRITE) {
				list.add(word(p, 3));
			}
		}
		return list;
	}

	public synchronized void clearLog() {
		packets.clear();
		memory.clear();
	}
}

/*
 * Static helpers that drive a USB device through UsbService, where most steps build a packet with
 * UsbComm, send it with sendToPoint and read one reply with receiveFromPoint. A negative send
 * result counts as failure. Firmware helpers read the running mode, version and product ID,
 * compare the version with the constants here, stream an update image from the app assets and
 * start the firmware. Output helpers encode frequency, per-frame wave parameters, sample buffers
 * and repeat counts as big-endian fields and write them to per-channel addresses. A channel is
 * loaded in a fixed order: clear, frequency, parameters and buffers, counts where used, then
 * enable output; sendZsData and sendItemZsData also end with a channel sync. sendCgqData picks one
 * of these sequences from the selected item.
 */
package com.renvenix.usb;

import android.content.Context;

import com.renvenix.common.CommParams;
import com.renvenix.common.DrawnParams;
import com.renvenix.common.ItemParams;
import com.renvenix.common.ZsParams;

import java.io.IOException;
import java.io.InputStream;

public class UsbData {
	/**
	 * Channel selectors. The methods compare their CH argument with CH1, and most of them treat
	 * every other value as the second channel.
	 */
	public final static byte CH1 = 0x00;
	public final static byte CH2 = 0x01;

	/**
	 * Firmware version words that isUpdate compares with the two big-endian words read back from
	 * the device. A difference in either word asks for an update.
	 */
	public final static int DEVICES_VERSION_PART1 = 0x00000001;
	public final static int DEVICES_VERSION_PART2 = 0x0000000A;
	
	/**
	 * 获取当前机制状态
	 * @param mUsbService
	 */
	public static boolean isBootloader(UsbService mUsbService) {
		// Returns true only when the software-ID read succeeds and reply bytes 10 and 11 equal the
		// fixed pair below. A null service, a null command, a failed send or no reply within the
		// 3000 wait limit all give false.
		boolean bootloader = false;
		if (mUsbService != null) {
			byte cmd[] = UsbComm.readCmdPacket(UsbComm.ADDR_SOFTWARE_ID);
			if (cmd != null) {
				int tmp = mUsbService.sendToPoint(cmd);
				if (tmp >=0) {
					byte[] reply = mUsbService.receiveFromPoint(3000);
					if (reply != null) {
						// Reply data starts at byte 10, the same offset at which updateDevices
						// puts its payload after a 10-byte header. The reply must hold at least 12
						// bytes.
						if (reply[10] == 0x19 && reply[11] == 0x0E) {
							bootloader = true;
						}
					}
				}
			}
		}
		return bootloader;
	}
	/**
	 * 取byte[]的值转成16进制表示
	 * @param b
	 * @return
	 */
	private static String byte2hex(byte[] b){
		// Each byte becomes lowercase hex with no zero padding, so 0x0A gives "a" but 0x10 gives
		// "10". The result length varies and the bytes cannot be split apart again. An empty array
		// gives an empty string.
		String hs="";
		String stmp="";
		for (int i = 0; i < b.length; i++){
			stmp = Integer.toHexString(b[i] & 0XFF);
			hs += stmp;
		}
		return hs;
	}
	/**
	 * 获取当前设备固件版本
	 * @param mUsbService
	 * @return
	 */
	public static String getDevicesVersion(UsbService mUsbService) {
		// Stays empty when the service is null or any step fails, so callers get "" rather than
		// null.
		String ver = "";
		if (mUsbService != null) {
			byte cmd[] = UsbComm.readCmdPacket(UsbComm.ADDR_SOFTWARE_VERSION);
			if (cmd != null) {
				int tmp = mUsbService.sendToPoint(cmd);
				if (tmp >=0) {
					byte[] reply = mUsbService.receiveFromPoint(3000);
					if (reply != null) {
						// Only the lowest byte of each version word (bytes 13 and 17) is shown, in
						// hex without padding. Example: words 1 and 0x0A read "V1.a".
						String part1 = Integer.toHexString(reply[13]&0xFF);
						String part2 = Integer.toHexString(reply[17]&0xFF);
						ver = "V" + part1 + "." + part2;
					}
				}
			}
		}
		return ver;
	}
	public static String getProductID(UsbService mUsbService) {
		// Returns "" on any failure. Otherwise it returns "V", then the hex of reply bytes 10..13,
		// a dot, and the hex of bytes 14..17.
		String id = "";
		if (mUsbService != null) {
			byte cmd[] = UsbComm.readCmdPacket(UsbComm.ADDR_PRODUCT_ID);
			if (cmd != null) {
				int tmp = mUsbService.sendToPoint(cmd);
				if (tmp >=0) {
					byte[] reply = mUsbService.receiveFromPoint(3000);
					if (reply != null) {
						byte[] product = new byte[4];
						product[0] = reply[10];
						product[1] = reply[11];
						product[2] = reply[12];
						product[3] = reply[13];
						// Example: bytes 00 00 01 0A give "001a", because byte2hex writes each
						// byte without leading zeros.
						String part1 = byte2hex(product);
						// The same 4-byte array is reused for the second word. part1 was already
						// built as a string, so overwriting the array does not change it.
						product[0] = reply[14];
						product[1] = reply[15];
						product[2] = reply[16];
						product[3] = reply[17];
						String part2 = byte2hex(product);
						id = "V" + part1 + "." + part2;
					}
				}
			}
		}
		return id;
	}
	/**
	 * 判断是否需要更新固件程序
	 * @param mUsbService
	 * @return
	 */
	public static boolean isUpdate(UsbService mUsbService) {
		// Only a device that reports the bootloader state is checked. Otherwise false is returned
		// without reading the version.
		boolean updata = false;
		if (mUsbService != null && isBootloader(mUsbService)) {
			byte cmd_version[] = UsbComm.readCmdPacket(UsbComm.ADDR_SOFTWARE_VERSION);
			if (cmd_version != null) {
				int tmp = mUsbService.sendToPoint(cmd_version);
				if (tmp >=0) {
					byte[] packet_version = mUsbService.receiveFromPoint(3000);
					if (packet_version != null) {
						// Bytes 10..13 and 14..17 form two big-endian 32-bit words. Each mask
						// keeps one shifted byte, so sign extension of a negative byte cannot
						// spill into higher bits. Example: 00 00 00 01 and 00 00 00 0A give 1 and
						// 10, equal to the constants, so no update is needed.
						int dev_part1 = (packet_version[13] & 0xFF | packet_version[12]<<8 & 0xFF00 | 
								packet_version[11] << 16 & 0xFF0000 | packet_version[10] << 24 & 0xFF000000);
						int dev_part2 = (packet_version[17] & 0xFF | packet_version[16]<<8 & 0xFF00 | 
								packet_version[15] << 16 & 0xFF0000 | packet_version[14] << 24 & 0xFF000000);
						// The paired greater-than and less-than tests amount to inequality: any
						// version other than the expected pair, older or newer, sets updata.
						if (dev_part1 > DEVICES_VERSION_PART1 || dev_part1 < DEVICES_VERSION_PART1) {
							updata = true;
						}else {
							if (dev_part2 > DEVICES_VERSION_PART2 || dev_part2 < DEVICES_VERSION_PART2) {
								updata = true;
							}
						}
					}
				}
			} 
		}
		return updata;
	}
	/**
	 * 更新固件程序
	 * @param mUsbService
	 * @param context
	 * @return
	 */
	public static int updateDevices(UsbService mUsbService, Context context) {
		// Returns -1 for a null service, an empty asset or an IOException. A failed send returns
		// its negative value, and 0 means every block was sent. Reply contents are never checked.
		int ret = -1;
		if (mUsbService == null) {
			return ret;
		}
		
		try (InputStream in = context.getAssets().open("updata.bin")) {
			// The first 64 bytes of the image form a header. The first 12 of them are sent in a
			// 0xF0 start command whose length field is 6, which is taken to mean 16-bit words.
			// Header bytes 0..3 give the big-endian count of 64-byte blocks that follow.
			int available = in.available();
			// available() is used only to reject an empty asset, not as the image length.
			if (available == 0) {
				return -1;
			}
			
			// One read of up to 64 bytes takes the header, so the block loop below starts reading
			// right after it.
			byte[] file_buffer = new byte[64];
			in.read(file_buffer);
			
			// The packet buffer is MAX_DATA_LENGTH bytes long, zero except for the fields set
			// here, and is sent whole.
			byte[] g_sUpdata_command = new byte[UsbComm.MAX_DATA_LENGTH];
			g_sUpdata_command[0] = 0x00;
			g_sUpdata_command[1] = 0x01;
			g_sUpdata_command[2] = 0x10;
			g_sUpdata_command[3] = (byte)0xF0;
			//address
			g_sUpdata_command[4] = 0x00;
			g_sUpdata_command[5] = 0x00;
			g_sUpdata_command[6] = 0x00;
			g_sUpdata_command[7] = 0x00;
			//packet len
			g_sUpdata_command[8] = 0x00;
			g_sUpdata_command[9] = 0x06;
			
			System.arraycopy(file_buffer, 0, g_sUpdata_command, 10, 12);
			ret = mUsbService.sendToPoint(g_sUpdata_command);
			if (ret < 0) {
	            return ret;
	        }
			// The reply is read to keep each request paired with its reply. Its content is
			// ignored, and a timeout does not stop the update.
			mUsbService.receiveFromPoint(3000);
			
			// The block count is built big-endian from header bytes 0..3 with the same masking as
			// isUpdate; for example, 00 00 01 00 gives 256 iterations. A negative count skips the
			// loop.
			int file_mun = (file_buffer[3] & 0xFF | file_buffer[2]<<8 & 0xFF00 | 
					file_buffer[1] << 16 & 0xFF0000 | file_buffer[0] << 24 & 0xFF000000);
			for(int i = 0; i < file_mun; i++){
				// A fresh zeroed buffer for each block means a short final read leaves the tail
				// zero. The whole buffer is sent whatever read returned, and once the stream ends,
				// later iterations send nothing.
				byte[] g_sUpdata_command2 = new byte[UsbComm.MAX_DATA_LENGTH];
				if (in.read(g_sUpdata_command2) != -1) {
					ret = mUsbService.sendToPoint(g_sUpdata_command2);
					if (ret < 0) {
			            return ret;
			        }
					mUsbService.receiveFromPoint(3000);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}
	/**
	 * 启动固件程序
	 * @param mUsbService
	 * @return
	 */
	public static boolean startDevices(UsbService mUsbService) {
		// Both steps must get a reply within the 200 limit: first a software-ID read, whose
		// content is not used, then the start command with no payload.
		boolean success = false;
		if (mUsbService != null) {
			byte cmd[] = UsbComm.readCmdPacket(UsbComm.ADDR_SOFTWARE_ID);
			if (cmd != null) {
				int tmp = mUsbService.sendToPoint(cmd);
				if (tmp >=0) {
					byte[] reply = mUsbService.receiveFromPoint(200);
					if (reply != null) {
						cmd = UsbComm.writeCmdPacket(UsbComm.ADDR_START_DEVICES, 0, null);
						tmp = mUsbService.sendToPoint(cmd);
						if (tmp >= 0) {
							reply = mUsbService.receiveFromPoint(200);
							if (reply != null) {
								success = true;
							}
						}
					}
				}
			}
		}
		return success;
	}
	/**
	 * 控制12V 开/关
	 * @param mUsbService
	 * @param onoff  true：开   false：关
	 */
	public static boolean switch12V(UsbService mUsbService, boolean onoff) {
		// true means a reply arrived, not that the switch state changed.
		boolean success = false;
		if (mUsbService != null) {
			byte cmd[] = UsbComm.writeCmdPacket(UsbComm.ADDR_12V_ONOFF, 0, null);
			// writeCmdPacket built the packet with no data, so the payload byte is set directly at
			// packet byte 10. That packet must be at least 11 bytes long.
			cmd[10] = onoff ? (byte)0x01 : (byte)0x00;
			int tmp = mUsbService.sendToPoint(cmd);
			if (tmp >=0) {
				byte[] reply = mUsbService.receiveFromPoint(200);
				if (reply != null) {
					success = true;
				}
			}
		}
		return success;
	}
	/**
	 * 将float类型默认为2位小数转换成4字节byte数据
	 * @param freq
	 * @return
	 */
	private static byte[] getFreqData(float freq) {
		// Frequency is scaled by 100, truncated toward zero and written big-endian. Example:
		// 12.345 gives 1234, bytes 00 00 04 D2. A value above Integer.MAX_VALUE / 100 saturates at
		// Integer.MAX_VALUE through the float-to-int cast.
		int i_freq = (int) (freq * 100);
		byte[] data_freq = new byte[4];
		
		data_freq[0] = (byte) (i_freq >> 24);
		data_freq[1] = (byte) (i_freq >> 16);
		data_freq[2] = (byte) (i_freq >> 8);
		data_freq[3] = (byte) (i_freq);
		
		return data_freq;
	}
	/**
	 * 发送频率参数
	 * @param mUsbService
	 * @param CH  通道
	 * @param freq
	 * @return  ret < 0 发送失败  ret >=0 发送成功
	 */
	public static int sendFreqData(UsbService mUsbService, int CH, float freq) {
		if (mUsbService == null) {
			return -1;
		}
		int ret = -1;
		// Only CH1 or CH2 selects an address. Any other value returns -1 without sending anything.
		int addr_freq = -1;
		byte[] b_freq = null;
		if (CH == CH1) {
			addr_freq = UsbComm.ADDR_CH1_FREQ;
		}else if (CH == CH2) {
			addr_freq = UsbComm.ADDR_CH2_FREQ;
		}
		if (addr_freq != -1) {
			b_freq = UsbData.getFreqData(freq);
			byte[] freqData = UsbComm.writeCmdPacket(addr_freq, 0, b_freq);
			ret = mUsbService.sendToPoint(freqData);
			if (ret < 0) {
				return ret;
			}
			// The reply is read to keep requests and replies in step, but its content is not
			// checked. Success is reported as 0.
			mUsbService.receiveFromPoint();
			ret = 0;
		}
		return ret;
	}
	//参数格式0波形：2byte, 1幅值：2byte, 2占空比：2byte , 3offset：2byte, 4phase：2byte
	/**
	 * 将采集的数据转换为数组发送格式
	 * @param waveID  波形ID
	 * @param amplitude  电压幅值
	 * @param duty  占空比
	 * @param offset 偏移
	 * @param phase  相位
	 * @return
	 */
	private static byte[] getCHParamsData(short waveID, short amplitude, short duty, short offset, short phase) {
		// Packs five 16-bit fields big-endian in the order wave, amplitude, duty, offset, phase,
		// 10 bytes in all.
		byte[] buffer = new byte[10];
		buffer[0] = (byte)(waveID >> 8);
		buffer[1] = (byte)(waveID);
		
		buffer[2] = (byte)(amplitude >> 8);
		buffer[3] = (byte)(amplitude);
		
		buffer[4] = (byte)(duty >> 8);
		buffer[5] = (byte)(duty);
		
		// Offset uses sign and magnitude, not two's complement: bit 15 marks a negative value and
		// the rest holds its size. Example: -250 gives 0x80 0xFA, and 250 gives 0x00 0xFA.
		if (offset < 0) {
			short tmp = (short) Math.abs(offset);
			buffer[6] = (byte)((tmp >> 8) | 0x80);
			buffer[7] = (byte)(tmp);
		}else {
			// For a non-negative short, bit 15 is already clear, and the 0x7F mask keeps it clear.
			buffer[6] = (byte)(offset >> 8 & 0x7F);
			buffer[7] = (byte)(offset);
		}
		
		buffer[8] = (byte)(phase >> 8);
		buffer[9] = (byte)(phase);
		
		return buffer;
	}
	/**
	 * 发送参数
	 * @param mUsbService
	 * @param CH
	 * @param waveID
	 * @param amplitude
	 * @param duty
	 * @param offset
	 * @param phase
	 * @return  ret < 0 发送失败  ret >=0 发送成功
	 */
	public static int sendCHParamsData(UsbService mUsbService, int CH, short waveID, short amplitude, short duty, short offset, short phase) {
		// Any CH other than CH1 writes to the second channel's parameter address. Returns -1 for a
		// null service, the send result if it is negative, and 0 otherwise.
		if (mUsbService == null) {
			return -1;
		}
		int addr_params;
		int ret;
		
		if (CH == CH1) {
			addr_params = UsbComm.ADDR_CH1_PARAMS;
		}else {
			addr_params = UsbComm.ADDR_CH2_PARAMS;
		}
		byte[] ch_params = null;

		byte[] buffer = getCHParamsData(waveID, amplitude, duty, offset, phase);
		
		ch_params = UsbComm.writeCmdPacket(addr_params, 0, buffer);
		ret = mUsbService.sendToPoint(ch_params);
		if (ret < 0) {
			return ret;
		}
		mUsbService.receiveFromPoint();
		ret = 0;

		return ret;
	}
	/**
	 * 发送参数
	 * @param mUsbService
	 * @param addr_params  发送地址
	 * @param CH
	 * @param waveID
	 * @param amplitude
	 * @param duty
	 * @param offset
	 * @param phase
	 * @return
	 */
	public static int sendCHParamsData(UsbService mUsbService, int addr_params, int CH, short waveID, short amplitude, short duty, short offset, short phase) {
		// Works like the other overload but writes to the caller's address. CH is not used, so the
		// caller picks the slot, as sendCrankshaftCD does for its second parameter set.
		if (mUsbService == null) {
			return -1;
		}
		int ret;
		
		byte[] ch_params = null;

		byte[] buffer = getCHParamsData(waveID, amplitude, duty, offset, phase);
		
		ch_params = UsbComm.writeCmdPacket(addr_params, 0, buffer);
		ret = mUsbService.sendToPoint(ch_params);
		if (ret < 0) {
			return ret;
		}
		mUsbService.receiveFromPoint();
		ret = 0;

		return ret;
	}
	/**
	 * 上述发送设置之后使能通道输出
	 */
	public static int enableCHOutput(UsbService mUsbService, byte CH) {
		if (mUsbService == null) {
			return -1;
		}
		
		int ret;
		int addr_output;
		byte[] outputData;
		
		// Any CH other than CH1 enables the second channel. In the sequences below this is the
		// last write, after clear, frequency, parameters and counts.
		if (CH == CH1) {
			addr_output = UsbComm.ADDR_CH1_OUTPUT;
		}else {
			addr_output = UsbComm.ADDR_CH2_OUTPUT;
		}
		outputData = UsbComm.writeCmdPacket(addr_output, 0, null);
		ret = mUsbService.sendToPoint(outputData);
		if (ret < 0) {
			return ret;
		}
		mUsbService.receiveFromPoint();
		ret = 0;
		
		return ret;
	}
	/**
	 * 发送周水数据
	 * @param mUsbService
	 * @param params
	 * @param CH  通道
	 * @return
	 */
	public static boolean sendZsData(UsbService mUsbService, ZsParams params, byte CH) {
		// Returns false on any failed send and true after the final channel sync. The two branches
		// differ only in addresses, source arrays and offset: 0 on the first channel, minus half
		// the amplitude on the second.
		if (mUsbService == null || params == null) {
			return false;
		}
		boolean success = false;
		byte[] data_freq;
		short duty = 50; //占空比
		short frame;
		int ret;
		
		short waveID;   // 波形ID
		short offset;
		
		short phase = 0; //相位
		
		byte[] ch1_data;
		short ch1_amplitude; 
		
		byte[] ch2_data;
		short ch2_amplitude;
		
		byte[] count;
		int tmp;
		
		// frame is the number of wave-array entries read, so the array must hold at least that
		// many.
		frame = params.getFrame();
		data_freq = getFreqData(params.getFreq());
		
		if (CH == CH1) {
			ret = clearWaveData(mUsbService, CH1);
			if (ret < 0) {
				return false;
			}
			
			byte freqData[] = UsbComm.writeCmdPacket(UsbComm.ADDR_CH1_FREQ, 0, data_freq);
			ret = mUsbService.sendToPoint(freqData);
			if (ret < 0) {
				return false;
			}
			mUsbService.receiveFromPoint();
			
			ch1_data = params.getCh1_wave();
			ch1_amplitude = params.getCh1_amplitude();
			offset = 0;
			// Holds up to 100 run lengths, each a big-endian 16-bit word. A frame with more than
			// 100 runs would index past this array.
			count = new byte[200];
			tmp = 1;
			int cnt = 0;
			// Run-length packing: consecutive equal wave IDs are merged, and each run gets one
			// parameter slot (slots are 256 apart) and one count. Example: IDs 3, 3, 5 with frame
			// 3 write ID 3 at slot 0 with count 2, then ID 5 at slot 1 with count 1.
			for(int i = 0; i < frame; i++) {
				// The byte is widened to short with its sign, so byte values 0x80 and above become
				// negative IDs.
				waveID = ch1_data[i];
				// The i + 1 < frame test keeps the last frame from reading past frame and always
				// closes the final run.
				if(i + 1 < frame && waveID == ch1_data[i + 1]) {
					tmp++;
					continue;
				}else {
					count[cnt * 2] = (byte)(tmp >> 8);
					count[cnt * 2 + 1] = (byte)(tmp);
					tmp = 1;
					
					byte[] buffer = getCHParamsData(waveID, ch1_amplitude, duty, offset, phase);
					byte[] ch_params = UsbComm.writeCmdPacket(UsbComm.ADDR_CH1_PARAMS + cnt * 256, 0, buffer);
					cnt++;
					ret = mUsbService.sendToPoint(ch_params);
					if (ret < 0) {
						return false;
					}
					mUsbService.receiveFromPoint();	
				}
			}
			// Counts are sent only after every parameter slot is written, and output is enabled
			// after the counts.
			ret = outCount(mUsbService, CH1, count);//发送计数
			if (ret < 0) {
				return false;
			}
			
			byte[] outputData = UsbComm.writeCmdPacket(UsbComm.ADDR_CH1_OUTPUT, 0, null);
			ret = mUsbService.sendToPoint(outputData);
			if (ret < 0) {
				return false;
			}
			mUsbService.receiveFromPoint();
		}else {
			
			ret = clearWaveData(mUsbService, CH2);
			if (ret < 0) {
				return false;
			}
			
			byte[] freqData = UsbComm.writeCmdPacket(UsbComm.ADDR_CH2_FREQ, 0, data_freq);
			ret = mUsbService.sendToPoint(freqData);
			if (ret < 0) {
				return false;
			}
			mUsbService.receiveFromPoint();
			
			ch2_data = params.getCh2_wave();
			ch2_amplitude = params.getCh2_amplitude();
			// Integer division: amplitude 501 gives offset -250, which getCHParamsData encodes as
			// sign and magnitude.
			offset = (short) (-1 * (ch2_amplitude/2));
			count = new byte[200];
			tmp = 1;
			int cnt = 0;
			for(int i = 0; i < frame; i++) {
				waveID = ch2_data[i];
				if(i + 1 < frame && waveID == ch2_data[i + 1]) {
					tmp++;
					continue;
				}else {
					count[cnt * 2] = (byte)(tmp >> 8);
					count[cnt * 2 + 1] = (byte)(tmp);
					tmp = 1;
					
					byte[] buffer = getCHParamsData(waveID, ch2_amplitude, duty, offset, phase);
					byte[] ch_params = UsbComm.writeCmdPacket(UsbComm.ADDR_CH2_PARAMS + cnt * 256, 0, buffer);
					cnt++;
					ret = mUsbService.sendToPoint(ch_params);
					if (ret < 0) {
						return false;
					}
					mUsbService.receiveFromPoint();	
				}
			}
			ret = outCount(mUsbService, CH2, count);//发送计数
			if (ret < 0) {
				return false;
			}
			
			byte[] outputData = UsbComm.writeCmdPacket(UsbComm.ADDR_CH2_OUTPUT, 0, null);
			ret = mUsbService.sendToPoint(outputData);
			if (ret < 0) {
				return false;
			}
			mUsbService.receiveFromPoint();
			
		}
		// The sync runs after either branch, once the chosen channel is fully loaded.
		ret = syncCH(mUsbService);
		if (ret < 0) {
			return false;
		}
		success = true;
		
		return success;
	}
	/**
	 * 项目使用发送周水数据，只需传一个通道
	 * @param mUsbService
	 * @param params
	 * @return
	 */
	public static int sendItemZsData(UsbService mUsbService, ZsParams params) {
		// Single-channel form of sendZsData, fixed to CH1 with an offset of minus half the
		// amplitude. Returns the first negative send result, or 0 on success.
		if (mUsbService == null || params == null) {
			return -1;
		}
		int ret = -1;
		byte[] data_freq;
		short duty = 50; //占空比
		short frame;
		
		short waveID;   // 波形ID
		short offset;
		
		short phase = 0; //相位
		
		byte[] ch1_data;
		short ch1_amplitude; 
		
		byte[] count;
		int tmp;
		
		frame = params.getFrame();
		data_freq = getFreqData(params.getFreq());
		
		byte CH = CH1;
		ret = clearWaveData(mUsbService, CH);
		if (ret < 0) {
			return ret;
		}
		
		byte freqData[] = UsbComm.writeCmdPacket(UsbComm.ADDR_CH1_FREQ, 0, data_freq);
		ret = mUsbService.sendToPoint(freqData);
		if (ret < 0) {
			return ret;
		}
		mUsbService.receiveFromPoint();
			
		ch1_data = params.getCh2_wave();
		ch1_amplitude = params.getCh1_amplitude();
		offset = (short) (-1 * (ch1_amplitude/2));
		count = new byte[200];
		tmp = 1;
		int cnt = 0;
		// Uses the same run-length packing as sendZsData: one parameter slot and one count for
		// each run of equal IDs.
		for(int i = 0; i < frame; i++) {
			waveID = ch1_data[i];
			if(i + 1 < frame && waveID == ch1_data[i + 1]) {
				tmp++;
				continue;
			}else {
				count[cnt * 2] = (byte)(tmp >> 8);
				count[cnt * 2 + 1] = (byte)(tmp);
				tmp = 1;
				
				byte[] buffer = getCHParamsData(waveID, ch1_amplitude, duty, offset, phase);
				byte[] ch_params = UsbComm.writeCmdPacket(UsbComm.ADDR_CH1_PARAMS + cnt * 256, 0, buffer);
				cnt++;
				ret = mUsbService.sendToPoint(ch_params);
				if (ret < 0) {
					return ret;
				}
				mUsbService.receiveFromPoint();	
			}
		}
		ret = outCount(mUsbService, CH, count);//发送计数
		if (ret < 0) {
			return ret;
		}
		
		byte[] outputData = UsbComm.writeCmdPacket(UsbComm.ADDR_CH1_OUTPUT, 0, null);
		ret = mUsbService.sendToPoint(outputData);
		if (ret < 0) {
			return ret;
		}
		mUsbService.receiveFromPoint();
		
		ret = syncCH(mUsbService);
		if (ret < 0) {
			return ret;
		}
		ret = 0;

		return ret;
	}
	/**
	 * 燃油阀开关
	 * @param mUsbService
	 * @param CH  通道
	 * @param onoff  true：开   false：关
	 * @return
	 */
	public static int sendValveSwitch(UsbService mUsbService, byte CH, boolean onoff) {
		if (mUsbService == null) {
			return -1;
		}
		int ret = -1;
		int addr;
		
		// The payload is one byte, 1 to open and 0 to close. Any CH other than CH1 targets the
		// second valve address.
		if (CH == CH1) {
			addr = UsbComm.ADDR_VALVE1_ONOFF;
		}else {
			addr = UsbComm.ADDR_VALVE2_ONOFF;
		}

		byte[] tmp = new byte[1];
		tmp[0] = onoff ? (byte)0x01 : 0x00;

		byte[] data = UsbComm.writeCmdPacket(addr, 0, tmp);
		ret = mUsbService.sendToPoint(data);
		if (ret < 0) {
			return ret;
		}
		mUsbService.receiveFromPoint();
		ret = 0;
		
		return ret;
	}
	/**
	 * 设置喷油频率、占空比
	 * @param mUsbService
	 * @param CH  通道
	 * @param freq  频率
	 * @param zkb  占空比
	 * @return
	 */
	public static int sendValveData(UsbService mUsbService, byte CH, float freq, short zkb) {
		if (mUsbService == null) {
			return -1;
		}
		int ret = -1;
		int addr;
		
		if (CH == CH1) {
			addr = UsbComm.ADDR_VALVE1_PARAMS;
		}else {
			addr = UsbComm.ADDR_VALVE2_PARAMS;
		}
		// Unlike getFreqData, the frequency is only truncated, not scaled by 100, so 12.7 is sent
		// as 12.
		int i_freq = (int) freq;
		
		// Six-byte payload: a 32-bit frequency then a 16-bit duty, both big-endian. Example: 50.0
		// and 30 give 00 00 00 32 00 1E.
		byte[] tmp = new byte[6];
		tmp[0] = (byte)(i_freq >> 24);
		tmp[1] = (byte)(i_freq >> 16);
		tmp[2] = (byte)(i_freq >> 8);
		tmp[3] = (byte)(i_freq);
		
		tmp[4] = (byte)(zkb >> 8);
		tmp[5] = (byte)(zkb);

		byte[] data = UsbComm.writeCmdPacket(addr, 0, tmp);
		ret = mUsbService.sendToPoint(data);
		if (ret < 0) {
			return ret;
		}
		mUsbService.receiveFromPoint();
		ret = 0;
		
		return ret;
	}
	/**
	 * 设置转速频率、占空比
	 * @param mUsbService
	 * @param direction  方向  0正向  1反向
	 * @param freq  频率
	 * @param zkb  占空比
	 * @return
	 */
	public static int sendMotorData(UsbService mUsbService, int direction, float freq, short zkb) {
		if (mUsbService == null) {
			return -1;
		}
		int ret = -1;
		int addr;
		
		// Direction 0 selects the forward address and any other value the reverse one. The payload
		// layout matches sendValveData.
		if (direction == 0) {
			addr = UsbComm.ADDR_STEP_ZHENG;
		}else {
			addr = UsbComm.ADDR_STEP_FAN;
		}
		int i_freq = (int) freq;
		
		byte[] tmp = new byte[6];
		tmp[0] = (byte)(i_freq >> 24);
		tmp[1] = (byte)(i_freq >> 16);
		tmp[2] = (byte)(i_freq >> 8);
		tmp[3] = (byte)(i_freq);
		
		tmp[4] = (byte)(zkb >> 8);
		tmp[5] = (byte)(zkb);

		byte[] data = UsbComm.writeCmdPacket(addr, 0, tmp);
		ret = mUsbService.sendToPoint(data);
		if (ret < 0) {
			return ret;
		}
		mUsbService.receiveFromPoint();
		ret = 0;
		
		return ret;
	}

	/**
	 * 将short[] 转换成 byte[]数据
	 * @param shortbuf
	 * @return
	 */
	private static byte[] shortsTobytes(short[] shortbuf) {
		// Each sample v becomes (100 - v) * 25, written big-endian, so 0 maps to 2500 (0x09 0xC4)
		// and 100 maps to 0. Results outside the short range wrap on the cast.
		byte[] buf = new byte[shortbuf.length * 2];
		
		// i walks output bytes two at a time while j walks input samples one at a time.
		for(int i = 0, j = 0; i < buf.length;) {
    	  short val = (short) ((100 - shortbuf[j])*25); //转换波形数值
    	  buf[i++] = (byte)(val >> 8);
    	  buf[i++] = (byte)(val); 
    	  j++;
    	}
		
		return buf;
	}
	/**
	 * 发送清除波形数据
	 * @param mUsbService
	 * @param CH
	 * @return
	 */
	public static int clearWaveData(UsbService mUsbService, byte CH) {
		int addr_clear;
		// There is no null check on the service here; the public callers check it first. Any CH
		// other than CH1 clears the second channel.
		if (CH == CH1) {
			addr_clear = UsbComm.ADDR_CH1_CLEAR;
		}else {
			addr_clear = UsbComm.ADDR_CH2_CLEAR;
		}
		byte[] clearData = UsbComm.writeCmdPacket(addr_clear, 0, null);
		int ret = mUsbService.sendToPoint(clearData);
		if (ret < 0) {
			return ret;
		}
		mUsbService.receiveFromPoint();
		ret = 0;
		return ret;
	}
	/**
	 * 通道同步
	 * @param mUsbService
	 * @return
	 */
	public static int syncCH(UsbService mUsbService) {
		// On success this returns the send result itself, not 0. Callers only test it for being
		// negative.
		byte[] syncData = UsbComm.writeCmdPacket(UsbComm.ADDR_CH1CH2_SYNC, 0, null);
		int ret = mUsbService.sendToPoint(syncData);
		if (ret < 0) {
			return ret;
		}
		mUsbService.receiveFromPoint();
		return ret;
	}
	/**
	 * 发送通道计数
	 * @param mUsbService
	 * @param CH
	 * @param bufferNumber  波形总帧数
	 * @param count  每帧计数
	 * @return
	 */
	public static int outCount(UsbService mUsbService, byte CH,  int bufferNumber, int count) {
		// Fills the first bufferNumber 16-bit entries with the same count and leaves the rest
		// zero. A bufferNumber above 100 would overrun the 200-byte table.
		int ret;
		int addr_cnt;
		if (CH == CH1) {
			addr_cnt = UsbComm.ADDR_CH1_COUNT;
		}else {
			addr_cnt = UsbComm.ADDR_CH2_COUNT;
		}
		
		byte[] tmp = new byte[200];
		for (int j = 0; j < bufferNumber; j++) {
			tmp[j * 2] = (byte)(count >> 8);
			tmp[j * 2 + 1] = (byte)(count);
		}
		
		// The 200-byte table goes out as four 50-byte writes. The offset argument steps by 25, so
		// it counts 16-bit words, not bytes: 0, 25, 50 and 75.
		for (int i = 0; i < 4; i++) {
			byte[] buff = new byte[50];
			System.arraycopy(tmp, i*50, buff, 0, buff.length);
			byte[] cntData = UsbComm.writeCmdPacket(addr_cnt, i * 25, buff);
			ret = mUsbService.sendToPoint(cntData);
			if (ret < 0) {
				return ret;
			}
			mUsbService.receiveFromPoint();
		}
		ret = 0;
		
		return ret;
	}
	/**
	 * 通道计数
	 * @param mUsbService
	 * @param CH
	 * @param count
	 * @return
	 */
	public static int outCount(UsbService mUsbService, byte CH,  byte[] count) {
		// Sends a prepared 200-byte count table as it is. count must hold at least 200 bytes, or
		// the copy throws IndexOutOfBoundsException.
		int ret;
		int addr_cnt;
		if (CH == CH1) {
			addr_cnt = UsbComm.ADDR_CH1_COUNT;
		}else {
			addr_cnt = UsbComm.ADDR_CH2_COUNT;
		}
		
		for (int i = 0; i < 4; i++) {
			byte[] buff = new byte[50];
			System.arraycopy(count, i*50, buff, 0, buff.length);
			byte[] cntData = UsbComm.writeCmdPacket(addr_cnt, i * 25, buff);
			ret = mUsbService.sendToPoint(cntData);
			if (ret < 0) {
				return ret;
			}
			mUsbService.receiveFromPoint();
		}
		ret = 0;
		
		return ret;
	}

	 /**
	 * 发送波形数据
	 * @param mUsbService
	 * @param params 手绘波形数据
	 * @param CH
	 * @return
	 */
	public static int sendDrawnData(UsbService mUsbService, DrawnParams params, byte CH) {
		if (mUsbService == null || params == null) {
			return -1;
		}
		// Both channel arrays are fetched, but only the one matching CH is read in the loop, and
		// it needs at least frame entries.
		DrawnParams.CHParams[] ch1_chparams = params.getCh1_chparams();
		DrawnParams.CHParams[] ch2_chparams = params.getCh2_chparams();

		float freq;
		short frame;
		byte[] wave_buf;
		short duty = 50; //占空比
		
		int addr_params;
		int addr_bufbase;
		
		short waveID = CommParams.WAVE_HAND;   // 波形ID
		short amplitude;  // 电压幅值
		short offset;
		
		short phase = 0; //相位
		
		int t = 50;
		int ret;
		if (CH == CH1) {
			frame = params.getCh1_totalframe();
			freq = params.getCh1_freq();
			short[] shortsBuf = params.getCh1_handwave();
			// Each frame uses 100 hand-drawn samples (200 bytes after conversion), so the array
			// needs at least 100 * frame samples.
			wave_buf = shortsTobytes(shortsBuf);
			addr_params = UsbComm.ADDR_CH1_PARAMS;
			addr_bufbase = UsbComm.ADDR_CH1_BUF_BASE;
		}else {
			frame = params.getCh2_totalframe();
			freq = params.getCh2_freq();
			short[] shortsBuf = params.getCh2_handwave();
			wave_buf = shortsTobytes(shortsBuf);
			addr_params = UsbComm.ADDR_CH2_PARAMS;
			addr_bufbase = UsbComm.ADDR_CH2_BUF_BASE;
		}
		ret = clearWaveData(mUsbService, CH);
		if (ret < 0) {
			return ret;
		}
		
		ret = sendFreqData(mUsbService, CH, freq);
		if (ret < 0) {
			return ret;
		}
		mUsbService.receiveFromPoint();
		
		// For each frame: a parameter packet at the frame's slot (slots are 0x100 apart), then its
		// 200 sample bytes in four 50-byte writes at word offsets 0, 25, 50 and 75 of the buffer
		// at the same slot.
		for (int i = 0; i < frame; i++) {
			if (CH == CH1) {
				amplitude = ch1_chparams[i].getAmplitude();
				offset = ch1_chparams[i].getOffset();
			}else {
				amplitude = ch2_chparams[i].getAmplitude();
				offset = ch2_chparams[i].getOffset();
			}
			byte[] tmp = getCHParamsData(waveID, amplitude, duty, offset, phase);
			byte[] ch_params = UsbComm.writeCmdPacket(addr_params + 0x100*i, 0, tmp);
			ret = mUsbService.sendToPoint(ch_params);
			if (ret < 0) {
				return ret;
			}
			mUsbService.receiveFromPoint();
			
			t = 50;
			for (int j = 0; j < 200/50; j++) {
				byte[] buf = new byte[t];
				// Source index 200*i + 50*j picks chunk j of frame i; for example, frame 1, chunk
				// 2 copies bytes 300..349.
				System.arraycopy(wave_buf, 200*i+50*j, buf, 0, buf.length);
				byte[] tmp1 = UsbComm.writeCmdPacket(addr_bufbase + 0x100*i, 0 + 25*j, buf);
				ret = mUsbService.sendToPoint(tmp1);
				if (ret < 0) {
					return ret;
				}
				mUsbService.receiveFromPoint();
			}
			
		}
			
		// Each of the frame entries gets count 1, unlike the run lengths in sendZsData.
		ret = outCount(mUsbService, CH, frame, 1);//发送计数
		if (ret < 0) {
			return ret;
		}
		
		ret = enableCHOutput(mUsbService, CH);
		if (ret < 0) {
			return ret;
		}
		ret = 0;
		return ret;
	}
	
	/**
	 * 发送频率\幅值两个参数的数据
	 * @param mUsbService
	 * @param params
	 * @param waveID 波形ID
	 * @param offset 偏移
	 * @param CH
	 * @return
	 */
	public static int sendFV(UsbService mUsbService, ItemParams params, short waveID, short offset, byte CH) {
		if (mUsbService == null || params == null) {
			return -1;
		}
		int ret;
		
		float freq;
		short amplitude;
		short duty = 50; //占空比
		short phase = 0; //相位
		
		// The sequence is clear, frequency, one parameter set at the channel's base slot, then
		// enable. No count table is written.
		clearWaveData(mUsbService, CH);
		
		if (CH == CH1) {
			freq = params.getCh1_freq();
			amplitude = params.getCh1_amplitude();
		}else {
			freq = params.getCh2_freq();
			amplitude = params.getCh2_amplitude();
		}
		
		// sendFreqData returns -1 for a CH other than CH1 or CH2, which stops the sequence before
		// any parameters go out.
		ret = sendFreqData(mUsbService, CH, freq);
		if (ret < 0) {
			return ret;
		}
	
		ret = sendCHParamsData(mUsbService, CH, waveID, amplitude, duty, offset, phase);
		if (ret < 0) {
			return ret;
		}
		
		ret = enableCHOutput(mUsbService, CH);
		if (ret < 0) {
			return ret;
		}
		ret = 0;
		return ret;
	}
	
	/**
	 * Form of sendFV with a zero offset.
	 */
	public static int sendFV(UsbService mUsbService, ItemParams params, short waveID, byte CH) {
		short offset = 0;
		return sendFV(mUsbService, params, waveID, offset, CH);
	}
	public static int sendFV_AC2_3(UsbService mUsbService, ItemParams params, short waveID, byte CH) { 
		short offset = 0;
		short amplitude;
		if (CH == CH1) {
			amplitude = params.getCh1_amplitude();
		}else {
			amplitude = params.getCh2_amplitude();
		}
		// The offset is minus half the channel's amplitude, using integer division; for example,
		// amplitude 500 gives -250.
		offset = (short) (-1 * (amplitude/2));
		return sendFV(mUsbService, params, waveID, offset, CH);
	}
	/**
	 * 发送曲轴正反转数据
	 * @param mUsbService
	 * @param params
	 * @return
	 */
	public static int sendCrankshaftCD(UsbService mUsbService, ItemParams params) {
		// Loads two parameter sets on CH1: WAVE_SINE_Z at the channel's base slot and
		// WAVE_LINE_CENTER at the fixed address 0x21010100. Both use an offset of minus half the
		// amplitude, and a count table follows.
		if (mUsbService == null || params == null) {
			return -1;
		}
		int ret;
		float freq;
		short amplitude;
		short duty = 50; //占空比
		short offset = 0;
		
		short waveID;   // 波形ID
		short phase = 0; //相位

		byte CH = CH1;

		clearWaveData(mUsbService, CH);
		
		freq = params.getCh1_freq();
		ret = sendFreqData(mUsbService, CH, freq);
		if (ret < 0) {
			return ret;
		}
		
		amplitude = params.getCh1_amplitude();
		offset = (short) (-1 * (amplitude/2));
		
		waveID = CommParams.WAVE_SINE_Z;
		ret = sendCHParamsData(mUsbService, UsbComm.ADDR_CH1_PARAMS, CH, waveID, amplitude, duty, offset, phase);
		if (ret < 0) {
			return ret;
		}
		
		waveID = CommParams.WAVE_LINE_CENTER;
		ret = sendCHParamsData(mUsbService, 0x21010100, CH, waveID, amplitude, duty, offset, phase);
		if (ret < 0) {
			return ret;
		}
		
		byte x = params.getCh1_x();
		byte y = params.getCh1_y();
		
		// Entry 0 of the count table holds x and entry 1 holds y, as big-endian 16-bit words; the
		// other 98 entries stay zero. For a byte, x >> 8 is 0 for 0..127 and 0xFF for negative
		// values.
		byte[] cnt = new byte[200];
		cnt[0] = (byte)(x >> 8);
		cnt[1] = x;
		cnt[2] = (byte)(y >> 8);
		cnt[3] = y;
		
		ret = outCount(mUsbService, CH, cnt);//发送计数
		if (ret < 0) {
			return ret;
		}
		
		ret = enableCHOutput(mUsbService, CH);
		if (ret < 0) {
			return ret;
		}
		
		ret = 0;
		return ret;
	}
	/**
	 * 发送曲轴高低电平
	 * @param mUsbService
	 * @param params
	 * @return
	 */
	public static int sendCrankshaftHR(UsbService mUsbService, ItemParams params) {
		// Same sequence as sendCrankshaftCD, but with WAVE_SQUARE_Z and WAVE_LINE_LOW and a zero
		// offset.
		if (mUsbService == null || params == null) {
			return -1;
		}
		int ret;
		float freq;
		short amplitude;
		short duty = 50; //占空比
		short offset = 0;
		
		short waveID;   // 波形ID
		short phase = 0; //相位

		byte CH = CH1;
		clearWaveData(mUsbService, CH);
		
		freq = params.getCh1_freq();
		ret = sendFreqData(mUsbService, CH, freq);
		if (ret < 0) {
			return ret;
		}
		
		amplitude = params.getCh1_amplitude();
		
		waveID = CommParams.WAVE_SQUARE_Z;
		ret = sendCHParamsData(mUsbService, UsbComm.ADDR_CH1_PARAMS, CH, waveID, amplitude, duty, offset, phase);
		if (ret < 0) {
			return ret;
		}
		
		waveID = CommParams.WAVE_LINE_LOW;
		ret = sendCHParamsData(mUsbService, 0x21010100, CH, waveID, amplitude, duty, offset, phase);
		if (ret < 0) {
			return ret;
		}
		
		byte x = params.getCh1_x();
		byte y = params.getCh1_y();
		
		byte[] cnt = new byte[200];
		cnt[0] = (byte)(x >> 8);
		cnt[1] = x;
		cnt[2] = (byte)(y >> 8);
		cnt[3] = y;
		
		ret = outCount(mUsbService, CH, cnt);//发送计数
		if (ret < 0) {
			return ret;
		}
		
		ret = enableCHOutput(mUsbService, CH);
		if (ret < 0) {
			return ret;
		}
		
		ret = 0;
		return ret;
	}
	
	/**
	 * Streams the channel's sample data as hand-drawn frames: clear, frequency, per-frame
	 * parameters and 200-byte buffers, count 1 for each frame, then enable. Returns -1 if the
	 * channel's data array is null.
	 */
	public static int sendFVBUF(UsbService mUsbService, ItemParams params, byte CH, boolean conver_offset) { 
		if (mUsbService == null || params == null) {
			return -1;
		}
		int ret;
		
		float freq;
		short amplitude;
		short phase = 0; //相位
		short waveID = CommParams.WAVE_HAND;   // 波形ID
		short offset = 0;        // 偏移
		byte[] ch1_wave, ch2_wave;
		int t = 50;
		int frame;
		byte[] tmp;
		byte[] ch_params;
		
		clearWaveData(mUsbService, CH);
		
		freq = (CH == CH1) ? params.getCh1_freq() : params.getCh2_freq();
		ret = sendFreqData(mUsbService, CH, freq);
		if (ret < 0) {
			return ret;
		}
		
		if (CH == CH1) {
			
			short[] ch1_shortsBuf = params.getCh1_data();
			if (ch1_shortsBuf == null) {
				return -1;
			}
			ch1_wave = UsbData.shortsTobytes(ch1_shortsBuf);
			
			// Only whole frames are sent: 250 samples make 500 bytes, so frame is 2 and the last
			// 50 samples are dropped.
			frame = ch1_wave.length / 200;
			
			for (int i = 0; i < frame; i++) {
				
				amplitude = params.getCh1_amplitude();
				// With conver_offset set, the offset is minus half the amplitude; otherwise it
				// stays 0. Duty comes from the params instead of the fixed 50 used elsewhere.
				if (conver_offset)
					offset = (short) (-1 * (amplitude/2));
				tmp = getCHParamsData(waveID, amplitude, params.getCh1_zkb(), offset, phase);
				ch_params = UsbComm.writeCmdPacket(UsbComm.ADDR_CH1_PARAMS + 0x100*i, 0, tmp);
				ret = mUsbService.sendToPoint(ch_params);
				if (ret < 0) {
					return ret;
				}
				mUsbService.receiveFromPoint();
				
				t = 50;
				for (int j = 0; j < 200/50; j++) {
					byte[] buf = new byte[t];
					System.arraycopy(ch1_wave, 200*i+50*j, buf, 0, buf.length);
					tmp = UsbComm.writeCmdPacket(UsbComm.ADDR_CH1_BUF_BASE + 0x100*i, 0 + 25*j, buf);
					ret = mUsbService.sendToPoint(tmp);
					if (ret < 0) {
						return ret;
					}
					mUsbService.receiveFromPoint();
				}
				
			}
			// Count 1 for each of the frame entries. More than 100 frames would overrun outCount's
			// 200-byte table.
			ret = outCount(mUsbService, CH1, frame, 1);//发送计数
			if (ret < 0) {
				return ret;
			}
		}else {
			
			short[] ch2_shortsBuf = params.getCh2_data();
			if (ch2_shortsBuf == null) {
				return -1;
			}
			ch2_wave = UsbData.shortsTobytes(ch2_shortsBuf);
			
			frame = ch2_wave.length / 200;
			
			for (int i = 0; i < frame; i++) {
				
				if (conver_offset)
					offset = (short) (-1 * (params.getCh2_amplitude()/2));
				tmp = getCHParamsData(waveID, params.getCh2_amplitude(), params.getCh2_zkb(), offset, phase);
				ch_params = UsbComm.writeCmdPacket(UsbComm.ADDR_CH2_PARAMS + 0x100*i, 0, tmp);
				ret = mUsbService.sendToPoint(ch_params);
				if (ret < 0) {
					return ret;
				}
				mUsbService.receiveFromPoint();
				
				t = 50;
				for (int j = 0; j < 200/50; j++) {
					byte[] buf = new byte[t];
					System.arraycopy(ch2_wave, 200*i+50*j, buf, 0, buf.length);
					tmp = UsbComm.writeCmdPacket(UsbComm.ADDR_CH2_BUF_BASE + 0x100*i, 0 + 25*j, buf);
					ret = mUsbService.sendToPoint(tmp);
					if (ret < 0) {
						return ret;
					}
					mUsbService.receiveFromPoint();
				}
			}
			
			ret = outCount(mUsbService, CH2, frame, 1);//发送计数
			if (ret < 0) {
				return ret;
			}
		}
		ret = enableCHOutput(mUsbService, CH);
		if (ret < 0) {
			return ret;
		}
		ret = 0;
		return ret;
	}
	/**
	 * Default form, with the offset left at 0.
	 */
	public static int sendFVBUF(UsbService mUsbService, ItemParams params, byte CH) {
		return sendFVBUF(mUsbService, params, CH, false);
	}

	/**
	 * Follows sendFVBUF's CH1 path with offset 0, but the caller supplies the samples. A null data
	 * array returns -1 before anything is sent.
	 */
	public static int sendOxygen(UsbService mUsbService, ItemParams params, short[] data) {
		if (mUsbService == null || params == null || data == null) {
			return -1;
		}
		int ret;
		
		float freq;
		short amplitude;
		short phase = 0; //相位
		short waveID = CommParams.WAVE_HAND;   // 波形ID
		short offset = 0;        // 偏移
		byte[] wave_buf;
		int t = 50;
		int frame;
		byte[] tmp;
		byte[] ch_params;
		byte CH = CH1;
		
		clearWaveData(mUsbService, CH);

		freq = params.getCh1_freq();
		ret = sendFreqData(mUsbService, CH, freq);
		if (ret < 0) {
			return ret;
		}

		wave_buf = UsbData.shortsTobytes(data);
		
		// Only whole 100-sample frames are sent; leftover samples are dropped.
		frame = wave_buf.length / 200;
		
		for (int i = 0; i < frame; i++) {
			
			amplitude = params.getCh1_amplitude();
			
			tmp = getCHParamsData(waveID, amplitude, params.getCh1_zkb(), offset, phase);
			ch_params = UsbComm.writeCmdPacket(UsbComm.ADDR_CH1_PARAMS + 0x100*i, 0, tmp);
			ret = mUsbService.sendToPoint(ch_params);
			if (ret < 0) {
				return ret;
			}
			mUsbService.receiveFromPoint();
			
			t = 50;
			for (int j = 0; j < 200/50; j++) {
				byte[] buf = new byte[t];
				System.arraycopy(wave_buf, 200*i+50*j, buf, 0, buf.length);
				tmp = UsbComm.writeCmdPacket(UsbComm.ADDR_CH1_BUF_BASE + 0x100*i, 0 + 25*j, buf);
				ret = mUsbService.sendToPoint(tmp);
				if (ret < 0) {
					return ret;
				}
				mUsbService.receiveFromPoint();
			}
			
		}		
		ret = outCount(mUsbService, CH, frame, 1);//发送计数
		if (ret < 0) {
			return ret;
		}
		
		ret = enableCHOutput(mUsbService, CH);
		if (ret < 0) {
			return ret;
		}
		ret = 0;
		return ret;
	}

	//发送传感器数据
	public static int sendCgqData(UsbService mUsbService, ItemParams params, Context context) {
		if (mUsbService == null || params == null) {
			return -1;
		}
		// A selection with no case below sends nothing and returns 0.
		int ret = 0;
		
		// Several selection numbers share a sequence; for example, 0, 2 and 5 send a
		// WAVE_LINE_HIGH level on CH1 only, while 1, 3 and 4 send it on both channels.
		switch (params.getSelected()) {
		
			case 0: 
			{
				ret = sendFV(mUsbService, params, CommParams.WAVE_LINE_HIGH, CH1);
				break;
			}
			
			case 1: 
			{
				// Both channels are sent; a failure on either is returned.
				ret = sendFV(mUsbService, params, CommParams.WAVE_LINE_HIGH, CH1);
				ret = Math.min(ret, sendFV(mUsbService, params, CommParams.WAVE_LINE_HIGH, CH2));
				break;
			}
			case 2: 
			{
				ret = sendFV(mUsbService, params, CommParams.WAVE_LINE_HIGH, CH1);
				break;
			}
			
			case 3: 
			{
				ret = sendFV(mUsbService, params, CommParams.WAVE_LINE_HIGH, CH1);
				ret = Math.min(ret, sendFV(mUsbService, params, CommParams.WAVE_LINE_HIGH, CH2));
				break;
			}
			case 4: 
			{
				ret = sendFV(mUsbService, params, CommParams.WAVE_LINE_HIGH, CH1);
				ret = Math.min(ret, sendFV(mUsbService, params, CommParams.WAVE_LINE_HIGH, CH2));
				break;
			}
			
			case 5: 
			{
				ret = sendFV(mUsbService, params, CommParams.WAVE_LINE_HIGH, CH1);
				break;
			}
			
			case 6: 
			{
				// Samples come from a stored data file. If FileStorage yields null, sendOxygen
				// returns -1.
				short data1[] = FileStorage.readItemData("DATA_OXYGEN.dat", context);
				ret = sendOxygen(mUsbService, params, data1);
				break;
			}
			case 7: 
			{
				short data2[] = FileStorage.readItemData("DATA_OXYGEN.dat", context);
				ret = sendOxygen(mUsbService, params, data2);
				break;
			}
			
			case 10: 
			{
				ret = sendCrankshaftCD(mUsbService, params);
				break;
			}
			
			case 12: 
			{
				// Cases 12 and 13 use a negative half-amplitude offset, while cases 20, 21 and 22
				// use WAVE_SQUARE_Z at zero offset.
				ret = sendFV_AC2_3(mUsbService, params, CommParams.WAVE_SINE_Z, CH1);
				break;
			}
			case 13: 
			{
				ret = sendFV_AC2_3(mUsbService, params, CommParams.WAVE_SINE_Z, CH1);
				break;
			}
			
			case 14: 
			{
				// Sends buffered samples with the half-amplitude offset applied.
				ret = sendFVBUF(mUsbService, params, CH1, true);
				break;
			}
			
			case 20: 
			{
				ret = sendFV(mUsbService, params, CommParams.WAVE_SQUARE_Z, CH1);
				break;
			}
			case 21: 
			{
				ret = sendFV(mUsbService, params, CommParams.WAVE_SQUARE_Z, CH1);
				break;
			}
			case 22: 
			{
				ret = sendFV(mUsbService, params, CommParams.WAVE_SQUARE_Z, CH1);
				break;
			}
			
			case 23: 
			{
				ret = sendCrankshaftHR(mUsbService, params);
				break;
			}
			
			default:
				break;
		}
		return ret;
	}
}

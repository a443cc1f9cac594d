/*
 * Builds the fixed 64-byte command packets sent to the device over USB to read or write at a
 * 32-bit device address. Both builders lay out a three-byte header and then the address big-endian
 * in bytes 3 to 6; the write packet adds a two-byte count, a fixed byte and a payload. The packets
 * are exactly MAX_DATA_LENGTH long, which is the only size UsbService.sendToPoint accepts.
 */
package com.renvenix.usb;

public class UsbComm {

	/**
	 * Size of every packet built here and of the receive buffer in UsbService.
	 */
	public static final int MAX_DATA_LENGTH = 64;
	
	public UsbComm() {
	}
	
	/**
	 * Values with the top bit set are negative as Java ints, but the shift-and-mask in the
	 * builders still yields the right bytes: 0xF0000000 >> 24 is -16, and -16 & 0xff is 0xF0.
	 */
	public static final int  ADDR_UPGRATE_DEVICES   = 0xF0000000;
	public static final int  ADDR_START_DEVICES     = 0xE0000000;
	
	public static final int  ADDR_WYB_DATA    		= 0x40000000;
	public static final int  ADDR_WYB_DC      		= 0x80000000;
	public static final int  ADDR_WYB_AC      		= 0x80000010;
	public static final int  ADDR_WYB_R       		= 0x80000020;
	public static final int  ADDR_WYB_ONOFF      	= 0x80000040;
	public static final int  ADDR_WYB_DIODE      	= 0x80000030;
	public static final int  ADDR_WYB_CAP        	= 0x80000050;
    
    public static final int  ADDR_DEBUG       		= 0x000D0000;
    public static final int  ADDR_DEBUG_SAVE  		= 0x000C0000;
    
    public static final int  ADDR_SOFTWARE_VERSION  = 0x00000000; //系统在位版本
    public static final int  ADDR_PRODUCT_ID        = 0x00000002; //产品号
    public static final int  ADDR_SOFTWARE_ID       = 0x00000010; 
    
    //CH1参数
    public static final int ADDR_CH1_FREQ =    0x21000000; //(频率)
    public static final int ADDR_CH1_BUF_BASE = 0x21020000; //基地址
    public static final int ADDR_CH1_PARAMS =   0x21010000;
    public static final int ADDR_CH1_COUNT    = 0x21030000;
    public static final int ADDR_CH1_CLEAR    = 0x21040000;
    public static final int ADDR_CH1_OUTPUT = 0x210E0000; //仿真接线板输出选择
    
    public static final int ADDR_CH2_FREQ =    0x11000000; //(频率)
    public static final int ADDR_CH2_BUF_BASE = 0x11020000; //基地址
    public static final int ADDR_CH2_PARAMS =   0x11010000;
    public static final int ADDR_CH2_COUNT    = 0x11030000;
    public static final int ADDR_CH2_CLEAR    = 0x11040000;
    public static final int ADDR_CH2_OUTPUT = 0x110E0000; //仿真接线板输出选择
    
    //执行器参数
    public static final int ADDR_VALVE1_PARAMS =	0x31000000;
    public static final int ADDR_VALVE1_ONOFF   =	0x31010000;
    public static final int ADDR_VALVE2_PARAMS  =	0x32000000;
    public static final int ADDR_VALVE2_ONOFF   = 	0x32010000;
    public static final int ADDR_12V_ONOFF		=  	0x21050000;
    public static final int ADDR_STEP_ZHENG     =  	0x33000000;
    public static final int ADDR_STEP_FAN       =  	0x34000000;
    public static final int ADDR_CH1CH2_SYNC	=	0x000E0000;
    public static final int ADDR_BATTERY        = 	0x000B0000;
    
    public static byte[] readCmdPacket(int addr) {
		// All bytes after index 6 stay zero. E.g. addr 0x21010000 fills bytes 3 to 6 with 0x21,
		// 0x01, 0x00, 0x00.
		byte reading[] = new byte[MAX_DATA_LENGTH];
		int offset = 0;
		//start_bit
		reading[offset + 0] = (byte)0x00; 
		//device_id 15 bit
		reading[offset + 1] = (byte)0x01; 
		//sub_command 14-8 bit
		reading[offset + 2] = (byte) 0x03;
		//start_address
		reading[offset + 3] = (byte)(((addr) >> 24) & 0xff); 
		reading[offset + 4] = (byte)(((addr) >> 16) & 0xff); 
		reading[offset + 5] = (byte)(((addr) >> 8) & 0xff); 
		reading[offset + 6] = (byte)(((addr) >> 0) & 0xff); 
		return reading;
	}
    
    /**
     * 产生写字节命令数据包.
     * @param id    ：设备类型, 参考ADDR参数
     * @param count : 总数量
     * @param data  : 数据
     * 
     */
	public static byte[] writeCmdPacket(int id, int count, byte[] data) {
		// Ten header bytes leave room for at most 54 payload bytes, so a 55-byte array returns
		// null; a null array is allowed and produces a header-only packet.
		if((data != null && data.length > MAX_DATA_LENGTH - 10)) { 
			return null;
		}
		
		byte writing[] = new byte[MAX_DATA_LENGTH];
		int offset = 0;
		//start_bit
		writing[offset + 0] = (byte)0x00; 
		//device_id 15 bit
		writing[offset + 1] = (byte)0x01; 
		//sub_command 14-8 bit
		writing[offset + 2] = (byte) 0x10;
		//start_address
		writing[offset + 3] = (byte)(((id) >> 24) & 0xff); 
		writing[offset + 4] = (byte)(((id) >> 16) & 0xff); 
		writing[offset + 5] = (byte)(((id) >> 8) & 0xff); 
		writing[offset + 6] = (byte)(((id) >> 0) & 0xff); 
		//data_length
		writing[offset + 7] = (byte)((count >> 8) & 0xff); 
		writing[offset + 8] = (byte)((count) & 0xff); 
		// checksum 
		writing[offset + 9] = 0x19; 
		
		if(data != null) {
			System.arraycopy(data, 0, writing, offset + 10, data.length);
		}
		
		return writing;
	}

}

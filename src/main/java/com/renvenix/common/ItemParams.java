/*
 * Builds the parameter set for one selectable waveform item, covering one or two channels. The
 * constructor first fills both channels with shared defaults. It then switches on the item code to
 * override some of those values and to pick up to two sample file names. Finally it loads sample
 * arrays for the names that were set, through FileStorage.readItemData. Item codes are integer
 * constants grouped into blocks that start at 0x00, 0x0A, 0x14 and 0x1E. After construction, plain
 * getters and setters read and replace each value with no further checking.
 */
package com.renvenix.common;

import android.content.Context;

import com.renvenix.usb.FileStorage;

/**
 * 
 * @描述 生成波形具体的参数
 *
 */
public class ItemParams {

	// 调整坐标线的类型
	// 水平线
	public static final int TYPE_LINE_HOR = 0x00;
	// 垂直线
	public static final int TYPE_LINE_VER = 0x01;

	// item选择
	public static final String ITEM_SELECTED = "ITEM_SELECTED";

	// 电子波形文件
	public static final String FILE_CGQ_DC_ITEM_0 = "CGQ_DC_ITEM_0.dat";
	/**
	 * Names ending in _CH1 and _CH2 form a pair, and a case that shows both channels usually
	 * assigns the pair to file1 and file2. Names with no channel suffix are used as file1 alone.
	 */
	public static final String FILE_CGQ_DC_ITEM_1_CH1 = "CGQ_DC_ITEM_1_CH1.dat";
	public static final String FILE_CGQ_DC_ITEM_1_CH2 = "CGQ_DC_ITEM_1_CH2.dat";
	public static final String FILE_CGQ_DC_ITEM_2 = "CGQ_DC_ITEM_2.dat";
	public static final String FILE_CGQ_DC_ITEM_3_CH1 = "CGQ_DC_ITEM_3_CH1.dat";
	public static final String FILE_CGQ_DC_ITEM_3_CH2 = "CGQ_DC_ITEM_3_CH2.dat";
	public static final String FILE_CGQ_DC_ITEM_4_CH1 = "CGQ_DC_ITEM_4_CH1.dat";
	public static final String FILE_CGQ_DC_ITEM_4_CH2 = "CGQ_DC_ITEM_4_CH2.dat";
	public static final String FILE_CGQ_DC_ITEM_5 = "CGQ_DC_ITEM_5.dat";
	public static final String FILE_CGQ_DC_ITEM_6 = "CGQ_DC_ITEM_6.dat";
	public static final String FILE_CGQ_DC_ITEM_7 = "CGQ_DC_ITEM_7.dat";
	public static final String FILE_CGQ_AC_ITEM_0 = "CGQ_AC_ITEM_0.dat";
	public static final String FILE_CGQ_AC_ITEM_1 = "CGQ_AC_ITEM_1.dat";
	public static final String FILE_CGQ_AC_ITEM_2 = "CGQ_AC_ITEM_2.dat";
	public static final String FILE_CGQ_AC_ITEM_3 = "CGQ_AC_ITEM_3.dat";
	public static final String FILE_CGQ_AC_ITEM_4 = "CGQ_AC_ITEM_4.dat";
	public static final String FILE_CGQ_PFM_ITEM_0 = "CGQ_PFM_ITEM_0.dat";
	public static final String FILE_CGQ_PFM_ITEM_1 = "CGQ_PFM_ITEM_1.dat";
	public static final String FILE_CGQ_PFM_ITEM_2 = "CGQ_PFM_ITEM_2.dat";
	public static final String FILE_CGQ_PFM_ITEM_3 = "CGQ_PFM_ITEM_3.dat";
	public static final String FILE_CGQ_PFM_ITEM_4 = "CGQ_PFM_ITEM_4.dat";
	public static final String FILE_ZXQ_ITEM_0_CH1 = "ZXQ_ITEM_0_CH1.dat";
	public static final String FILE_ZXQ_ITEM_0_CH2 = "ZXQ_ITEM_0_CH2.dat";
	public static final String FILE_ZXQ_ITEM_1 = "ZXQ_ITEM_1.dat";
	public static final String FILE_ZXQ_ITEM_2_CH1 = "ZXQ_ITEM_2_CH1.dat";
	public static final String FILE_ZXQ_ITEM_2_CH2 = "ZXQ_ITEM_2_CH2.dat";
	public static final String FILE_ZXQ_ITEM_3_CH1 = "ZXQ_ITEM_3_CH1.dat";
	public static final String FILE_ZXQ_ITEM_3_CH2 = "ZXQ_ITEM_3_CH2.dat";
	public static final String FILE_ZXQ_ITEM_4_CH1 = "ZXQ_ITEM_4_CH1.dat";
	public static final String FILE_ZXQ_ITEM_4_CH2 = "ZXQ_ITEM_4_CH2.dat";
	public static final String FILE_ZXQ_ITEM_5_CH1 = "ZXQ_ITEM_5_CH1.dat";
	public static final String FILE_ZXQ_ITEM_5_CH2 = "ZXQ_ITEM_5_CH2.dat";
	public static final String FILE_ZXQ_ITEM_6_CH1 = "ZXQ_ITEM_6_CH1.dat";
	public static final String FILE_ZXQ_ITEM_6_CH2 = "ZXQ_ITEM_6_CH2.dat";
	public static final String FILE_ZXQ_ITEM_7 = "ZXQ_ITEM_7.dat";

	/*
	 * 直流电
	 */
	// 的正常波形
	public static final int CGQ_DC_ITEM = 0x00;
	/**
	 * Each item code is its block base plus an offset, so the DC codes run from 0 to 7 (for
	 * example CGQ_DC_ITEM_5 = 0x00 + 0x05 = 5).
	 */
	public static final int CGQ_DC_ITEM_0 = CGQ_DC_ITEM + 0x00;
	public static final int CGQ_DC_ITEM_1 = CGQ_DC_ITEM + 0x01;
	public static final int CGQ_DC_ITEM_2 = CGQ_DC_ITEM + 0x02;
	public static final int CGQ_DC_ITEM_3 = CGQ_DC_ITEM + 0x03;
	public static final int CGQ_DC_ITEM_4 = CGQ_DC_ITEM + 0x04;
	public static final int CGQ_DC_ITEM_5 = CGQ_DC_ITEM + 0x05;
	public static final int CGQ_DC_ITEM_6 = CGQ_DC_ITEM + 0x06;
	public static final int CGQ_DC_ITEM_7 = CGQ_DC_ITEM + 0x07;

	/*
	 * 交流电
	 */
	// 的正常波形
	public static final int CGQ_AC_ITEM = 0x0A;
	/**
	 * With base 0x0A = 10, the AC codes are 10 to 14, which is clear of the DC codes 0 to 7. Every
	 * code must stay distinct because each one is a case label in the constructor's switch, and
	 * Java rejects duplicate case values at compile time.
	 */
	public static final int CGQ_AC_ITEM_0 = CGQ_AC_ITEM + 0x00;
	public static final int CGQ_AC_ITEM_1 = CGQ_AC_ITEM + 0x01;
	public static final int CGQ_AC_ITEM_2 = CGQ_AC_ITEM + 0x02;
	public static final int CGQ_AC_ITEM_3 = CGQ_AC_ITEM + 0x03;
	public static final int CGQ_AC_ITEM_4 = CGQ_AC_ITEM + 0x04;

	/**
	 * With base 0x14 = 20, the PFM codes are 20 to 24.
	 */
	public static final int CGQ_PFM_ITEM = 0x14;
	public static final int CGQ_PFM_ITEM_0 = CGQ_PFM_ITEM + 0x00;
	public static final int CGQ_PFM_ITEM_1 = CGQ_PFM_ITEM + 0x01;
	public static final int CGQ_PFM_ITEM_2 = CGQ_PFM_ITEM + 0x02;
	public static final int CGQ_PFM_ITEM_3 = CGQ_PFM_ITEM + 0x03;
	public static final int CGQ_PFM_ITEM_4 = CGQ_PFM_ITEM + 0x04;

	// 的正常波形
	public static final int ZXQ_ITEM = 0x1E;
	/**
	 * With base 0x1E = 30, the ZXQ codes are 30 to 37. Block bases are ten apart, so a block that
	 * grew past ten entries would collide with the next block's codes.
	 */
	public static final int ZXQ_ITEM_0 = ZXQ_ITEM + 0x00;
	public static final int ZXQ_ITEM_1 = ZXQ_ITEM + 0x01;
	public static final int ZXQ_ITEM_2 = ZXQ_ITEM + 0x02;
	public static final int ZXQ_ITEM_3 = ZXQ_ITEM + 0x03;
	public static final int ZXQ_ITEM_4 = ZXQ_ITEM + 0x04;
	public static final int ZXQ_ITEM_5 = ZXQ_ITEM + 0x05;
	public static final int ZXQ_ITEM_6 = ZXQ_ITEM + 0x06;
	public static final int ZXQ_ITEM_7 = ZXQ_ITEM + 0x07;

	// num
	private int selected;

	// 参数
	private short ch1_amplitude;
	/**
	 * The vmin, vmax and vunit fields travel with amplitude, and fmin, fmax and funit travel with
	 * freq, as the range and step values each case sets together. The class never clamps amplitude
	 * or freq to these bounds.
	 */
	private short ch1_vmin;
	private short ch1_vmax;
	private short ch1_vunit;
	private float ch1_freq;
	private float ch1_fmin;
	private float ch1_fmax;
	private float ch1_funit;
	/**
	 * The zkb group follows the same value-plus-min, max and unit pattern. The defaults differ by
	 * channel: 50 for ch1 and 10 for ch2.
	 */
	private short ch1_zkb;
	private short ch1_zkbmin;
	private short ch1_zkbmax;
	private short ch1_zkbunit;
	/**
	 * The constructor assigns these only for CGQ_AC_ITEM_0 and CGQ_PFM_ITEM_3, both to 58 and 2.
	 * Every other item leaves them at Java's default of 0.
	 */
	private byte ch1_x;
	private byte ch1_y;
	/**
	 * This is false after the default block. Only cases that also fill ch2 values set it to true.
	 */
	private boolean ch2_show;
	private short ch2_amplitude;
	private short ch2_vmin;
	private short ch2_vmax;
	private short ch2_vunit;
	private float ch2_freq;
	private float ch2_fmin;
	private float ch2_fmax;
	private float ch2_funit;
	private short ch2_zkb;
	private short ch2_zkbmin;
	private short ch2_zkbmax;
	private short ch2_zkbunit;
	/**
	 * The constructor never assigns these, so they stay 0 unless a setter changes them.
	 */
	private byte ch2_x;
	private byte ch2_y;

	// file_data
	private short[] ch1_data;
	/**
	 * This stays null unless the chosen case named a second file, so callers must handle null for
	 * single-channel items and for unknown codes.
	 */
	private short[] ch2_data;

	/**
	 * Both arrays start as null in the constructor. Only the setters fill them.
	 */
	private byte[] ch1_cnt;
	private byte[] ch2_cnt;

	/**
	 * Three steps run in order: defaults, the item-specific switch, then file loading. The order
	 * matters because each case overwrites only the fields it names and relies on the defaults for
	 * the rest. The Context is used only to pass through to FileStorage.
	 */
	public ItemParams(int selected, Context context) {
		super();

		this.selected = selected;

		// These are the baseline values for ch1. Any field a case does not touch keeps them. For
		// example, every ZXQ case leaves ch1_amplitude at 1000 with a range of 0 to 5000 in steps
		// of 500, and every CGQ case leaves ch1_zkb at 50.
		this.ch1_amplitude = 1000;
		this.ch1_vmin = 0;
		this.ch1_vmax = 5000;
		this.ch1_vunit = 500;
		this.ch1_freq = 1000;
		this.ch1_fmin = 100;
		this.ch1_fmax = 10000;
		this.ch1_funit = 100;
		this.ch1_zkb = 50;
		this.ch1_zkbmin = 1;
		this.ch1_zkbmax = 100;
		this.ch1_zkbunit = 1;

		// The ch2 defaults match ch1 except zkb, which is 10. ch2_show starts false, so a second
		// channel appears only when a case turns it on.
		this.ch2_show = false;
		this.ch2_amplitude = 1000;
		this.ch2_vmin = 0;
		this.ch2_vmax = 5000;
		this.ch2_vunit = 500;
		this.ch2_freq = 1000;
		this.ch2_fmin = 100;
		this.ch2_fmax = 10000;
		this.ch2_funit = 100;
		this.ch2_zkb = 10;
		this.ch2_zkbmin = 1;
		this.ch2_zkbmax = 100;
		this.ch2_zkbunit = 1;

		// The sample arrays are cleared here and filled only by the loading step after the switch.
		this.ch1_data = null;
		this.ch2_data = null;

		this.ch1_cnt = null;
		this.ch2_cnt = null;

		// Each name stays empty unless a case assigns it. The loading step skips any name whose
		// length is zero, so a single-channel case loads only ch1_data.
		String file1 = "";
		String file2 = "";

		// The item constants are static final ints built from constant expressions, which is what
		// lets them serve as case labels.
		switch (selected) {
		// Frequencies here are fractional: 0.05 inside a range of 0.01 to 2 with step 0.2. This is
		// why the frequency fields are floats and not shorts.
		case CGQ_DC_ITEM_0:
			file1 = FILE_CGQ_DC_ITEM_0;
			this.ch1_amplitude = 3500;
			this.ch1_vmin = 0;
			this.ch1_vmax = 5000;
			this.ch1_vunit = 100;
			this.ch1_freq = 0.05f;
			this.ch1_fmin = 0.01f;
			this.ch1_fmax = 2f;
			this.ch1_funit = 0.2f;

			this.ch2_show = false;
			break;
		// This is a two-channel DC item. ch1 uses amplitude 1500 with a frequency range of 1 to 5,
		// and ch2 uses amplitude 3500 with a range of 1 to 10.
		case CGQ_DC_ITEM_1:
			file1 = FILE_CGQ_DC_ITEM_1_CH1;
			file2 = FILE_CGQ_DC_ITEM_1_CH2;
			this.ch1_amplitude = 1500;
			this.ch1_vmin = 0;
			this.ch1_vmax = 5000;
			this.ch1_vunit = 100;
			this.ch1_freq = 1f;
			this.ch1_fmin = 1f;
			this.ch1_fmax = 5f;
			this.ch1_funit = 0.2f;

			this.ch2_show = true;
			this.ch2_amplitude = 3500;
			this.ch2_vmin = 0;
			this.ch2_vmax = 5000;
			this.ch2_vunit = 100;
			this.ch2_freq = 2f;
			this.ch2_fmin = 1f;
			this.ch2_fmax = 10f;
			this.ch2_funit = 1f;
			break;
		case CGQ_DC_ITEM_2:
			file1 = FILE_CGQ_DC_ITEM_2;
			this.ch1_amplitude = 1500;
			this.ch1_vmin = 0;
			this.ch1_vmax = 5000;
			this.ch1_vunit = 100;
			this.ch1_freq = 2f;
			this.ch1_fmin = 1f;
			this.ch1_fmax = 10f;
			this.ch1_funit = 1f;

			this.ch2_show = false;
			break;
		case CGQ_DC_ITEM_3:
			file1 = FILE_CGQ_DC_ITEM_3_CH1;
			file2 = FILE_CGQ_DC_ITEM_3_CH2;
			// The amplitude is set to 4000, which equals ch1_vmax, within a range of 1000 to 4000.
			this.ch1_amplitude = 4000;
			this.ch1_vmin = 1000;
			this.ch1_vmax = 4000;
			this.ch1_vunit = 100;
			this.ch1_freq = 2f;
			this.ch1_fmin = 1f;
			this.ch1_fmax = 10f;
			this.ch1_funit = 1f;

			this.ch2_show = true;
			this.ch2_amplitude = 1000;
			this.ch2_vmin = 1000;
			this.ch2_vmax = 4000;
			this.ch2_vunit = 100;
			this.ch2_freq = 2f;
			this.ch2_fmin = 1f;
			this.ch2_fmax = 10f;
			this.ch2_funit = 1f;
			break;
		// Both channels have their own voltage ranges: ch1 runs from 200 to 4000, and ch2 runs
		// from 100 to 2000 with amplitude 500.
		case CGQ_DC_ITEM_4:
			file1 = FILE_CGQ_DC_ITEM_4_CH1;
			file2 = FILE_CGQ_DC_ITEM_4_CH2;
			this.ch1_amplitude = 1000;
			this.ch1_vmin = 200;
			this.ch1_vmax = 4000;
			this.ch1_vunit = 100;
			this.ch1_freq = 2f;
			this.ch1_fmin = 1f;
			this.ch1_fmax = 10f;
			this.ch1_funit = 1f;

			this.ch2_show = true;
			this.ch2_amplitude = 500;
			this.ch2_vmin = 100;
			this.ch2_vmax = 2000;
			this.ch2_vunit = 100;
			this.ch2_freq = 2f;
			this.ch2_fmin = 1f;
			this.ch2_fmax = 10f;
			this.ch2_funit = 1f;
			break;
		case CGQ_DC_ITEM_5:
			file1 = FILE_CGQ_DC_ITEM_5;
			this.ch1_amplitude = 500;
			this.ch1_vmin = 0;
			this.ch1_vmax = 5000;
			this.ch1_vunit = 100;
			this.ch1_freq = 2f;
			this.ch1_fmin = 1f;
			this.ch1_fmax = 10f;
			this.ch1_funit = 1f;

			this.ch2_show = false;
			break;
		case CGQ_DC_ITEM_6:
			file1 = FILE_CGQ_DC_ITEM_6;
			// Here the voltage range narrows to 0 to 1000, and the amplitude of 800 sits inside
			// it.
			this.ch1_amplitude = 800;
			this.ch1_vmin = 0;
			this.ch1_vmax = 1000;
			this.ch1_vunit = 100;
			this.ch1_freq = 1f;
			this.ch1_fmin = 1f;
			this.ch1_fmax = 5f;
			this.ch1_funit = 1f;

			this.ch2_show = false;
			break;
		case CGQ_DC_ITEM_7:
			file1 = FILE_CGQ_DC_ITEM_7;
			this.ch1_amplitude = 4500;
			this.ch1_vmin = 0;
			this.ch1_vmax = 5000;
			this.ch1_vunit = 100;
			this.ch1_freq = 1f;
			this.ch1_fmin = 1f;
			this.ch1_fmax = 5f;
			this.ch1_funit = 1f;

			this.ch2_show = false;
			break;
		// AC items use wider frequency ranges with step 10. This item also sets ch1_x and ch1_y,
		// which no DC item does.
		case CGQ_AC_ITEM_0:
			file1 = FILE_CGQ_AC_ITEM_0;
			this.ch1_amplitude = 3000;
			this.ch1_vmin = 0;
			this.ch1_vmax = 10000;
			this.ch1_vunit = 100;
			this.ch1_freq = 200f;
			this.ch1_fmin = 100f;
			this.ch1_fmax = 5000f;
			this.ch1_funit = 10f;
			this.ch1_x = 58;
			this.ch1_y = 2;

			this.ch2_show = false;
			break;
		case CGQ_AC_ITEM_1:
			file1 = FILE_CGQ_AC_ITEM_1;
			this.ch1_amplitude = 5000;
			this.ch1_vmin = 0;
			this.ch1_vmax = 5000;
			this.ch1_vunit = 100;
			this.ch1_freq = 50f;
			this.ch1_fmin = 20f;
			this.ch1_fmax = 500f;
			this.ch1_funit = 10f;

			this.ch2_show = false;
			break;
		case CGQ_AC_ITEM_2:
			file1 = FILE_CGQ_AC_ITEM_2;
			this.ch1_amplitude = 5000;
			this.ch1_vmin = 0;
			this.ch1_vmax = 10000;
			this.ch1_vunit = 100;
			this.ch1_freq = 200f;
			this.ch1_fmin = 100f;
			this.ch1_fmax = 5000f;
			this.ch1_funit = 10f;

			this.ch2_show = false;
			break;
		case CGQ_AC_ITEM_3:
			file1 = FILE_CGQ_AC_ITEM_3;
			this.ch1_amplitude = 5000;
			this.ch1_vmin = 0;
			this.ch1_vmax = 10000;
			this.ch1_vunit = 100;
			this.ch1_freq = 200f;
			this.ch1_fmin = 100f;
			this.ch1_fmax = 5000f;
			this.ch1_funit = 10f;

			this.ch2_show = false;
			break;
		case CGQ_AC_ITEM_4:
			file1 = FILE_CGQ_AC_ITEM_4;
			this.ch1_amplitude = 1500;
			this.ch1_vmin = 0;
			this.ch1_vmax = 3000;
			this.ch1_vunit = 100;
			this.ch1_freq = 100f;
			this.ch1_fmin = 50f;
			this.ch1_fmax = 6000f;
			this.ch1_funit = 10f;

			this.ch2_show = false;
			break;
		// The PFM items use only ch1. Their amplitude, voltage range and frequency range differ
		// per item, and only ch2_show is set for the second channel.
		case CGQ_PFM_ITEM_0:
			file1 = FILE_CGQ_PFM_ITEM_0;
			this.ch1_amplitude = 4000;
			this.ch1_vmin = 0;
			this.ch1_vmax = 5000;
			this.ch1_vunit = 100;
			this.ch1_freq = 500f;
			this.ch1_fmin = 200f;
			this.ch1_fmax = 4000f;
			this.ch1_funit = 10f;

			this.ch2_show = false;
			break;
		case CGQ_PFM_ITEM_1:
			file1 = FILE_CGQ_PFM_ITEM_1;
			this.ch1_amplitude = 600;
			this.ch1_vmin = 0;
			this.ch1_vmax = 5000;
			this.ch1_vunit = 100;
			this.ch1_freq = 200f;
			this.ch1_fmin = 100f;
			this.ch1_fmax = 5000f;
			this.ch1_funit = 10f;

			this.ch2_show = false;
			break;
		case CGQ_PFM_ITEM_2:
			file1 = FILE_CGQ_PFM_ITEM_2;
			this.ch1_amplitude = 4000;
			this.ch1_vmin = 0;
			this.ch1_vmax = 5000;
			this.ch1_vunit = 100;
			this.ch1_freq = 200f;
			this.ch1_fmin = 100f;
			this.ch1_fmax = 5000f;
			this.ch1_funit = 10f;

			this.ch2_show = false;
			break;
		case CGQ_PFM_ITEM_3:
			file1 = FILE_CGQ_PFM_ITEM_3;
			this.ch1_amplitude = 4000;
			this.ch1_vmin = 0;
			this.ch1_vmax = 5000;
			this.ch1_vunit = 100;
			this.ch1_freq = 200f;
			this.ch1_fmin = 100f;
			this.ch1_fmax = 5000f;
			this.ch1_funit = 10f;
			// This is the only PFM item that sets ch1_x and ch1_y, using the same 58 and 2 as
			// CGQ_AC_ITEM_0.
			this.ch1_x = 58;
			this.ch1_y = 2;

			this.ch2_show = false;
			break;
		case CGQ_PFM_ITEM_4:
			file1 = FILE_CGQ_PFM_ITEM_4;
			this.ch1_amplitude = 4000;
			this.ch1_vmin = 0;
			this.ch1_vmax = 5000;
			this.ch1_vunit = 100;
			this.ch1_freq = 500f;
			this.ch1_fmin = 100f;
			this.ch1_fmax = 2000f;
			this.ch1_funit = 10f;

			this.ch2_show = false;
			break;
		// ZXQ cases set only frequency and zkb fields. Amplitude and voltage range keep the
		// constructor defaults, 1000 with 0 to 5000 in steps of 500.
		case ZXQ_ITEM_0:
			file1 = FILE_ZXQ_ITEM_0_CH1;
			file2 = FILE_ZXQ_ITEM_0_CH2;
			this.ch1_freq = 10f;
			this.ch1_fmin = 1f;
			this.ch1_fmax = 100f;
			this.ch1_funit = 1f;
			this.ch1_zkb = 10;
			this.ch1_zkbmin = 1;
			this.ch1_zkbmax = 90;
			this.ch1_zkbunit = 1;

			this.ch2_show = true;
			this.ch2_freq = 10f;
			this.ch2_fmin = 1f;
			this.ch2_fmax = 100f;
			this.ch2_funit = 1f;
			this.ch2_zkb = 10;
			this.ch2_zkbmin = 1;
			this.ch2_zkbmax = 90;
			this.ch2_zkbunit = 1;
			break;
		// This is the single-channel ZXQ item. Its ranges are ten times higher than the paired ZXQ
		// items, 100 to 10000 with step 100, and ch1_zkb is 20.
		case ZXQ_ITEM_1:
			file1 = FILE_ZXQ_ITEM_1;
			this.ch1_freq = 1000f;
			this.ch1_fmin = 100f;
			this.ch1_fmax = 10000f;
			this.ch1_funit = 100f;
			this.ch1_zkb = 20;
			this.ch1_zkbmin = 1;
			this.ch1_zkbmax = 90;
			this.ch1_zkbunit = 1;

			this.ch2_show = false;
			break;
		case ZXQ_ITEM_2:
			file1 = FILE_ZXQ_ITEM_2_CH1;
			file2 = FILE_ZXQ_ITEM_2_CH2;
			this.ch1_freq = 10f;
			this.ch1_fmin = 1f;
			this.ch1_fmax = 100f;
			this.ch1_funit = 1f;
			this.ch1_zkb = 10;
			this.ch1_zkbmin = 1;
			this.ch1_zkbmax = 90;
			this.ch1_zkbunit = 1;

			this.ch2_show = true;
			this.ch2_freq = 10f;
			this.ch2_fmin = 1f;
			this.ch2_fmax = 100f;
			this.ch2_funit = 1f;
			this.ch2_zkb = 10;
			this.ch2_zkbmin = 1;
			this.ch2_zkbmax = 90;
			this.ch2_zkbunit = 1;
			break;
		case ZXQ_ITEM_3:
			file1 = FILE_ZXQ_ITEM_3_CH1;
			file2 = FILE_ZXQ_ITEM_3_CH2;
			this.ch1_freq = 10f;
			this.ch1_fmin = 1f;
			this.ch1_fmax = 100f;
			this.ch1_funit = 1f;
			this.ch1_zkb = 10;
			this.ch1_zkbmin = 1;
			this.ch1_zkbmax = 90;
			this.ch1_zkbunit = 1;

			this.ch2_show = true;
			this.ch2_freq = 10f;
			this.ch2_fmin = 1f;
			this.ch2_fmax = 100f;
			this.ch2_funit = 1f;
			this.ch2_zkb = 10;
			this.ch2_zkbmin = 1;
			this.ch2_zkbmax = 90;
			this.ch2_zkbunit = 1;
			break;
		case ZXQ_ITEM_4:
			file1 = FILE_ZXQ_ITEM_4_CH1;
			file2 = FILE_ZXQ_ITEM_4_CH2;
			this.ch1_freq = 10f;
			this.ch1_fmin = 1f;
			this.ch1_fmax = 100f;
			this.ch1_funit = 1f;
			this.ch1_zkb = 10;
			this.ch1_zkbmin = 1;
			this.ch1_zkbmax = 90;
			this.ch1_zkbunit = 1;

			this.ch2_show = true;
			this.ch2_freq = 10f;
			this.ch2_fmin = 1f;
			this.ch2_fmax = 100f;
			this.ch2_funit = 1f;
			this.ch2_zkb = 10;
			this.ch2_zkbmin = 1;
			this.ch2_zkbmax = 90;
			this.ch2_zkbunit = 1;
			break;
		case ZXQ_ITEM_5:
			file1 = FILE_ZXQ_ITEM_5_CH1;
			file2 = FILE_ZXQ_ITEM_5_CH2;
			this.ch1_freq = 10f;
			this.ch1_fmin = 1f;
			this.ch1_fmax = 100f;
			this.ch1_funit = 1f;
			this.ch1_zkb = 10;
			this.ch1_zkbmin = 1;
			this.ch1_zkbmax = 90;
			this.ch1_zkbunit = 1;

			this.ch2_show = true;
			this.ch2_freq = 10f;
			this.ch2_fmin = 1f;
			this.ch2_fmax = 100f;
			this.ch2_funit = 1f;
			this.ch2_zkb = 10;
			this.ch2_zkbmin = 1;
			this.ch2_zkbmax = 90;
			this.ch2_zkbunit = 1;
			break;
		case ZXQ_ITEM_6:
			file1 = FILE_ZXQ_ITEM_6_CH1;
			file2 = FILE_ZXQ_ITEM_6_CH2;
			this.ch1_freq = 10f;
			this.ch1_fmin = 1f;
			this.ch1_fmax = 100f;
			this.ch1_funit = 1f;
			this.ch1_zkb = 10;
			this.ch1_zkbmin = 1;
			this.ch1_zkbmax = 90;
			this.ch1_zkbunit = 1;

			this.ch2_show = true;
			this.ch2_freq = 10f;
			this.ch2_fmin = 1f;
			this.ch2_fmax = 100f;
			this.ch2_funit = 1f;
			this.ch2_zkb = 10;
			this.ch2_zkbmin = 1;
			this.ch2_zkbmax = 90;
			this.ch2_zkbunit = 1;
			break;
		// Only file1 is named here while ch2_show is set to true. Both channels get a frequency
		// range of 500 to 2000 with step 1, and zkb 0.
		case ZXQ_ITEM_7:
			file1 = FILE_ZXQ_ITEM_7;
			this.ch1_freq = 1000f;
			this.ch1_fmin = 500f;
			this.ch1_fmax = 2000f;
			this.ch1_funit = 1f;
			this.ch1_zkb = 0;
			this.ch1_zkbmin = 1;
			this.ch1_zkbmax = 90;
			this.ch1_zkbunit = 1;

			this.ch2_show = true;
			this.ch2_freq = 1000f;
			this.ch2_fmin = 500f;
			this.ch2_fmax = 2000f;
			this.ch2_funit = 1f;
			this.ch2_zkb = 0;
			this.ch2_zkbmin = 1;
			this.ch2_zkbmax = 90;
			this.ch2_zkbunit = 1;
			break;
		// An unknown code keeps every default and leaves both names empty. The object is still
		// built, with no sample data.
		default:
			break;
		}

		// The array returned for ch1 is stored as it is. No length or null check happens here.
		if (file1.length() > 0) {
			ch1_data = FileStorage.readItemData(file1, context);
		}
		// ch2 follows the same rule as ch1, using the second name only.
		if (file2.length() > 0) {
			ch2_data = FileStorage.readItemData(file2, context);
		}
	}

	public int getSelected() {
		return selected;
	}

	/**
	 * This changes only the stored code. The switch and file loading run only in the constructor,
	 * so parameters and data keep reflecting the original item.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}

	public short getCh1_amplitude() {
		return ch1_amplitude;
	}

	/**
	 * This setter and the others below store the given value directly. None of them checks it
	 * against the matching min, max or unit fields.
	 */
	public void setCh1_amplitude(short ch1_amplitude) {
		this.ch1_amplitude = ch1_amplitude;
	}

	public short getCh1_vmin() {
		return ch1_vmin;
	}

	public void setCh1_vmin(short ch1_vmin) {
		this.ch1_vmin = ch1_vmin;
	}

	public short getCh1_vmax() {
		return ch1_vmax;
	}

	public void setCh1_vmax(short ch1_vmax) {
		this.ch1_vmax = ch1_vmax;
	}

	public short getCh1_vunit() {
		return ch1_vunit;
	}

	public void setCh1_vunit(short ch1_vunit) {
		this.ch1_vunit = ch1_vunit;
	}

	public float getCh1_freq() {
		return ch1_freq;
	}

	public void setCh1_freq(float ch1_freq) {
		this.ch1_freq = ch1_freq;
	}

	public float getCh1_fmin() {
		return ch1_fmin;
	}

	public void setCh1_fmin(float ch1_fmin) {
		this.ch1_fmin = ch1_fmin;
	}

	public float getCh1_fmax() {
		return ch1_fmax;
	}

	public void setCh1_fmax(float ch1_fmax) {
		this.ch1_fmax = ch1_fmax;
	}

	public float getCh1_funit() {
		return ch1_funit;
	}

	public void setCh1_funit(float ch1_funit) {
		this.ch1_funit = ch1_funit;
	}

	public short getCh1_zkb() {
		return ch1_zkb;
	}

	public void setCh1_zkb(short ch1_zkb) {
		this.ch1_zkb = ch1_zkb;
	}

	public short getCh1_zkbmin() {
		return ch1_zkbmin;
	}

	public void setCh1_zkbmin(short ch1_zkbmin) {
		this.ch1_zkbmin = ch1_zkbmin;
	}

	public short getCh1_zkbmax() {
		return ch1_zkbmax;
	}

	public void setCh1_zkbmax(short ch1_zkbmax) {
		this.ch1_zkbmax = ch1_zkbmax;
	}

	public short getCh1_zkbunit() {
		return ch1_zkbunit;
	}

	public void setCh1_zkbunit(short ch1_zkbunit) {
		this.ch1_zkbunit = ch1_zkbunit;
	}

	public byte getCh1_x() {
		return ch1_x;
	}

	/**
	 * This replaces the value set by the constructor for items that set one, and the 0 default
	 * otherwise.
	 */
	public void setCh1_x(byte ch1_x) {
		this.ch1_x = ch1_x;
	}

	public byte getCh1_y() {
		return ch1_y;
	}

	public void setCh1_y(byte ch1_y) {
		this.ch1_y = ch1_y;
	}

	public boolean isCh2_show() {
		return ch2_show;
	}

	/**
	 * This only flips the flag. It does not load ch2_data, so turning it on for a single-channel
	 * item leaves the array null.
	 */
	public void setCh2_show(boolean ch2_show) {
		this.ch2_show = ch2_show;
	}

	public short getCh2_amplitude() {
		return ch2_amplitude;
	}

	public void setCh2_amplitude(short ch2_amplitude) {
		this.ch2_amplitude = ch2_amplitude;
	}

	public short getCh2_vmin() {
		return ch2_vmin;
	}

	public void setCh2_vmin(short ch2_vmin) {
		this.ch2_vmin = ch2_vmin;
	}

	public short getCh2_vmax() {
		return ch2_vmax;
	}

	public void setCh2_vmax(short ch2_vmax) {
		this.ch2_vmax = ch2_vmax;
	}

	public short getCh2_vunit() {
		return ch2_vunit;
	}

	public void setCh2_vunit(short ch2_vunit) {
		this.ch2_vunit = ch2_vunit;
	}

	public float getCh2_freq() {
		return ch2_freq;
	}

	public void setCh2_freq(float ch2_freq) {
		this.ch2_freq = ch2_freq;
	}

	public float getCh2_fmin() {
		return ch2_fmin;
	}

	public void setCh2_fmin(float ch2_fmin) {
		this.ch2_fmin = ch2_fmin;
	}

	public float getCh2_fmax() {
		return ch2_fmax;
	}

	public void setCh2_fmax(float ch2_fmax) {
		this.ch2_fmax = ch2_fmax;
	}

	public float getCh2_funit() {
		return ch2_funit;
	}

	public void setCh2_funit(float ch2_funit) {
		this.ch2_funit = ch2_funit;
	}

	public short getCh2_zkb() {
		return ch2_zkb;
	}

	public void setCh2_zkb(short ch2_zkb) {
		this.ch2_zkb = ch2_zkb;
	}

	public short getCh2_zkbmin() {
		return ch2_zkbmin;
	}

	public void setCh2_zkbmin(short ch2_zkbmin) {
		this.ch2_zkbmin = ch2_zkbmin;
	}

	public short getCh2_zkbmax() {
		return ch2_zkbmax;
	}

	public void setCh2_zkbmax(short ch2_zkbmax) {
		this.ch2_zkbmax = ch2_zkbmax;
	}

	public short getCh2_zkbunit() {
		return ch2_zkbunit;
	}

	public void setCh2_zkbunit(short ch2_zkbunit) {
		this.ch2_zkbunit = ch2_zkbunit;
	}

	/**
	 * The byte field is widened to short on return, with its sign kept, so a negative byte comes
	 * back as the same negative short.
	 */
	public short getCh2_x() {
		return ch2_x;
	}

	public void setCh2_x(byte ch2_x) {
		this.ch2_x = ch2_x;
	}

	/**
	 * This widens the byte field to short in the same way as getCh2_x.
	 */
	public short getCh2_y() {
		return ch2_y;
	}

	public void setCh2_y(byte ch2_y) {
		this.ch2_y = ch2_y;
	}

	/**
	 * This returns the field's own array reference, so any change a caller makes to the elements
	 * is seen by every holder of this object.
	 */
	public short[] getCh1_data() {
		return ch1_data;
	}

	/**
	 * This stores the reference it is given, so this object and the caller share the array
	 * afterward.
	 */
	public void setCh1_data(short[] ch1_data) {
		this.ch1_data = ch1_data;
	}

	public short[] getCh2_data() {
		return ch2_data;
	}

	public void setCh2_data(short[] ch2_data) {
		this.ch2_data = ch2_data;
	}

	/**
	 * This returns null unless setCh1_cnt was called, because the constructor never fills it.
	 */
	public byte[] getCh1_cnt() {
		return ch1_cnt;
	}

	public void setCh1_cnt(byte[] ch1_cnt) {
		this.ch1_cnt = ch1_cnt;
	}

	public byte[] getCh2_cnt() {
		return ch2_cnt;
	}

	public void setCh2_cnt(byte[] ch2_cnt) {
		this.ch2_cnt = ch2_cnt;
	}

}

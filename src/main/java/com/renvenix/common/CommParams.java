/*
 * Shared constants: indexes for the two channels, limits of 20000 for frequency and amplitude,
 * Handler message codes, and codes for wave shapes. WAVE_HAND is 20, set apart from the
 * consecutive shape codes 0 through 8.
 */
package com.renvenix.common;

public class CommParams {
	public final static byte CH1 = 0;
	public final static byte CH2 = 1;
	
	public final static int MAX_FREQ = 20000;
	public final static int MAX_AMPLITUDE = 20000;
	//-----------msg
	public final static int MSG_USBSTA = 0;
	public final static int MSG_SEND_ALL = 1;
	public final static int MSG_SEND_VALVE_CH1 = 2;
	public final static int MSG_SEND_VALVE_CH2 = 3;
	public final static int MSG_SEND_FREQ = 4;
	public final static int MSG_SEND_PARAMS = 5;
	public final static int MSG_SEND_DATA = 6;
	public final static int MSG_SEND_MOTOR_F = 7;
	public final static int MSG_SEND_MOTOR_Z = 8;
	//-----------wave params
	public final static short WAVE_SINE_Z = 0;
	public final static short WAVE_SINE_F = 1;
	public final static short WAVE_SQUARE_Z = 2;
	public final static short WAVE_SQUARE_F = 3;
	public final static short WAVE_LINE_CENTER = 4;
	public final static short WAVE_LINE_HIGH = 5;
	public final static short WAVE_LINE_LOW = 6;
	public final static short WAVE_TRIANGLE = 7;
	public final static short WAVE_TRAPEZOIDAL = 8;
	/**
	 * DrawnParams.CHParams uses this as the default wave of every frame.
	 */
	public final static short WAVE_HAND = 20;
}

/*
 * Holds named integer codes for pump states, plus a plain holder for one pump's state, hose number
 * and product name. The codes are listed in two blocks rather than numeric order. The number in
 * each name equals its value, and together they cover every value from 0 to 31 once.
 */
package com.taldera.paymentconsole.intf;

public class PumpState {
	/**
	 * First block: unknown, not installed or not responding, error codes, and the prepay, stop and
	 * starting states.
	 */
	public static int PSTATE_0_UNKNOWN                    = 0;
	public static int PSTATE_1_NOT_INSTALLED              = 1;
	public static int PSTATE_2_NOT_RESPONDING             = 2;
	public static int PSTATE_19_TOTALS_LOST_ERROR         = 19;
	public static int PSTATE_20_DELIVERY_OVERRUN_ERROR    = 20;
	public static int PSTATE_23_UNDEFINED_ERROR           = 23;
	public static int PSTATE_29_MECHANICAL_PUMP           = 29;
	public static int PSTATE_30_PUMP_BUSY                 = 30;
	public static int PSTATE_31_INVALID_PRICE             = 31;
	public static int PSTATE_6_TEMP_STOPPPED              = 6;
	public static int PSTATE_7_RESERVED_FOR_PREPAY        = 7;
	public static int PSTATE_9_AUTHORISED_FOR_PREPAY      = 9;
	public static int PSTATE_13_DELIVERING_PREPAY         = 13;
	public static int PSTATE_17_PREPAY_REFUND_TIMEOUT     = 17;
	public static int PSTATE_18_PREPAY_REFUND_TAKEN_TIMEOUT= 18;
	public static int PSTATE_24_DELIVERY_STARTING         = 24;
	public static int PSTATE_25_PREPAY_STARTING           = 25;
	public static int PSTATE_26_PREAUTH_STARTING          = 26;

	/**
	 * Second block: locked, idle and calling, preauth reserve and authorise, delivery and
	 * finishing states, price change, nozzle left out and temporary-stop states.
	 */
	public static int PSTATE_3_LOCKED                     = 3;
	public static int PSTATE_4_IDLE                       = 4;
	public static int PSTATE_5_CALLING                    = 5;
	public static int PSTATE_8_RESERVED_FOR_PREAUTH       = 8;
	public static int PSTATE_10_AUTHORISED_FOR_PREAUTH    = 10;
	public static int PSTATE_11_DELIVERING                = 11;
	public static int PSTATE_12_DELIVERING_PREAUTH        = 12;
	public static int PSTATE_14_DELIVERY_FINISHING        = 14;
	public static int PSTATE_15_DELIVERY_FINISHED         = 15;
 	public static int PSTATE_16_PREAUTH_DELIVERY_FINISHED = 16;
	public static int PSTATE_21_PRICE_CHANGING            = 21;
	public static int PSTATE_22_NOZZLE_LEFT_OUT             = 22;
	public static int PSTATE_27_DELIVERY_START_TEMP_STOPPED = 27;
	public static int PSTATE_28_DELIVERING_TEMP_STOPPED     = 28;

	/**
	 * Plain public fields with no validation. The int state field can carry any of the PSTATE_
	 * values above.
	 */
	public int state, hoseNo;
	public String productName;
}

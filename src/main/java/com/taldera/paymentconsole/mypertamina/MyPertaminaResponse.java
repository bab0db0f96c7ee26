/*
 * Plain data holder for a MyPertamina reply, where STATUS_OK marks success.
 */
package com.taldera.paymentconsole.mypertamina;

public class MyPertaminaResponse {
	public static String STATUS_OK = "0000";
		
	public String transactionType;
	public String status;
	public String refCode;
	public String binNumber;
	public String errMsg;
}

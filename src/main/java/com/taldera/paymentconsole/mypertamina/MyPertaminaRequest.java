/*
 * Plain data holder for a MyPertamina request: type code, amount, volume, product name and time,
 * with type codes matching MyPertamina's.
 */
package com.taldera.paymentconsole.mypertamina;

import java.util.Date;

public class MyPertaminaRequest {
	public static String TRANSACTION_CHECK = "0000";
	public static String TRANSACTION_EMONEY = "0001";
	public static String TRANSACTION_LOYALTY = "1001";
	public static String TRANSACTION_EVOUCHER = "2001";
	
	public String transactionType;
	public double amount;
	public double volume;
	public String productName;
	public Date timestamp;
}

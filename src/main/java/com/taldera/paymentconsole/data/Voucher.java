/*
 * Holds a voucher's number, type, nominal value, validity dates, customer and usage details;
 * equality compares voucherNo alone. The transaction fields start as null or zero, and isValid and
 * isUsed start as 0.
 */
package com.taldera.paymentconsole.data;

import java.util.Date;

public class Voucher {
	public String voucherNo;
	public String voucherType;
	public double nominal;
	public Date activeDate;
	public Date expireDate;
	public String customerId;
	public String customerName;
	public String subCustomerId;
	public String subCustomerName;
	public Date transactionDate = null;
	public int transactionShift = 0;
	public String transactionUnitNo = null;
	public String transactionUnitName = null;
	public int isValid = 0;
	public int isUsed = 0;
	
	@Override
	public boolean equals(Object obj) {
    	if (obj instanceof Voucher && ((Voucher) obj).voucherNo.equals(voucherNo))
    		return true;
    	else
    		return false;
	}
}

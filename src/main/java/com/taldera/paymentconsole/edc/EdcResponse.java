/*
 * Result a terminal driver fills in; fields start empty or zero, so anything not copied stays
 * blank, and err holds failure text.
 */
package com.taldera.paymentconsole.edc;

public class EdcResponse {
	public String cardNo = "";
	public String pan = "";
	public String merchantId = "";
	public String terminalId = "";
	public String transType = "";
	public double transAmount = 0;
	public double otherAmount = 0;
	public String transDate = "";
	public String transTime = "";
	public String status = "";
	public String refCode = "";
	public String verifyNo = "";
	public String approvalCode = "";
	public String invoiceNo = "";
	public String err = "";
}

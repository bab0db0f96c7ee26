/*
 * Plain data holder; the shown drivers read only amount and transNo.
 */
package com.taldera.paymentconsole.edc;

import java.util.Date;

public class EdcRequest {
	public String transNo;
	public String transType;
	public String productName;
	public double amount;
	public double volume;
	public Date timestamp;
}

/*
 * One payment line of a Transaction, made of a method, an amount and reference numbers. Both
 * setters call trans.recalculate(), so changing a line rebalances the cash and NOREFUND lines of
 * its transaction.
 */
package com.taldera.paymentconsole.data;

public class PaymentDetail
{
	public PaymentDetail(Transaction trans) {
		this.trans = trans;
		paymentMethod = "";
		paymentAmount = 0;
		refNo = "";
		verifyNo = "";
	}
	
	public Transaction trans;
	protected String paymentMethod;
	protected double paymentAmount;
	public String refNo;
	public String verifyNo;
	
	public String getPaymentMethod() {
		return paymentMethod;
	}
	public void setPaymentMethod(String paymentMethod)
	{
		this.paymentMethod = paymentMethod;
		trans.recalculate();
	}
	public double getPaymentAmount() {
		return paymentAmount;
	}
	public void setPaymentAmount(double paymentAmount) {
		this.paymentAmount = paymentAmount;
		trans.recalculate();
	}
}

/*
 * A pump sale with its pump, product, volume and amount, plus a list of PaymentDetail lines split
 * by method. Each total is a sum over the details, filtered by method. recalculate derives the
 * cash line as the sale amount minus all non-cash lines, and PaymentDetail's setters trigger it,
 * so editing one line keeps cash in balance. A shortfall in cash is carried as a negative NOREFUND
 * line.
 */
package com.taldera.paymentconsole.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Transaction {
	
	public static double MAX_AMOUNT = 100000000;
	public static String CASH     = "CASH";
	public static String NOREFUND = "NOREFUND";
	public static String VOUCHER  = "VOUCHER";
	public static String EDC      = "EDC";
	
	public Transaction() {
		transDate = Calendar.getInstance().getTime();
	}
	
	public Transaction(String rfidCardNo) {
		this();
		rfidCard = new RfidCard(rfidCardNo);
	}
	
	public String transNo = "";
	public Date transDate;
	public RfidCard rfidCard = null;
	public Member member = null;
	public int pumpNo = 0;
	public int hoseNo = 0;
	public double volume = 0;
	public double price = 0;
	public double amount = 0;
	public String productName = "";
	public String odometer = "";
	public String vehicleNo = "";
	public String memberCardNo = "";
	public String userId = "";
	public String userName = "";
	public boolean allowCMOP = true;
	public boolean dataChanged = false;
	public ArrayList<PaymentDetail> details = new ArrayList<PaymentDetail>();

	/**
	 * Matches on method; a null refNo matches every reference, while any other refNo must match
	 * exactly. Returns an empty array when nothing matches.
	 */
	public PaymentDetail[] getDetail(String paymentMethod, String refNo)
	{
		ArrayList<PaymentDetail> res = new ArrayList<PaymentDetail>();
		for (PaymentDetail detail : details) {
			if (detail.paymentMethod.equals(paymentMethod)) {
				if (refNo == null || detail.refNo.equals(refNo))
					res.add(detail);
			}
		}
		return res.toArray(new PaymentDetail[0]);
	}

	public PaymentDetail getDetail2(String paymentMethod, String refNo)
	{
		PaymentDetail[] dets = getDetail(paymentMethod, refNo);
		return (dets.length > 0) ? dets[0] : null;
	}
	
	/**
	 * CASH and NOREFUND reuse an existing line with an empty refNo instead of adding another.
	 * Fields are set directly rather than through the setters, so adding a line triggers no
	 * recalculate.
	 */
	public PaymentDetail addDetail(String paymentMethod) {
		PaymentDetail detail = null;
		
		if (paymentMethod.equals(CASH) || paymentMethod.equals(NOREFUND)) {
			detail = getDetail2(paymentMethod, "");
			if (detail != null)
				return detail;
		}

		detail = new PaymentDetail(this);
		detail.paymentMethod = paymentMethod;
		detail.paymentAmount = 0;
		details.add(detail);
		return detail;
	}
	
	public double getNonCashAmount() {
		double nonCashAmount = 0;
		for (PaymentDetail detail: details) {
			if (!detail.paymentMethod.equals(CASH) && !detail.paymentMethod.equals(NOREFUND))
				nonCashAmount += detail.paymentAmount;
		}
		return nonCashAmount;
	}
	
	public double getCashAmount() {
		double cashAmount = 0;
		for (PaymentDetail detail: details) {
			if (detail.paymentMethod.equals(CASH))
				cashAmount += detail.paymentAmount;
		}
		return cashAmount;
	}

	public double getVoucherAmount() {
		double amount = 0;
		for (PaymentDetail detail: details) {
			if (detail.paymentMethod.equals(VOUCHER))
				amount += detail.paymentAmount;
		}
		return amount;
	}

	public double getEdcOtherAmount() {
		double amount = 0;
		for (PaymentDetail detail: details) {
			if (!(detail.paymentMethod.equals(CASH) || detail.paymentMethod.equals(VOUCHER) || detail.paymentMethod.equals(NOREFUND)))
				amount += detail.paymentAmount;
		}
		return amount;
	}

	/**
	 * Sums every line except NOREFUND, so a negative NOREFUND left by recalculate does not reduce
	 * the paid total.
	 */
	public double getPaymentAmount() {
		double paymentAmount = 0;
		for (PaymentDetail detail: details) {
			if (!detail.paymentMethod.equals(NOREFUND))
				paymentAmount += detail.paymentAmount;
		}
		return paymentAmount;
	}

	public double getNoRefund() {
		double noRefund = 0;
		for (PaymentDetail detail: details) {
			if (detail.paymentMethod.equals(NOREFUND))
				noRefund += detail.paymentAmount;
		}
		return noRefund;
	}

	/**
	 * Example: an amount of 100 with a 30 VOUCHER line gives cash 70 and zeroes NOREFUND; with 120
	 * in vouchers, cash drops to 0 and NOREFUND becomes -20. With no CASH line, nothing changes.
	 */
	public void recalculate() {
		PaymentDetail noRefund = getDetail2(NOREFUND, "");
		double cashAmount = amount - getNonCashAmount();
		
		for (PaymentDetail detail : details)
			// TODO Apa bener nih logikanya?
			if (detail.paymentMethod.equals(CASH)) {
				if (cashAmount > 0) {
					detail.paymentAmount = cashAmount;
					if (noRefund != null)
						noRefund.paymentAmount = 0;
				} else {
					detail.paymentAmount = 0;
					if (noRefund == null)
						noRefund = addDetail(NOREFUND);
					noRefund.paymentAmount = cashAmount;
				}
				cashAmount = 0;
				break;
			}
	}
}

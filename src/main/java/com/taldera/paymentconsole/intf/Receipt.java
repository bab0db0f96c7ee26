/*
 * Lays out a fuel-sale receipt for one Transaction on a PosPrinter, as the content that
 * ReceiptIntf.printTo repeats for each copy. Centred header and footer lines come from PosIntf.
 * Between them are the sale details, the positive payment lines with their total, and the negative
 * lines. Fleet-card fields, a signature line, the odometer and the member card number appear only
 * when present.
 */
package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.data.PaymentDetail;
import com.taldera.paymentconsole.data.Transaction;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class Receipt extends ReceiptIntf {
	protected Transaction transaction;
	public Receipt(Transaction transaction) {
		this.transaction = transaction;
	}

	/**
	 * The receipt number is the transaction number.
	 */
	protected String getReceiptNo() { return transaction.transNo; }

	protected void printContentTo(PosPrinter printer) {
		printer.setFont(0);

		printer.setAlignment(PosPrinter.TEXT_CENTER);
		for (String line : PosIntf.getInstance().getReceiptHeader().split("\n"))
			printer.println(line);

		printer.blankLine(1);
		printer.setAlignment(PosPrinter.TEXT_LEFT);

		SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		printer.println("Tanggal     : "+dt.format(transaction.transDate));
		printer.println("No. Urut    : "+transaction.transNo);

		// A shorter separator rule is used when the configured printer type is POS_60.
		String ln = "______________________________________";
		if (Configuration.getPrinterType().equals(Configuration.PRINTER_TYPE_POS_60))
			ln = "________________________________";

		printer.println(ln);

		printer.println("No. Pump    : "+transaction.pumpNo);
		printer.println("Operator    : "+transaction.userName);
		printer.println("Produk      : "+transaction.productName);
		// "#,##0" gives grouping with no decimals, so 12500 prints as 12,500 in a locale that
		// groups with commas. The volume uses three decimals, so 20.5 prints as 20.500.
		printer.println("Harga/Liter : Rp "+(new DecimalFormat("#,##0")).format(transaction.price));
		printer.println("Volume      : "+(new DecimalFormat("#,##0.000")).format(transaction.volume)+" L");

		printer.println(ln);

		printer.println("TOTAL HARGA : Rp "+(new DecimalFormat("#,##0")).format(transaction.amount));

		printer.println(ln);

		// total adds every detail, including negative ones, but only the positive ones are listed.
		// For example, details of 100000 and -5000 print one line of 100,000 and a TOTAL CHARGE of
		// 95,000.
		double total = 0;
		for (PaymentDetail detail : transaction.details) {
			if (detail.getPaymentAmount() > 0) {
				printer.setAlignment(PosPrinter.TEXT_LEFT);
				// Underscores in the payment method name become spaces here, but not in the
				// negative-amount block below.
				printer.println(detail.getPaymentMethod().replace("_", " ")+" "+detail.refNo);
				printer.setAlignment(PosPrinter.TEXT_RIGHT);
				printer.println((new DecimalFormat("#,##0")).format(detail.getPaymentAmount()));
			}
			total += detail.getPaymentAmount();
		}
		printer.setAlignment(PosPrinter.TEXT_LEFT);
		printer.println("TOTAL CHARGE");
		printer.setAlignment(PosPrinter.TEXT_RIGHT);
		printer.println((new DecimalFormat("#,##0")).format(total));

		printer.println(ln);

		for (PaymentDetail detail : transaction.details) {
			// Negative amounts print negated, so -5000 appears as 5,000.
			if (detail.getPaymentAmount() < 0) {
				printer.setAlignment(PosPrinter.TEXT_LEFT);
				printer.println(detail.getPaymentMethod()+" "+detail.refNo);
				printer.setAlignment(PosPrinter.TEXT_RIGHT);
				printer.println((new DecimalFormat("#,##0")).format(-detail.getPaymentAmount()));
			}
		}

		printer.setAlignment(PosPrinter.TEXT_LEFT);
		if (transaction.rfidCard != null) {
			printer.println(transaction.rfidCard.poolName);
			printer.println("Pengguna    : "+transaction.rfidCard.driverName);
			printer.println("No. Kend.   : "+transaction.rfidCard.vehicleNo);
		}
		// The odometer is skipped when it is null, empty or exactly "0".
		if (transaction.odometer != null && !transaction.odometer.isEmpty() && !transaction.odometer.equals("0")) {
			printer.println("Odometer    : "+transaction.odometer);
		}

		// The signature placeholder and closing rule are printed only for transactions with a
		// card.
		if (transaction.rfidCard != null) {
			printer.blankLine(3);
			printer.setAlignment(PosPrinter.TEXT_RIGHT);
			printer.println("(...............)");
			printer.setAlignment(PosPrinter.TEXT_LEFT);
			printer.println(ln);
		}

		if (transaction.memberCardNo != null && !transaction.memberCardNo.isEmpty()) {
			printer.blankLine(1);
			printer.setAlignment(PosPrinter.TEXT_LEFT);
			printer.println(transaction.memberCardNo);
		}

		printer.blankLine(1);
		printer.setAlignment(PosPrinter.TEXT_CENTER);
		for (String line : PosIntf.getInstance().getReceiptFooter().split("\n"))
			printer.println(line);

		// No paper cut happens here, because printTo cuts after each copy.
		printer.blankLine(4);
    }
}

/*
 * Prints the receipt on the printer looked up as "Receipt_" plus its receipt number, or prints
 * nothing when no printer is returned.
 */
package com.taldera.paymentconsole.intf;

public class GraphicReceipt {
	protected ReceiptIntf receipt;

	public GraphicReceipt(ReceiptIntf rcpt) {
		receipt = rcpt;
	}

	public void print(int copies) {
		PosPrinter printer = GraphicPrinter.getPrinter("Receipt_"
				+ receipt.getReceiptNo());
		if (printer != null) {
			receipt.printTo(printer, copies);
		}
	}
}

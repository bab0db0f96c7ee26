/*
 * Resets the printer once, prints the content and a full cut for each copy, then flushes once.
 * Nothing prints if reset fails.
 */
package com.taldera.paymentconsole.intf;

public abstract class ReceiptIntf {
    protected abstract void printContentTo(PosPrinter printer);
    protected abstract String getReceiptNo();

	protected void printTo(PosPrinter printer, int copies) {
		if (printer.reset()) {
			for (int i=0; i<copies; i++) {
				printContentTo(printer);
				printer.cutPaper(true);
			}

			printer.flush();
		}
    }
}

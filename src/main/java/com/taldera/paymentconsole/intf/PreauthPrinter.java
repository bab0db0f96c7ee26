/*
 * Prints receipts for completed preauthorised transactions and free-form text jobs, and ignores
 * every other POS event. init registers a single static instance as a listener on the PosIntf
 * singleton, and dispose unregisters it. Both printing callbacks hand their work to the SWT
 * display thread through syncExec, so the thread that raised the event blocks until printing ends.
 */
package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.data.RfidCard;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.data.Voucher;

import org.eclipse.swt.widgets.Display;

public class PreauthPrinter implements PosListener {
	/**
	 * Non-null exactly between init and the next dispose, and used as the registered listener.
	 */
	private static PreauthPrinter instance = null;

	public static void init() {
		// Repeated init calls do nothing, so the same listener is never added twice.
		if (instance == null) {
			instance = new PreauthPrinter();
			PosIntf.getInstance().addListener(instance);
		}
	}

	public static void dispose() {
		if (instance != null) {
			PosIntf.getInstance().removeListener(instance);
			instance = null;
		}
	}

	@Override public void receiptHeaderChanged() { }
	@Override public void receiptFooterChanged() { }
	@Override public void pumpSettingChanged() { }
	@Override public void pumpListChanged() { }
	@Override public void hoseListChanged() { }
	@Override public void productListChanged() { }
	@Override public void pumpTransactionChanged(int pumpNo, final Transaction trans) { }

	@Override
	public void preauthTransactionCompleted(final Transaction trans) {
		// syncExec runs the printing on the SWT UI thread and waits for it to finish.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				GraphicReceipt rcpt = new GraphicReceipt(new Receipt(trans));
				// The number of copies is looked up by the transaction's pump number.
				rcpt.print(PosIntf.getInstance().getPreauthReceiptCopies(trans.pumpNo));
			}
		});
	}

	@Override public void voucherLoaded(Voucher voucher) { }
	@Override public void rfidCardLoaded(RfidCard rfidCard) { }
	@Override public void rfidPasswordMatch() { }
	@Override public void hoseSelected(int pumpNo, int hoseNo) { }
	@Override public void pumpAuthorized(int pumpNo, int hoseNo) { }
	@Override public void authorizationCancelled(int pumpNo, int hoseNo) { }
	@Override public void saveTransSuccess() { }
	@Override public void errorOccured(String errCode, String errMessage) { }
	@Override public void pumpStateChanged(int pumpNo, int hoseNo, int state, String productName) { }

	@Override
	public void freePrint(final String[] lines, final int copies) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// If no printer is found under this name, the job is dropped without any error.
				PosPrinter printer = GraphicPrinter.getPrinter("Receipt_Preauth");
				if (printer == null) return;

				// Each copy runs its own reset, print and flush cycle. A copy whose reset fails is
				// skipped, and the loop still tries the remaining copies.
				for (int i=0; i<copies; i++) {
					if (printer.reset()) {
						printer.setAlignment(PosPrinter.TEXT_CENTER);
						// The header is split on newlines, and each piece is printed as a centred
						// line.
						for (String line : PosIntf.getInstance().getReceiptHeader().split("\n"))
							printer.println(line);
						printer.blankLine(1);
						printer.setAlignment(PosPrinter.TEXT_LEFT);
						for (String line : lines)
							printer.println(line);
						printer.blankLine(1);
						printer.setAlignment(PosPrinter.TEXT_CENTER);
						for (String line : PosIntf.getInstance().getReceiptFooter().split("\n"))
							printer.println(line);
						printer.blankLine(4);
						printer.cutPaper(true);
						printer.flush();
					}
				}
			}
		});
	}
}

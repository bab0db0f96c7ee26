/*
 * Shows one pump transaction in a two-column grid for review before fuelling or printing:
 * read-only details, an on-screen keypad that edits the odometer, a status field and a row of
 * buttons. An empty transNo is shown as "PRESET" and gets Back and Filling buttons; any other
 * transNo gets a Print button. Button actions first copy the odometer into the transaction through
 * updateTransaction and then call PosIntf. The POS callbacks run on the UI thread through syncExec
 * and either move to the pump selection screen or show an error in the status field.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.i18n.Messages;
import com.taldera.paymentconsole.intf.GraphicReceipt;
import com.taldera.paymentconsole.intf.PosIntf;
import com.taldera.paymentconsole.intf.Receipt;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class PaymentPanel extends TransactionPanel {
	protected Composite pnlTransaction;
	/**
	 * Created only when the transaction has no RFID card, otherwise null.
	 */
	protected Text txtLoyalty;
	protected Text txtOdometer;
	protected Text txtStatus;
	protected Combo cmbPrint;
	/**
	 * Either btnBack and btnFill or btnPrint is created, depending on transNo; the others stay
	 * null.
	 */
	protected Button btnBack,btnPrint,btnFill;
	protected Composite numKeypad;

	public PaymentPanel(Composite parent, Transaction trans) {
		super(parent, trans);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		createLabelCenter1(String.format(Messages.get("pump_%d_transaction"), trans.pumpNo), SWT.BORDER, 2);

		pnlTransaction = createComposite1(1, 1, GridData.FILL_BOTH);
		GridLayout transactionLayout = new GridLayout();
		transactionLayout.numColumns = 2;
		pnlTransaction.setLayout(transactionLayout);
		createLabel1(pnlTransaction, Messages.get("transaction_no"));
		// transNo must not be null, since isEmpty is called on it.
		createText1(pnlTransaction, transaction.transNo.isEmpty() ? "PRESET" : transaction.transNo, SWT.READ_ONLY);
		createLabel1(pnlTransaction, Messages.get("date_time"));
		// A missing date leaves the field empty.
		String dt = transaction.transDate==null ? "" : new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(transaction.transDate);
		createText1(pnlTransaction, dt, SWT.READ_ONLY);
		createLabel1(pnlTransaction, Messages.get("product"));
		createText1(pnlTransaction, transaction.productName, SWT.READ_ONLY);
		createLabel1(pnlTransaction, Messages.get("volume"));
		// Volume shows three decimals, for example 12.5 gives "12.500"; the money fields below
		// show no decimals with grouping, for example 150000 gives "150,000".
		createText1(pnlTransaction, new DecimalFormat("#,##0.000").format(transaction.volume), SWT.RIGHT | SWT.READ_ONLY);
		// The amount row appears only for a non-zero amount.
		if (transaction.amount!=0) {
			createLabel1(pnlTransaction, Messages.get("amount"));
			createText1(pnlTransaction, new DecimalFormat("#,##0").format(transaction.amount), SWT.RIGHT | SWT.READ_ONLY);
		}
		// The payment breakdown and loyalty rows appear only when no RFID card is attached.
		if (transaction.rfidCard==null) {
			createLabel1(pnlTransaction, Messages.get("cash"));
			createText1(pnlTransaction, new DecimalFormat("#,##0").format(transaction.getCashAmount()), SWT.RIGHT|SWT.READ_ONLY);
			createLabel1(pnlTransaction, Messages.get("edc_other"));
			createText1(pnlTransaction, new DecimalFormat("#,##0").format(transaction.getEdcOtherAmount()), SWT.RIGHT|SWT.READ_ONLY);
			createLabel1(pnlTransaction, Messages.get("voucher"));
			createText1(pnlTransaction, new DecimalFormat("#,##0").format(transaction.getVoucherAmount()), SWT.RIGHT|SWT.READ_ONLY);
			createLabel1(pnlTransaction, Messages.get("non_refund"));
			createText1(pnlTransaction, new DecimalFormat("#,##0").format(transaction.getNoRefund()), SWT.RIGHT|SWT.READ_ONLY);
			createLabel1(pnlTransaction, Messages.get("loyalty"));
			txtLoyalty = createText1(pnlTransaction, transaction.memberCardNo, SWT.READ_ONLY);
		}
		createLabel1(pnlTransaction, Messages.get("odometer"));
		txtOdometer = createText1(pnlTransaction, transaction.odometer, SWT.RIGHT | SWT.READ_ONLY);
		createLabel1(pnlTransaction, Messages.get("receipt_copies"));
		// Offers 1 or 2 receipt copies with 2 preselected; the text is read with Integer.parseInt
		// when filling or printing.
		cmbPrint = createCombo(pnlTransaction, SWT.READ_ONLY);
		cmbPrint.add("1");
		cmbPrint.add("2");
		cmbPrint.setText("2");
		// The keypad sits in the grid cell beside pnlTransaction. Digit and delete keys always
		// edit txtOdometer, Enter hides the keypad and Clear does nothing.
		numKeypad = addComposite1(new NumKeypad(this, this, false, false) {
			@Override
			protected void keyPressed(String s) {
				processKeyPressed(txtOdometer, s);
			}

			@Override
			protected void enterPressed() {
				numKeypad.setVisible(false);
			}

			@Override
			protected void delPressed() {
				processDelPressed(txtOdometer);
			}

			@Override
			protected void clearPressed() {
			}
		}, 1, 1, GridData.FILL_BOTH);

		Composite pnlStatus = createComposite1(2, 1, GridData.FILL_BOTH);
		GridLayout statusLayout = new GridLayout();
		statusLayout.numColumns = 2;
		pnlStatus.setLayout(statusLayout);
		createLabel1(pnlStatus, Messages.get("status"));
		txtStatus = createText2(pnlStatus, "", SWT.READ_ONLY);

		// Button row across both columns; its FillLayout gives each button an equal share of the
		// width.
		Composite composite = createComposite1(2, 1);
		if (transaction.transNo.isEmpty()) {
			btnBack = createButton(composite, Messages.get("back"), "images/back.png", new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					// Returns to the preset screen with the same transaction object, so values
					// already set stay with it.
					changePanel(new PresetPanel(getShell(), transaction));
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
				}
			});
			btnFill = createButton(composite, Messages.get("filling"), "images/nozzle.png", new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					// Stores the odometer first. Without a card, the whole transaction and copy
					// count go to authorizePump; with a card, only card, pump, hose, amount,
					// odometer and copies go to authorizeRfid. The panel stays up until
					// pumpAuthorized or errorOccured arrives.
					updateTransaction();
					if (transaction.rfidCard==null) {
						PosIntf.getInstance().authorizePump(transaction, Integer.parseInt(cmbPrint.getText()));
					} else {
						PosIntf.getInstance().authorizeRfid(transaction.rfidCard, transaction.pumpNo, transaction.hoseNo, transaction.amount, transaction.odometer, Integer.parseInt(cmbPrint.getText()));
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
				}
			});
		} else {
			btnPrint = createButton(composite, Messages.get("print"), "images/print.png", new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					// updateTransaction as defined here always sets dataChanged, so the save path
					// runs and printing waits for saveTransSuccess; the direct print branch runs
					// only if an override leaves the flag false.
					updateTransaction();
					if (transaction.dataChanged) {
						PosIntf.getInstance().saveTransaction(transaction);
					} else {
						printReceipt();
						changePanel(new SelectPumpPanel(getShell()));
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
				}
			});
		}

	}

	protected void printReceipt() {
		// The receipt is built from the current transaction; the copy count comes from the combo.
		GraphicReceipt rcpt = new GraphicReceipt(new Receipt(transaction));
		rcpt.print(Integer.parseInt(cmbPrint.getText()));
	}

	/**
	 * Enables whichever of Print or Filling exists according to canNext.
	 */
	protected void setStatus(String text, boolean canLoyalty, boolean canNext) {
		txtStatus.setText(text);
		if (btnPrint != null) btnPrint.setEnabled(canNext);
		if (btnFill!=null) btnFill.setEnabled(canNext);
	}

	@Override
	public void saveTransSuccess() {
		// POS callbacks may come from another thread; syncExec runs the block on the UI thread and
		// blocks the caller until it finishes.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				printReceipt();
				changePanel(new SelectPumpPanel(getShell()));
			}
		});
	}

	@Override
	public void pumpAuthorized(int pumpNo, int hoseNo) {
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				// After authorization the panel moves straight to pump selection without printing.
				changePanel(new SelectPumpPanel(getShell()));
			}
		});
	}

	@Override
	public void errorOccured(String errCode, String errMessage) {
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				// The panel stays up after an error, showing only the message, so the user can try
				// again.
				txtStatus.setText(errMessage);
			}
		});
	}

	@Override
	protected void updateTransaction() {
		// Stores the odometer text as typed and marks the transaction changed, which sends Print
		// through saveTransaction.
		transaction.odometer = txtOdometer.getText();
		transaction.dataChanged = true;
	}
}

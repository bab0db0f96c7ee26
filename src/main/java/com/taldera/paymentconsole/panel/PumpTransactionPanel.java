/*
 * Shows a finished pump sale with its header fields and a table of payment details, and offers
 * back, EDC, voucher, print and next actions. refresh rebuilds the table from transaction.details
 * and uses allowCMOP and dataChanged to decide which actions are enabled. It asks the POS for card
 * info on RFID rows, and rfidCardLoaded stores a reported card on the transaction.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.PaymentDetail;
import com.taldera.paymentconsole.data.RfidCard;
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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PumpTransactionPanel extends TransactionPanel {
	protected Table paymentTable;
	
	protected Button btnBack;
	protected Button btnEDC;
	protected Button btnVoucher;
	protected Button btnNext;
	protected Button btnPrint;
	
	public PumpTransactionPanel(Composite parent, Transaction trans) {
		super(parent, trans);
		GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 4;
        setLayout(gridLayout);
		
        createLabelCenter1(String.format(Messages.get("pump_%d_transaction"), trans.pumpNo), SWT.BORDER, 4);
        
		createLabel1(Messages.get("transaction_no"));
        createText1(transaction.transNo, SWT.READ_ONLY);
        
		createLabel1(Messages.get("date_time"));
        createText1(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(transaction.transDate), SWT.READ_ONLY);
        
		createLabel1(Messages.get("sale_amount"));
        // The sale amount is shown without decimals and with grouping; for example, 125000.4 shows
        // as "125,000" where the locale groups with commas.
        createText1(new DecimalFormat("#,##0").format(transaction.amount), SWT.RIGHT | SWT.READ_ONLY);
        
		createLabel1(Messages.get("product"));
        createText1(transaction.productName, SWT.READ_ONLY);
        
        paymentTable = new Table(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
        paymentTable.setLinesVisible(true);
        paymentTable.setHeaderVisible(true);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 4;
        paymentTable.setLayoutData(gridData);
        // SWT fonts hold native resources that need explicit disposal, so this font is handed to
        // disposeWith together with the table.
        paymentTable.setFont(new Font(Display.getDefault(), "Arial", 12, SWT.NONE));
        disposeWith(paymentTable, paymentTable.getFont());
        
        TableColumn col;
        col = new TableColumn(paymentTable, SWT.NONE);
        col.setText(Messages.get("payment_method"));
        col.setWidth(180);
        
        col = new TableColumn(paymentTable, SWT.NONE);
        col.setText(Messages.get("amount"));
        col.setWidth(150);
        col.setAlignment(SWT.RIGHT);
        
        col = new TableColumn(paymentTable, SWT.NONE);
        col.setText(Messages.get("reference_no"));
        col.setWidth(200);

        col = new TableColumn(paymentTable, SWT.NONE);
        col.setText(Messages.get("verification_no"));
        col.setWidth(200);        
        
        Composite composite = createComposite1(4, 1);
        composite.setLayout(new FillLayout());
        
		btnBack = createButton(composite, Messages.get("back"), "images/back.png", new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				changePanel(new SelectPumpPanel(getShell()));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});        
		
		btnEDC = createButton(composite, Messages.get("edc"), "images/mastercard.png", new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				changePanel(new EdcSelectPanel(getShell(), transaction));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});        
		
		btnVoucher = createButton(composite, Messages.get("voucher"), "images/barcode.png", new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				changePanel(new VoucherPanel(getShell(), 2, transaction.amount, transaction));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});        
		
		// Prints one receipt copy and returns to pump selection, but only while dataChanged is
		// false, the same condition that enables this button in refresh.
		btnPrint = createButton(composite, Messages.get("print"), "images/print.png", new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (!transaction.dataChanged) {
					GraphicReceipt rcpt = new GraphicReceipt(new Receipt(transaction));
					rcpt.print(1);

					changePanel(new SelectPumpPanel(getShell()));
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});        
		
		btnNext = createButton(composite, Messages.get("next"), "images/next.png", new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				changePanel(new PaymentPanel(getShell(), transaction));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
		
		// Runs after all buttons exist, because refresh sets their enabled state.
		refresh();
	}

	/**
	 * Disposes every existing row first, so repeated calls rebuild the table instead of appending
	 * duplicates.
	 */
	public void refresh() {
		for (TableItem item:paymentTable.getItems()) {
			item.dispose();
		}
		
		for (PaymentDetail detail:transaction.details) {
			TableItem item = new TableItem(paymentTable, SWT.NONE);
			item.setText(0, detail.getPaymentMethod());
			item.setText(1, new DecimalFormat("#,##0").format(detail.getPaymentAmount()));
			item.setText(2, detail.refNo);
			item.setText(3, detail.verifyNo);
			
			// RFID rows trigger a card info request by reference number. A card that is then
			// reported is stored by rfidCardLoaded.
			if (detail.getPaymentMethod().equals("RFID")) {
				PosIntf.getInstance().requestCardInfo(detail.refNo);
			}
		}
		
		// Once false, allowCMOP is never set back to true here. When it is true, it stays true
		// only if the first detail is cash and no member card number is set. get(0) needs at least
		// one detail.
		if (transaction.allowCMOP) {
			transaction.allowCMOP = transaction.userId == null || transaction.userId.isEmpty();
			if (transaction.details.get(0).getPaymentMethod().equals(Transaction.CASH)) {
				transaction.allowCMOP = true;
			} else {
				transaction.allowCMOP = false;
			}
			
			if (transaction.memberCardNo != null && !transaction.memberCardNo.isEmpty()) {
				transaction.allowCMOP = false;
			}
		}
		
		// For example, dataChanged true leaves only Next enabled, while both flags false leaves
		// only Back and Print enabled.
		btnBack.setEnabled(!transaction.dataChanged);
		btnEDC.setEnabled(transaction.allowCMOP);
		btnVoucher.setEnabled(transaction.allowCMOP);
		btnPrint.setEnabled(!transaction.dataChanged);
		btnNext.setEnabled(transaction.allowCMOP || transaction.dataChanged);
	}

	/**
	 * Only stores the card and touches no widget, so it makes no UI-thread call.
	 */
	@Override
	public void rfidCardLoaded(RfidCard rfidCard) {
		transaction.rfidCard = rfidCard;
	}
}

/*
 * Lets the operator type, scan or key in voucher numbers, looks each one up through PosIntf, and
 * shows the voucher's nominal, expiry and status. Lookup results arrive through voucherLoaded or
 * errorOccured, which post their widget updates to the UI thread. In modes above 1, valid and
 * unused vouchers not already listed are collected, and a running total is shown against the
 * transaction amount. Next then turns those vouchers into voucher payment details before moving
 * on. updateStates ties the controls to that total: input stays open until the amount is covered,
 * and Next opens only once it is.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.PaymentDetail;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.data.Voucher;
import com.taldera.paymentconsole.i18n.Messages;
import com.taldera.paymentconsole.intf.PosIntf;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VoucherPanel extends TransactionPanel {

	protected Button btnBack;
	protected Button btnNext;

	protected Text txtVoucherNo;
	protected Text txtNominal;
	protected Text txtExpired;
	protected Text txtStatus;
	
	/**
	 * 1, 2 or 3 as tested by Back; any value above 1 also adds the total label and the Next
	 * button.
	 */
	protected int checkMode;
	protected double targetAmount;
	/**
	 * Sum of the nominals of the vouchers in the list; it grows only in voucherLoaded.
	 */
	protected double collectedAmount;
	/**
	 * Created only when mode is above 1, so null marks lookup-only mode and blocks both collecting
	 * in voucherLoaded and the label update in updateStates.
	 */
	protected Label lblAmount = null;
	
	protected NumKeypad keypad;
	
	/**
	 * Vouchers accepted on this panel; they become payment details only when Next is pressed.
	 */
	protected ArrayList<Voucher> vouchers = new ArrayList<Voucher>();
	
	public VoucherPanel(Composite parent, int mode, double target, Transaction trans) {
		super(parent, trans);
		
		this.checkMode = mode;
		this.targetAmount = target;
		
		GridLayout gridLayout = new GridLayout(); 
		gridLayout.numColumns = 2; 
		setLayout(gridLayout);

		createLabelCenter1(Messages.get("please_scan_input_voucher"), SWT.BORDER, 2);

		if(mode>1){
			createLabel1(this, Messages.get("total_voucher"), SWT.LEFT, 1, GridData.FILL_HORIZONTAL);
			lblAmount = createLabel1(this, new DecimalFormat("#,##0").format(collectedAmount), SWT.RIGHT, 1, GridData.FILL_HORIZONTAL);
			lblAmount.setFont(titleFont);
		}
		
		Composite pnlVoucher = createComposite1(1, 1, GridData.FILL_BOTH); 
		GridLayout voucherLayout = new GridLayout();
		voucherLayout.numColumns = 1;
		pnlVoucher.setLayout(voucherLayout);
		
		createLabel1(pnlVoucher, Messages.get("voucher_no"));
		txtVoucherNo = createText1(pnlVoucher, "", SWT.NONE);
		// Any edit to the number clears the previous lookup's fields, so they never show against a
		// different number.
		txtVoucherNo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent ev) {
				txtNominal.setText("");
				txtExpired.setText("");
				txtStatus.setText("");
			}
		});
		txtVoucherNo.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent ev) {}
			@Override
			public void keyPressed(KeyEvent ev) {
				if(ev.keyCode==SWT.CR){
					searchVoucher();
				}
			}
		});
		
		createLabel1(pnlVoucher, Messages.get("nominal"));
		txtNominal = createText1(pnlVoucher, "", SWT.RIGHT | SWT.READ_ONLY);
	
		createLabel1(pnlVoucher, Messages.get("expired_date"));
		txtExpired = createText1(pnlVoucher, "", SWT.RIGHT | SWT.READ_ONLY);

		createLabel1(pnlVoucher, Messages.get("status"));
		txtStatus = createText2(pnlVoucher, "", SWT.READ_ONLY);
		
		// Keypad digits edit txtVoucherNo directly and clear the result fields as the modify
		// listener does; Enter searches, and Clear does nothing.
		keypad = new NumKeypad(this, this, true, false) {
			@Override
			protected void keyPressed(String s) {
				txtNominal.setText("");
				txtExpired.setText("");
				txtStatus.setText("");
				processKeyPressed(txtVoucherNo, s);
			}
			@Override
			protected void enterPressed() {
				searchVoucher();
			}
			@Override
			protected void delPressed() {
				processDelPressed(txtVoucherNo);
			}
			@Override
			protected void clearPressed() {
			}
		};
		addComposite1(keypad, 1, 1, GridData.FILL_BOTH);
		
		Composite pnlButtons = createComposite1(2, 1);

		btnBack = createButton(pnlButtons, Messages.get("back"), "images/back.png",
			new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Modes 1 and 3 go back to pump selection and mode 2 back to the pump
					// transaction; any other mode leaves the panel in place.
					if(checkMode==1){
						changePanel(new SelectPumpPanel(getShell()));
					}
					else if(checkMode==2){
						changePanel(new PumpTransactionPanel(getShell(), transaction));
					}
					else if(checkMode==3){
						changePanel(new SelectPumpPanel(getShell()));
					}
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {}
			}
		);
		
		if(mode>1){
			btnNext = createButton(pnlButtons, Messages.get("next"), "images/next.png",
				new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// Each collected voucher becomes one VOUCHER payment detail, with its
						// nominal as the amount and its number as the reference.
						for(Voucher voucher : vouchers){
							PaymentDetail paymentDetail = transaction.addDetail(Transaction.VOUCHER);
							paymentDetail.setPaymentAmount(voucher.nominal);
							paymentDetail.refNo = voucher.voucherNo;
							transaction.dataChanged = true;
						}
						// An empty transaction number sends the flow on to payment; otherwise it
						// returns to the pump transaction.
						if(transaction.transNo.isEmpty()){
							changePanel(new PaymentPanel(getShell(), transaction));
						}else{
							changePanel(new PumpTransactionPanel(getShell(), transaction));
						}
					}
					@Override
					public void widgetDefaultSelected(SelectionEvent event) {}
				}
			);
		}
		
		// Sets the initial enablement before focusing, so focus goes to the number field only if
		// the total does not already cover the amount.
		updateStates();
		
		if(txtVoucherNo.isEnabled()){
			txtVoucherNo.setFocus();
			txtVoucherNo.selectAll();
		}
	}

	protected void searchVoucher(){
		// Only sends the request; the checking text stays until voucherLoaded or errorOccured
		// replaces it.
		txtStatus.setText(Messages.get("checking_voucher_"));
		PosIntf.getInstance().requestVoucherInfo(txtVoucherNo.getText());
		updateStates();
		
		if(txtVoucherNo.isEnabled()){
			txtVoucherNo.setFocus();
			txtVoucherNo.selectAll();
		}
	}
	
	@Override
	public void voucherLoaded(final Voucher voucher) {
		// syncExec runs the widget updates on the UI thread and waits for them; a null voucher
		// changes nothing.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if(voucher!=null){
					if(txtVoucherNo.isEnabled()){
						txtVoucherNo.setFocus();
						txtVoucherNo.selectAll();
					}
					
					if(voucher.isValid!=1){
						txtStatus.setText(Messages.get("voucher_invalid_or_not_activated"));
					}
					else{
						// For example, a nominal of 150000 shows as 150,000.
						txtNominal.setText(new DecimalFormat("#,##0").format(voucher.nominal));

						String exp = "";
						// Any formatting failure leaves the expiry field empty instead of aborting
						// the update.
						try{
							SimpleDateFormat dt = new SimpleDateFormat("dd MMM yyyy");
							exp = dt.format(voucher.expireDate);
						}catch(Exception e){
						}
						txtExpired.setText(exp);

						if(voucher.isUsed==1){
							String trxTime = "";
							try{
								SimpleDateFormat dt = new SimpleDateFormat("dd MMM yyyy");
								trxTime = dt.format(voucher.transactionDate);
							}catch(Exception e){
							}
							txtStatus.setText(String.format(Messages.get("voucher_has_been_used_on_%s"), trxTime));
						}
						else{
							// contains relies on Voucher's equals, so rescanning a voucher that is
							// already collected only shows a notice and does not add it twice.
							if(vouchers.contains(voucher)){
								txtStatus.setText(Messages.get("voucher_has_been_added"));
							}
							else{
								// Collecting happens only in modes above 1; in mode 1 a valid,
								// unused voucher just clears the status.
								if(lblAmount!=null && !vouchers.contains(voucher)){
									vouchers.add(voucher);
									collectedAmount += voucher.nominal;
									updateStates();
								}
								txtStatus.setText("");
							}
						}
					}
				}
			}
		});
	} 
	
	@Override
	public void errorOccured(String errCode, final String errMessage) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				txtStatus.setText(errMessage);
			}
		});
	}
	
	protected void updateStates(){
		// Example: with 50000 collected against an amount of 120000, the label shows 50,000 /
		// 120,000, input stays enabled and Next stays disabled; at 120000 or more, input closes
		// and Next opens. Without a transaction, input stays open and Next stays disabled.
		if(lblAmount!=null){
			lblAmount.setText(new DecimalFormat("#,##0").format(collectedAmount) + " / " + 
						      new DecimalFormat("#,##0").format(transaction==null ? 0 : transaction.amount));
		}
		txtVoucherNo.setEnabled(transaction==null ? true : (collectedAmount<transaction.amount));
		keypad.setEnabled(transaction==null ? true : (collectedAmount<transaction.amount));
		if(btnNext!=null) btnNext.setEnabled(transaction==null ? false : (collectedAmount>=transaction.amount));
	}
	
}

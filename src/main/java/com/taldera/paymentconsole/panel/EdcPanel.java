/*
 * Builds a two-column card-payment screen where the cashier picks a terminal button, runs the
 * payment on that terminal and records the result on the shared transaction. Each terminal button
 * is created only when its port setting in Configuration is non-empty. A press disables every
 * terminal button and sends an EdcRequest built from the transaction. It then pumps the SWT event
 * loop until a response arrives, fills the reference, verification and method fields, and finally
 * disconnects and re-enables the buttons. setStatus ties the outcome to navigation: success
 * enables only Next, while failure enables only Back.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.data.PaymentDetail;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.edc.EdcBca;
import com.taldera.paymentconsole.edc.EdcMandiri;
import com.taldera.paymentconsole.edc.EdcRequest;
import com.taldera.paymentconsole.edc.EdcResponse;
import com.taldera.paymentconsole.i18n.Messages;
import com.taldera.paymentconsole.mypertamina.MyPertamina;
import com.taldera.paymentconsole.window.Window;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class EdcPanel extends TransactionPanel {
	
	protected Text txtRefNo;
	protected Text txtVerifyNo;
	protected Text txtBank;
	protected Button btnBCA, btnMandiri, btnEMoney, btnEVoucher;
	protected Button btnBack, btnNext;
	protected Text txtStatus;
	
	/**
	 * One class serves both the E-MONEY and E-VOUCHER buttons; the only difference between them is
	 * the transType passed in, which is copied into every request.
	 */
	protected class MyPertaminaSelectionListener extends SelectionAdapter {

		protected String transType;
		
		public MyPertaminaSelectionListener(String trType) {
			transType = trType;
		}

		public void widgetSelected(SelectionEvent event) {
			// The terminal buttons are locked and both navigation buttons are disabled by the
			// empty status, so no second request or panel change can start while this one is
			// pending.
			setButtonEnable(false);
			setStatus("", false, false);

			MyPertamina myPertamina = MyPertamina.getInstance();
			try {
				EdcRequest edcReq = new EdcRequest();
				edcReq.transNo = transaction.transNo; 
				edcReq.transType = transType;
				edcReq.productName =  transaction.productName;
				edcReq.amount = transaction.amount;
				edcReq.volume = transaction.volume;
				edcReq.timestamp = transaction.transDate;

				// A false return means the request could not be sent, so the error leaves only
				// Back enabled and the response loop is skipped.
				if (myPertamina.putRequest(edcReq)) {
					EdcResponse edcRes = new EdcResponse();
					// keep the UI responsive while waiting for the response
					while (!myPertamina.getResponse(edcRes)) {
						// readAndDispatch returns false when no event is queued, and the 100 ms
						// sleep then keeps the loop from spinning the CPU between polls.
						if (!Window.getDisplay().readAndDispatch()) {
							try { Thread.sleep(100); } catch (InterruptedException e) { }
						}
					}
					// Success here is judged by the status code matching MYPTM_STATUS_OK, whereas
					// the bank terminal listeners judge it by an empty err string.
					if (!edcRes.status.equals(MyPertamina.MYPTM_STATUS_OK)) {
						setStatus(edcRes.err, true, false);
					} else {
						// The card number goes to the transaction rather than the reference field,
						// which gets refCode. Verification is cleared so a value left from an
						// earlier bank attempt is not saved with this payment.
						transaction.memberCardNo = edcRes.cardNo;
						transaction.dataChanged = true;
						txtRefNo.setText(edcRes.refCode);
						txtVerifyNo.setText("");
						txtBank.setText(myPertamina.getPaymentMethod());
						setStatus(Messages.get("payment_completed"), false, true);
					}
				} else {
					setStatus(Messages.get("err_edc_connection"), true, false);
				}
			} 
			catch (Exception e) {
				setStatus(Messages.get("err_edc_connection"), true, false);
			}
			finally {
				// Because this is a finally block, the connection is closed and the buttons are
				// unlocked after success, failure or an exception alike. Back and Next keep the
				// state that setStatus last gave them.
				myPertamina.disconnect();
				setButtonEnable(true);
			}
		}
	}
	
	public EdcPanel(Composite parent, Transaction trans) {
		super(parent, trans);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2; 
		setLayout(layout);

		createLabelCenter1("PLEASE SWIPE/INSERT BANK CARD", SWT.BORDER, 2);

		createLabel1(Messages.get("transaction_no"));
		createText1(transaction.transNo, SWT.READ_ONLY);
		createLabel1(Messages.get("sale_amount"));
		// The pattern groups thousands and drops decimals, so an amount of 150000 shows as
		// "150,000" in a locale that uses commas for grouping.
		createText1(new DecimalFormat("#,##0").format(transaction.amount), SWT.RIGHT | SWT.READ_ONLY);
		createLabel1(Messages.get("edc"));
		txtBank	= createText1("", SWT.READ_ONLY);
		createLabel1(Messages.get("bank_name"));
		Composite pnlBank = createComposite1(1, 1);
		// When the port setting is empty, btnBCA stays null, which is why setButtonEnable checks
		// each button for null.
		if (!Configuration.get("EDC", EdcBca.BCA_PORT).isEmpty()) {
			btnBCA = createButton(pnlBank, "BCA", new SelectionListener() {
				
				public void widgetSelected(SelectionEvent event) {
					setButtonEnable(false);
					setStatus("", false, false);

					EdcResponse edcRes = new EdcResponse();
					EdcBca edcBca = EdcBca.getInstance();
					try {
						EdcRequest edcReq = new EdcRequest();
						edcReq.transNo = transaction.transNo; 
						// Bank terminals get an empty transType; only the MyPertamina listener
						// fills it.
						edcReq.transType = "";
						edcReq.productName =  transaction.productName;
						edcReq.amount = transaction.amount;
						edcReq.volume = transaction.volume;
						edcReq.timestamp = transaction.transDate;

						if (edcBca.putRequest(edcReq)) {
							while(!edcBca.getResponse(edcRes)) {
								if (!Window.getDisplay().readAndDispatch()) {
									try { Thread.sleep(100); } catch (InterruptedException e) { }
								}
							}
							// An empty err means success. For bank terminals the card number, not
							// a reference code, goes into the reference field.
							if (!edcRes.err.isEmpty()) {
								setStatus(edcRes.err, true, false);
							} else {
								txtRefNo.setText(edcRes.cardNo);
								txtVerifyNo.setText(edcRes.verifyNo);
								txtBank.setText(edcBca.getPaymentMethod());
								setStatus(Messages.get("payment_completed"), false, true);
							} 
						} 
						else {
							setStatus(Messages.get("err_edc_connection"), true, false);
						}
					} catch (Exception e) {
						setStatus(Messages.get("err_edc_connection"), true, false);
					} finally {
						edcBca.disconnect();
						setButtonEnable(true);
					}
				}
				
				public void widgetDefaultSelected(SelectionEvent event) { }
				
			});
		}
		// Mirrors the BCA block with EdcMandiri; its button shares pnlBank with the BCA button.
		if (!Configuration.get("EDC", EdcMandiri.MANDIRI_PORT).isEmpty()) {
			btnMandiri =createButton(pnlBank, "MANDIRI", new SelectionListener() {
				
				public void widgetSelected(SelectionEvent event) {
					setButtonEnable(false);
					setStatus("", false, false);

					EdcResponse edcRes = new EdcResponse();
					EdcMandiri edcMandiri = EdcMandiri.getInstance(); 
					try {
						EdcRequest edcReq = new EdcRequest();
						edcReq.transNo = transaction.transNo; 
						edcReq.transType = "";
						edcReq.productName =  transaction.productName;
						edcReq.amount = transaction.amount;
						edcReq.volume = transaction.volume;
						edcReq.timestamp = transaction.transDate;

						if (edcMandiri.putRequest(edcReq)) {
							while(!edcMandiri.getResponse(edcRes)) {
								if (!Window.getDisplay().readAndDispatch()) {
									try { Thread.sleep(100); } catch (InterruptedException e) { }
								}
							}
							if (!edcRes.err.isEmpty()) {
								setStatus(edcRes.err, true, false);
							} else {
								txtRefNo.setText(edcRes.cardNo);
								txtVerifyNo.setText(edcRes.verifyNo);
								txtBank.setText(edcMandiri.getPaymentMethod());
								setStatus(Messages.get("payment_completed"), false, true);
							} 
						} 
						else {
							setStatus(Messages.get("err_edc_connection"), true, false);
						}
					} catch (Exception e) {
						setStatus(Messages.get("err_edc_connection"), true, false);
					} finally {
						edcMandiri.disconnect();
						setButtonEnable(true);
					}
				}
				
				public void widgetDefaultSelected(SelectionEvent event) { }
				
			});
		}
		// The label and both buttons appear only when this port setting is non-empty, so the row
		// is absent otherwise.
		if (!Configuration.get(MyPertamina.MYPTM, MyPertamina.MYPTM_PORT).isEmpty()) {
			createLabel1("My Pertamina");
			Composite pnlMyPertamina = createComposite1(1, 1);
			btnEMoney = createButton(pnlMyPertamina, "E-MONEY", "images/mypertamina.png", new MyPertaminaSelectionListener(MyPertamina.MYPTM_TRANS_EMONEY));
			btnEVoucher = createButton(pnlMyPertamina, "E-VOUCHER", "images/mypertamina.png", new MyPertaminaSelectionListener(MyPertamina.MYPTM_TRANS_VOUCHER));
		}
		// txtRefNo and txtVerifyNo are created after the listeners that use them, which works
		// because those listeners run only on a press, after the constructor has finished.
		createLabel1(Messages.get("reference_no"));
		txtRefNo = createText1("", SWT.READ_ONLY);
		createLabel1(Messages.get("verification_no"));
		txtVerifyNo = createText1("", SWT.READ_ONLY);
		createLabel1(Messages.get("status"));
		txtStatus	= createText2("", SWT.READ_ONLY);

		// An empty composite takes the leftover space so the navigation buttons sit at the bottom.
		createComposite1(2, 1, GridData.FILL_BOTH);
		Composite pnlButtons = createComposite1(2, 1);
		btnBack	 = createButton(pnlButtons, "Back", "images/back.png", new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// An empty transNo is treated as a transaction without a pump transaction, which
				// returns to PaymentPanel. Otherwise the screen goes back to PumpTransactionPanel.
				if (transaction.transNo.isEmpty()) {
					changePanel(new PaymentPanel(getShell(), transaction));
				}
				else {
					changePanel(new PumpTransactionPanel(getShell(), transaction));
				}
			}

			
			public void widgetDefaultSelected(SelectionEvent event) { }
		});
		btnBack.setEnabled(true);
		
		btnNext  = createButton(pnlButtons, "Next", "images/next.png", new SelectionListener() {

			public void widgetSelected(SelectionEvent event) {
				addEdcPayment(txtBank.getText());
				if (transaction.transNo.isEmpty()) {
					changePanel(new PresetPanel(getShell(), transaction));
				} else {
					changePanel(new PumpTransactionPanel(getShell(), transaction));
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) { }
		});
		// Next stays off until a payment succeeds, so a payment detail is only added after a
		// terminal reports success.
		btnNext.setEnabled(false);
	}
	
	protected void setButtonEnable(boolean enable) {
		if (btnBCA != null) btnBCA.setEnabled(enable);
		if (btnMandiri != null) btnMandiri.setEnabled(enable);
		if (btnEMoney != null) btnEMoney.setEnabled(enable);
		if (btnEVoucher != null) btnEVoucher.setEnabled(enable);
	}
	
	/**
	 * For example, setStatus("", false, false) at the start of an attempt blanks the status and
	 * blocks both navigation buttons until the outcome is known.
	 */
	protected void setStatus(String text, boolean canBack, boolean canNext) {
		txtStatus.setText(text);
		btnBack.setEnabled(canBack);
		btnNext.setEnabled(canNext);
	}
	
	/**
	 * Passes the method text shown in txtBank to addDetail, sets the detail's amount from
	 * getCashAmount, copies the reference and verification fields, and marks the transaction
	 * changed.
	 */
	protected void addEdcPayment(String method) {
		PaymentDetail detail = transaction.addDetail(txtBank.getText()); 
		detail.setPaymentAmount(transaction.getCashAmount());
		detail.refNo = txtRefNo.getText();
		detail.verifyNo = txtVerifyNo.getText();
		transaction.dataChanged = true;
	}
}

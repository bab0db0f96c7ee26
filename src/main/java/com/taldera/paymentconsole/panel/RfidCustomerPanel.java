/*
 * Shows the RFID card of the current transaction and collects its password through an on-screen
 * keypad before pump selection. onLoad asks the POS for card details, and rfidCardLoaded fills the
 * fields and enables Next only for a positive limit. Next locks the keypad and sends the password
 * for checking. After that, rfidPasswordMatch moves to RfidSelectPumpPanel, or errorOccured
 * reports the failure. The callbacks switch to the UI thread with syncExec.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.RfidCard;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.i18n.Messages;
import com.taldera.paymentconsole.intf.PPSCIntf;
import com.taldera.paymentconsole.intf.PosIntf;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class RfidCustomerPanel extends TransactionPanel {
	protected Button btnCancel;
	protected Button btnNext;
	
	protected Text txtCardNo;
	protected Text txtCustomerName;
	protected Text txtDriverName;
	protected Text txtVehicleNo;
	protected Text txtLimit;
	protected Text txtStatus;
	
	protected Text txtPassword;
	protected Composite keypad;
	
	public RfidCustomerPanel(Composite parent, Transaction trans) {
		super(parent, trans);
		GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        setLayout(gridLayout);
		
        createLabelCenter1(Messages.get("rfid_card_info"), SWT.BORDER, 2);
        
        Composite pnlCard = createComposite1(1, 1, GridData.FILL_BOTH);
		GridLayout cardLayout = new GridLayout();
        cardLayout.numColumns = 1;
        pnlCard.setLayout(cardLayout);
        
		createLabel1(pnlCard, Messages.get("card_no"));
        // transaction.rfidCard must be non-null when this panel is built, because its card number
        // is read here.
        txtCardNo = createText1(pnlCard, transaction.rfidCard.cardNo, SWT.READ_ONLY);
        
		createLabel1(pnlCard, Messages.get("customer"));
        txtCustomerName = createText1(pnlCard, "", SWT.READ_ONLY);
        
		createLabel1(pnlCard, Messages.get("card_holder"));
        txtDriverName = createText1(pnlCard, "", SWT.READ_ONLY);
        
		createLabel1(pnlCard, Messages.get("vehicle_no"));
        txtVehicleNo = createText1(pnlCard, "", SWT.READ_ONLY);
        
		createLabel1(pnlCard, Messages.get("limit"));
        txtLimit = createText1(pnlCard, "", SWT.RIGHT | SWT.READ_ONLY);
        
		createLabel1(pnlCard, Messages.get("status"));
        txtStatus = createText2(pnlCard, "", SWT.READ_ONLY);

        Composite pnlPassword = createComposite1(1, 1, GridData.FILL_BOTH);
		GridLayout passwordLayout = new GridLayout();
        passwordLayout.numColumns = 1;
        pnlPassword.setLayout(passwordLayout);
        
		createLabel1(pnlPassword, Messages.get("password"));
        // Read-only, so the operator cannot type into it and it changes only through the keypad
        // handlers.
        txtPassword = createText1(pnlPassword, "", SWT.PASSWORD | SWT.READ_ONLY);
        keypad = addComposite1(new NumKeypad(this, pnlPassword, false, false) {        			
	        		@Override
	        		protected void keyPressed(String s) {
	        			processKeyPressed(txtPassword, s);
    				}
    			
    			@Override
    			protected void enterPressed() {
    			}
    			
    			@Override
    			protected void delPressed() {
    				processDelPressed(txtPassword);
    			}

    			@Override
    			protected void clearPressed() {}        			
    		}, 1, 1, GridData.FILL_BOTH);
        
        Composite composite = createComposite1(2, 1);
		btnCancel = createButton(composite, Messages.get("cancel"), "images/cancel.png", new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				changePanel(new SelectPumpPanel(getShell()));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});        
		
		btnNext = createButton(composite, Messages.get("next"), "images/next.png", new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Disabling both first blocks a second request or further digits while the check
				// is pending. errorOccured enables them again.
				btnNext.setEnabled(false);
				keypad.setEnabled(false);
				PosIntf.getInstance().verifyCardPassword(transaction.rfidCard, txtPassword.getText());        					
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
		// Next stays off until card details with a positive limit arrive.
		btnNext.setEnabled(false);
	}
	
	@Override
	public void onLoad() {
		// Requests details for the card number already on the transaction. rfidCardLoaded is where
		// those details are applied.
		PosIntf.getInstance().requestCardInfo(transaction.rfidCard.cardNo);
	}
	
	/**
	 * A null card leaves the fields as they were and keeps Next disabled. A limit of 0 also keeps
	 * it disabled, while a limit of 250000, for example, enables it.
	 */
	@Override
	public void rfidCardLoaded(final RfidCard rfidCard) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (rfidCard != null) {
					transaction.rfidCard = rfidCard;
					
					txtCustomerName.setText(rfidCard.poolName);
					txtDriverName.setText(rfidCard.driverName);
					txtVehicleNo.setText(rfidCard.vehicleNo);
					txtLimit.setText(new DecimalFormat("#,##0").format(rfidCard.limit));
				}
				
				btnNext.setEnabled(rfidCard == null ? false : rfidCard.limit > 0);
			}
		});        
	}
	
	@Override
	public void rfidPasswordMatch() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				changePanel(new RfidSelectPumpPanel(getShell(), transaction));
			}
		});
	}
	
	@Override
	public void errorOccured(String errCode, final String errMessage) {
		// Any error shows its message. After a wrong password the keypad and Next open again
		// for another try; any other error disables Next.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				txtStatus.setText(errMessage);
				keypad.setEnabled(true);
				btnNext.setEnabled(PPSCIntf.ERR_909_INVALID_PASSWORD.equals(errCode));
			}
		});
	}
}

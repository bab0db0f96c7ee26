/*
 * Asks for an odometer reading after an RFID card and hose have been chosen. Digits typed on the
 * keypad build the reading. The process button stores it in the shared transaction and sends an
 * RFID authorization request to the pump controller. processCmd then receives the controller's
 * answer, enables Next when authorized, or shows a failure message.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.util.ErrorLog;
import com.taldera.paymentconsole.intf.PPSCIntf;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class RfidOdometerPanel extends TransactionPanel {
	protected Button btnCancel;
	protected Button btnProcess;
	protected Button btnNext;
	protected Text txtOdometer;
	protected Text txtStatus;
	protected Composite keypad;

	public RfidOdometerPanel(Composite parent, Transaction trans) {
		super(parent, trans);
		GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        setLayout(gridLayout);
        
        createLabelCenter1("PLEASE INPUT ODOMETER", SWT.BORDER, 2);
        
        Composite pnlCard = createComposite1(1, 1, GridData.FILL_BOTH);
        GridLayout cardLayout = new GridLayout();
        cardLayout.numColumns = 1;
        pnlCard.setLayout(cardLayout);
        
        createLabel1(pnlCard, "Odometer");
        txtOdometer = createText1(pnlCard, "", SWT.READ_ONLY);
        
        createLabel1(pnlCard, "Status");
        txtStatus = createText2(pnlCard, "", SWT.READ_ONLY);
		
		// The keypad only edits the odometer field: digits append and delete removes, while enter
		// and clear do nothing.
		keypad = addComposite1(new NumKeypad(this, this, false, false) {
			@Override
			protected void enterPressed() {
			}

			@Override
			protected void keyPressed(String number) {
				processKeyPressed(txtOdometer, number);
			}
			
			@Override
			protected void delPressed() {
				processDelPressed(txtOdometer);
			}

			@Override
			protected void clearPressed() {
			}}, 1, 1, GridData.FILL_BOTH);

		Composite pnlButtons = createComposite1(2, 1);

		btnCancel = createButton(pnlButtons, "Cancel", "images/cancel.png", new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {}

			@Override
			public void widgetSelected(SelectionEvent event) {
				changePanel(new SelectPumpPanel(getShell()));
			}});

		// This button also reads "Next" but sends the authorization request; btnNext is the one
		// that leaves the panel.
		btnProcess = createButton(pnlButtons, "Next", "images/nozzle.png", new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {}

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Disabling it at once keeps a repeated tap from sending a second authorization
				// for the same transaction.
				btnProcess.setEnabled(false);
				// The text is stored as typed, so an empty reading is sent as an empty field.
				transaction.odometer = txtOdometer.getText();
				try {
					// Fields are wrapped in '#': for pump 3 and hose 1 the message reads
					// "#3#1#<cmd>#1#<card>#<password>#<odometer>#".
					PPSCIntf.getInstance().send("#" + transaction.pumpNo + "#" + 
										    transaction.hoseNo + "#" + 
										    PPSCIntf.CMD_606_REQ_RFID_AUTHORIZATION_OLD + "#1#" + 
										    transaction.rfidCard.cardNo + "#" +
										    transaction.rfidCard.passwd + "#" +
										    transaction.odometer + "#");
				} catch (IOException e1) {
					// A send failure is only logged; the status field is not updated.
					ErrorLog.write(e1);
				}
				// The keypad is locked after the attempt whether or not the send succeeded, so the
				// reading cannot change while awaiting the answer.
				keypad.setEnabled(false);
			}});
		
		btnNext = createButton(pnlButtons, "Next", "images/next.png", new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {}

			@Override
			public void widgetSelected(SelectionEvent event) {
				changePanel(new SelectPumpPanel(getShell()));
			}});

		// Next stays off until processCmd sees CMD_607_RFID_AUTHORIZED.
		btnNext.setEnabled(false);
	}

	/**
	 * data[3] holds the reply code; messages with fewer than four fields are ignored, and unlisted
	 * codes leave the status text unchanged.
	 */
	@Override
	public void processCmd(String[] data) {
		if (data.length > 3) {
			if (data[3].equals(PPSCIntf.CMD_607_RFID_AUTHORIZED)) {
				txtStatus.setText("Validation OK, please continue!");
				btnNext.setEnabled(true);
			} else if (data[3].equals(PPSCIntf.ERR_903_INVALID_NOZZLE))
				txtStatus.setText("Failed, invalid nozzle!");
			else if	(data[3].equals(PPSCIntf.ERR_904_NOZZLE_IN_USE))
				txtStatus.setText("Failed, nozzle in use!");
			else if	(data[3].equals(PPSCIntf.ERR_911_DATA_ERROR))
				txtStatus.setText("Failed, database error!");
			else if	(data[3].equals(PPSCIntf.ERR_908_NO_ATTENDANT))
				txtStatus.setText("Failed, no attendant!");
			else if	(data[3].equals(PPSCIntf.ERR_909_INVALID_PASSWORD))
				txtStatus.setText("Failed, invalid card password!");
			else if	(data[3].equals(PPSCIntf.ERR_910_PUMP_NOT_RESPONDING))
				txtStatus.setText("Failed, not responding!");
			else if	(data[3].equals(PPSCIntf.ERR_912_CARD_IN_USE))
				txtStatus.setText("Failed, card in use!");
		}
	}
}

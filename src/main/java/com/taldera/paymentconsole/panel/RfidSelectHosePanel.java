/*
 * Lists the products of each pump for the current console as buttons, one column per pump, for an
 * RFID card transaction. Pressing a product stores that pump and hose in the shared transaction
 * and asks the pump controller to select the hose. processCmd moves on to the odometer panel when
 * the controller confirms, or shows the failure reason in the status field.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Hose;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.util.ErrorLog;
import com.taldera.paymentconsole.intf.PPSCIntf;
import com.taldera.paymentconsole.intf.PosIntf;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class RfidSelectHosePanel extends TransactionPanel {
	protected Text txtStatus;
	protected Button btnCancel;

	public RfidSelectHosePanel(Composite parent, Transaction trans) {
		super(parent, trans);
		// A null result gives a one-column layout with no product buttons and no status field,
		// leaving only Cancel.
		String[] pumpNos = PosIntf.getInstance().getPumpNosByIP();
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = pumpNos == null ? 1 : pumpNos.length;
		gridLayout.makeColumnsEqualWidth = true;
		setLayout(gridLayout);
        
		createLabelCenter1("PLEASE SELECT PRODUCT", SWT.BORDER, gridLayout.numColumns);
		
		if (pumpNos != null) {
			for (int j = 0; j < pumpNos.length; j++) {
				ArrayList<Button> buttons = new ArrayList<Button>();
				
				// Each pump number string is parsed as an int, so a non-numeric entry throws
				// NumberFormatException here.
				Hose[] hoses = PosIntf.getInstance().getPumpHoses(Integer.parseInt(pumpNos[j]));
				Composite hosePanel = createComposite1(1, 1, GridData.FILL_BOTH);
				GridLayout hoseLayout = new GridLayout();
				hoseLayout.numColumns = 1;
				hosePanel.setLayout(hoseLayout);
				
				createLabelCenter1(hosePanel, pumpNos[j], SWT.BORDER, gridLayout.numColumns);
				
				for (int i = 0; i < hoses.length; i++) {
					final Hose hose = hoses[i];
					Button btn = createButton(hosePanel, hose.productName, GridData.FILL_BOTH,
	                                          1, 1, null);
					buttons.add(btn);
					// Each button gets its own font, and disposeWith frees it along with the
					// button.
					btn.setFont(new Font(getDisplay(), "Arial", 20, SWT.NORMAL));
					disposeWith(btn, btn.getFont());
					btn.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetDefaultSelected(SelectionEvent event) {}
						@Override
						public void widgetSelected(SelectionEvent event) {		
							try {
								// Pump and hose are written into the transaction before sending,
								// so the odometer panel later reuses them.
								transaction.pumpNo = hose.pumpNo;
								transaction.hoseNo = hose.hoseNo;
								// The message has the form "#pump#hose#<cmd>#1#card#password#",
								// for example "#2#3#<cmd>#1#<card>#<password>#".
								PPSCIntf.getInstance().send("#" + transaction.pumpNo + "#" + 
													        transaction.hoseNo + "#" + 
													        PPSCIntf.CMD_604_RFID_SELECT_HOSE + "#1#" + 
													        transaction.rfidCard.cardNo + "#" +
													        transaction.rfidCard.passwd + "#");
							} catch (IOException e) {
								ErrorLog.write(e);
							}
						}});
				}
			}
			
			// The status field spans all pump columns under the product buttons.
			txtStatus = createText2(this, "", SWT.READ_ONLY, gridLayout.numColumns, 1, true, true, false, false);
		}
		
		Composite pnlButtons = createComposite1(gridLayout.numColumns, 1);

		btnCancel = createButton(pnlButtons, "Cancel", "images/cancel.png", new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {}

			@Override
			public void widgetSelected(SelectionEvent event) {
				changePanel(new SelectPumpPanel(getShell()));
			}});
	}

	/**
	 * data[3] is the reply code; code 605 moves on with the same transaction object, and other
	 * codes only update the status text.
	 */
	@Override
	public void processCmd(String[] data) {
		if (data.length > 3) {
			if (data[3].equals(PPSCIntf.CMD_605_RFID_SELECT_HOSE_OK)) {
				changePanel(new RfidOdometerPanel(getShell(), transaction));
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

/*
 * Shows one button per pump number from PosIntf's hose list, plus the current RFID card number.
 * Choosing a pump stores it in the transaction and moves on to PresetPanel. Cancel, or a later
 * hoseListChanged, returns to SelectPumpPanel. onLoad requests the pump and hose lists only when
 * their counts are zero.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.i18n.Messages;
import com.taldera.paymentconsole.intf.PosIntf;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class RfidSelectPumpPanel extends TransactionPanel {		
	public RfidSelectPumpPanel(Composite parent, Transaction trans) {
		super(parent, trans);
		Integer[] pumpNos = PosIntf.getInstance().getHosePumpNos();
		// With no pumps known, a single placeholder pump 0 is shown so the grid always has a
		// button.
		if (pumpNos.length == 0) {
			pumpNos = new Integer[1];
			pumpNos[0] = 0;
		}
		GridLayout gridLayout = new GridLayout();
		// Columns scale with pump count: up to 4 pumps give 2 columns, 5 to 9 give 3, and more
		// give 4. For example, 6 pumps lay out as 3 columns by 2 rows.
		if (pumpNos.length <= 4) {
			gridLayout.numColumns = 2;
		} else if (pumpNos.length <= 9) {
			gridLayout.numColumns = 3;
		} else {
			gridLayout.numColumns = 4;
		}
		gridLayout.makeColumnsEqualWidth = true;
		setLayout(gridLayout);

		createLabelCenter1(Messages.get("select_pump"), SWT.BORDER, gridLayout.numColumns);
		// transaction.rfidCard must be set before this panel is built, or this line throws a
		// NullPointerException.
		createLabelCenter1(Messages.get("rfid_card_no") + ": " + transaction.rfidCard.cardNo, SWT.BORDER, gridLayout.numColumns);		
		for (int i = 0; i < pumpNos.length; i++) {
			Button btn = createButton(this, String.valueOf(pumpNos[i]), GridData.FILL_BOTH, 1, 1, null);
			btn.setFont(new Font(Display.getDefault(), "Arial", 24, SWT.NORMAL));
			disposeWith(btn, btn.getFont());
			btn.addSelectionListener(new SelectionListener() {				
				@Override 
				public void widgetSelected(SelectionEvent event) {
					// The pump number is parsed back from the button label, which was set from
					// pumpNos.
					transaction.pumpNo = Integer.valueOf(btn.getText());
					changePanel(new PresetPanel(getShell(), transaction));					
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
				}
			});
		}
		
		Composite composite = createComposite1(gridLayout.numColumns, 1);
		createButton(composite, Messages.get("cancel"), "images/cancel.png",
			new SelectionListener() {				
				@Override
				public void widgetSelected(SelectionEvent event) {
					changePanel(new SelectPumpPanel(getShell()));
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
				}
			});
	}

	@Override
	public void onLoad() {
		if (PosIntf.getInstance().getPumpCount() == 0) {
			PosIntf.getInstance().requestPumpList();
		}
		if (PosIntf.getInstance().getHoseCount() == 0) {
			PosIntf.getInstance().requestHoseList();
		}
	}

	@Override
	public void hoseListChanged() {
		// syncExec runs the panel switch on the SWT UI thread and blocks the caller until it
		// finishes.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				changePanel(new SelectPumpPanel(getShell()));
			}			
		});
	}
}

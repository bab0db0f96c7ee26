/*
 * Shows a two-column grid of four terminal choice buttons plus Back; each choice opens an
 * EdcTransactionPanel for its terminal type. All four buttons are always shown, and the port
 * setting is checked only when a button is pressed. If that setting is empty, the press does
 * nothing. Back returns to PresetPanel for an empty transNo, otherwise to PumpTransactionPanel.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.edc.EdcBca;
import com.taldera.paymentconsole.edc.EdcMandiri;
import com.taldera.paymentconsole.i18n.Messages;
import com.taldera.paymentconsole.mypertamina.MyPertamina;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class EdcSelectPanel extends TransactionPanel {
	
	protected Button btnBCA;
	protected Button btnMandiri;
	protected Button btnEMoney;
	protected Button btnEVoucher;
	protected Button btnBack;
	
	public EdcSelectPanel(Composite parent, Transaction trans) {
		super(parent, trans);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2; 
		setLayout(layout);

		createLabelCenter1(Messages.get("select_edc"), SWT.BORDER, 2);

		// The button has no text and relies on its image. It is placed directly in this panel's
		// grid, and FILL_HORIZONTAL lets each pair of buttons share a row's width.
		btnBCA = createButton(this, "", "images/bca2.png", new SelectionListener() {

			public void widgetSelected(SelectionEvent event) {
				// Configuration is read on each press, so a port set after the panel was built is
				// picked up without rebuilding it.
				if (!Configuration.get("EDC", EdcBca.BCA_PORT).isEmpty()) {
					changePanel(new EdcTransactionPanel(getShell(), transaction, EdcBca.BCA));
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) { }
		});
		btnBCA.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		btnMandiri = createButton(this, "", "images/mandiri2.png", new SelectionListener() {

			public void widgetSelected(SelectionEvent event) {
				if (!Configuration.get("EDC", EdcMandiri.MANDIRI_PORT).isEmpty()) {
					changePanel(new EdcTransactionPanel(getShell(), transaction, EdcMandiri.MANDIRI));
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) { }
		});
		btnMandiri.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Both MyPertamina buttons check the same setting and differ only in the type constant
		// handed to EdcTransactionPanel.
		btnEMoney = createButton(this, "E-MONEY", "images/mypertamina2.png", new SelectionListener() {

			public void widgetSelected(SelectionEvent event) {
				if (!Configuration.get(MyPertamina.MYPTM, MyPertamina.MYPTM_PORT).isEmpty()) {
					changePanel(new EdcTransactionPanel(getShell(), transaction, MyPertamina.MYPTM_EMONEY));
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) { }
		});
		btnEMoney.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		btnEVoucher = createButton(this, "E-VOUCHER", "images/mypertamina2.png", new SelectionListener() {

			public void widgetSelected(SelectionEvent event) {
				if (!Configuration.get(MyPertamina.MYPTM, MyPertamina.MYPTM_PORT).isEmpty()) {
					changePanel(new EdcTransactionPanel(getShell(), transaction, MyPertamina.MYPTM_VOUCHER));
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) { }
		});
		btnEVoucher.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The filler composite takes the remaining height, keeping Back at the bottom as in
		// EdcPanel.
		createComposite1(2, 1, GridData.FILL_BOTH);
		Composite pnlButtons = createComposite1(2, 1);
		btnBack	 = createButton(pnlButtons, "Back", "images/back.png", new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// With an empty transNo this goes to PresetPanel, whereas EdcPanel's Back goes to
				// PaymentPanel in the same case.
				if (transaction.transNo.isEmpty()) {
					changePanel(new PresetPanel(getShell(), transaction));
				}
				else {
					changePanel(new PumpTransactionPanel(getShell(), transaction));
				}
			}

			
			public void widgetDefaultSelected(SelectionEvent event) { }
		});
		btnBack.setEnabled(true);
	}
}

/*
 * Collects a user ID and password, typed or entered on an on-screen numeric keypad, and checks
 * them through PosIntf; on success it opens the panel chosen by mode. Focus listeners keep
 * txtActive on the last focused field, so keypad digits and deletes go there. Enter in the user ID
 * field, from either keyboard or keypad, moves to the password field, and Enter in the password
 * field runs checkLogin. A failed login clears both fields and shows an error.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.intf.PosIntf;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class LoginPanel extends TransactionPanel {
	protected Button btnBack;
	
	protected Text txtUserId;
	protected Text txtPassword;
	/**
	 * The field that keypad input is routed to; null until one of the two entry fields gains
	 * focus, then reassigned by their focus listeners.
	 */
	protected Text txtActive;
	protected Text txtStatus;
	
	protected int mode = 0; //0=config,1=pump transaction,2=rfid customer

	public LoginPanel(Composite parent, Transaction trans, int mode) {
		super(parent, trans);
		this.mode = mode;
		
		GridLayout gridLayout = new GridLayout ();
		gridLayout.numColumns = 2;
		setLayout (gridLayout);
		
		createLabelCenter1("PLEASE INPUT USER ID && PASSWORD", SWT.BORDER, 2);
		Composite pnlLogin = createComposite1(1, 1, GridData.FILL_BOTH);
		GridLayout loginLayout = new GridLayout();
		loginLayout.numColumns = 1;
		pnlLogin.setLayout(loginLayout);
		
		createLabel1(pnlLogin, "User ID");
		txtUserId = createText1(pnlLogin, "", SWT.NONE);
		txtUserId.addKeyListener(new KeyListener(){
			@Override
			public void keyReleased(KeyEvent ev) {
			}
			@Override
			public void keyPressed(KeyEvent ev) {
				if (ev.keyCode == SWT.CR) {
					txtPassword.setFocus();
				}
			}
		});
		txtUserId.addFocusListener(new FocusListener(){
			@Override
			public void focusLost(FocusEvent event) {
			}
			@Override
			public void focusGained(FocusEvent event) {
				txtActive = txtUserId;
			}
		});

		createLabel1(pnlLogin, "Password");
		txtPassword = createText1(pnlLogin, "", SWT.PASSWORD);
		txtPassword.addKeyListener(new KeyListener(){
			@Override
			public void keyReleased(KeyEvent ev) {
			}
			@Override
			public void keyPressed(KeyEvent ev) {
				if (ev.keyCode == SWT.CR) {
					checkLogin();
				}
			}
		});
		txtPassword.addFocusListener(new FocusListener(){
			@Override
			public void focusLost(FocusEvent event) {
			}
			@Override
			public void focusGained(FocusEvent event) {
				txtActive = txtPassword;
			}
		});
		
		createLabel1(pnlLogin, "Status");
		txtStatus = createText2(pnlLogin, "", SWT.READ_ONLY);
		
		NumKeypad keypad = new NumKeypad(this, this, true, false) {
			@Override
			protected void keyPressed(String s) {
				processKeyPressed(txtActive, s);
			}
			@Override
			protected void enterPressed() {
				// Like the hardware Enter: from the user ID field it moves on to the password, and
				// from anywhere else, including before any field is active, it attempts login.
				if (txtActive == txtUserId) {
					txtPassword.setFocus();
				} else {
					checkLogin();
				}
			}
			@Override
			protected void delPressed() {
				processDelPressed(txtActive);
			}
			@Override
			protected void clearPressed() {
			}
		};
		addComposite1(keypad, 1, 1, GridData.FILL_BOTH);

		txtUserId.setFocus();
		
		Composite buttonPanel = createComposite1(2, 1);
		btnBack = createButton(buttonPanel, "Back", "images/back.png", new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {}
			public void widgetSelected(SelectionEvent event) {
				// Back goes to pump selection whatever the mode, and the typed credentials are not
				// checked.
				changePanel(new SelectPumpPanel(getShell()));
			}
		});
	}

	/**
	 * Passes the entered credentials and the current transaction to PosIntf.authUser; on success
	 * mode picks the next panel, and a mode other than 0, 1 or 2 leaves this panel showing.
	 */
	protected void checkLogin() {
		if (PosIntf.getInstance().authUser(txtUserId.getText(), txtPassword.getText(), transaction)) {
			if (mode == 0) {
				changePanel(new ConfigPanel(getShell()));
			} else if (mode == 1) {
				changePanel(new PumpTransactionPanel(getShell(), transaction));
			} else if (mode == 2) {
				changePanel(new RfidCustomerPanel(getShell(), transaction));				
			}
		} else {
			// Both fields are wiped and focus returns to the user ID, so the operator starts again
			// from the first field.
			txtUserId.setText("");
			txtPassword.setText("");
			txtUserId.setFocus();
			txtStatus.setText("Cannot login\nInvalid user id / password!");
		}
	}
}

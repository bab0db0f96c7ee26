/*
 * Looks up or captures a loyalty member for the current transaction and attaches it before
 * returning to payment. A card number confirmed with Enter, on the physical keyboard or the
 * on-screen Keyboard, goes to processCard, which asks PosIntf for the member and either fills name
 * and group or clears them for manual entry. Next uses the looked-up member or builds a new Member
 * from the typed card, name and selected group, stores it on the transaction, marks it changed and
 * opens PaymentPanel. Next starts disabled and is enabled by a successful lookup or by Enter with
 * a non-empty name.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Member;
import com.taldera.paymentconsole.data.MemberGroup;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.util.ErrorLog;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class LoyaltyPanel extends TransactionPanel {
	protected Button btnBack;
	protected Button btnNext;
	
	/**
	 * Result of the last card lookup; null when the card was not found, and then Next builds a new
	 * member from the fields.
	 */
	protected Member member;
	protected Text txtMemberCardNo;
	protected Text txtMemberName;
	protected Combo cmbMemberGroup;
	protected Text txtStatus;
	protected Text txtActive;

	public LoyaltyPanel(Composite parent, Transaction trans) {
		super(parent, trans);
		
		GridLayout gridLayout = new GridLayout ();
		gridLayout.numColumns = 2;
		setLayout (gridLayout);
		
		createLabelCenter1("PLEASE INPUT LOYALTY NUMBER", SWT.BORDER, 2);

		createLabel1("Card No");
		// Pre-filled from a member already attached to the transaction, so returning to this panel
		// shows it.
		txtMemberCardNo = createText1(transaction.member != null ? transaction.member.cardNo : "", SWT.NONE);
		txtMemberCardNo.addKeyListener(new KeyListener(){
			@Override
			public void keyReleased(KeyEvent ev) {
			}
			@Override
			public void keyPressed(KeyEvent ev) {
				if (ev.keyCode == SWT.CR) {
					processCard(txtMemberCardNo.getText());
					// After a lookup an empty name means the card was unknown, so focus goes to
					// the name field for manual entry; otherwise it goes straight to Next.
					if (txtMemberName.getText().isEmpty()) {
						txtMemberName.setFocus();
					} else {
						btnNext.setFocus();
					}
				}
			}
		});
		txtMemberCardNo.addFocusListener(new FocusListener(){
			@Override
			public void focusLost(FocusEvent event) {
			}
			@Override
			public void focusGained(FocusEvent event) {
				txtActive = txtMemberCardNo;
			}
		});
		txtMemberCardNo.setFocus();

		createLabel1("Member Name");
		txtMemberName = createText1(transaction.member != null ? transaction.member.memberName : "", SWT.NONE);
		txtMemberName.addKeyListener(new KeyListener(){
			@Override
			public void keyReleased(KeyEvent ev) {
			}
			@Override
			public void keyPressed(KeyEvent ev) {
				if (ev.keyCode == SWT.CR) {
					// Enter with a non-empty name is what enables Next for a new member; with an
					// empty name it only moves focus.
					if (!txtMemberName.getText().isEmpty()) {
						btnNext.setEnabled(true);
					}					
					btnNext.setFocus();
				}
			}
		});
		txtMemberName.addFocusListener(new FocusListener(){
			@Override
			public void focusLost(FocusEvent event) {
			}
			@Override
			public void focusGained(FocusEvent event) {
				txtActive = txtMemberName;
			}
		});

		createLabel1("Member Group");
		cmbMemberGroup = createCombo(SWT.READ_ONLY);
		// A failure while loading groups is logged and leaves the combo empty, and the panel is
		// still built.
		try {
			MemberGroup[] memberGroups = PosIntf.getInstance().getMemberGroups();
			for (MemberGroup group : memberGroups) {
				cmbMemberGroup.add(group.memberGroupId);
			}
		} catch (Exception e) {
			ErrorLog.write(e);
		}
		// indexOf returns -1 when the member's group is not listed or no member is attached, so
		// the first group is selected instead.
		int idx = cmbMemberGroup.indexOf(transaction.member != null ? transaction.member.memberGroupId : "");
		cmbMemberGroup.select(idx < 0 ? 0 : idx);
		
		createLabel1("Status");
		txtStatus = createText2("", SWT.READ_ONLY);

		Keyboard keyboard = new Keyboard(this, this) {
			@Override
			protected void keyPressed(String s) {
				processKeyPressed(txtActive, s);
			}
			@Override
			protected void enterPressed() {
				// The same branching as the physical Enter listeners, chosen by which field last
				// had focus.
				if (txtActive == txtMemberCardNo) {
					processCard(txtMemberCardNo.getText());
					if (txtMemberName.getText().isEmpty()) {
						txtMemberName.setFocus();
					} else {
						btnNext.setFocus();
					}
				} else {
					if (!txtMemberName.getText().isEmpty()) {
						btnNext.setEnabled(true);
					}					
					btnNext.setFocus();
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
		addComposite1(keyboard, 2, 1, GridData.FILL_BOTH);
		
		createComposite1(2, 1, GridData.FILL_BOTH);

		Composite buttonPanel = createComposite1(2, 1);
		btnBack = createButton(buttonPanel, "Back", "images/back.png", new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {}
			public void widgetSelected(SelectionEvent event) {
				if (LoyaltyPanel.this.transaction != null) {
					changePanel(new PaymentPanel(getShell(), LoyaltyPanel.this.transaction));
				} else {
					changePanel(new SelectPumpPanel(getShell()));
				}
			}
		});

		if (transaction != null) {
			btnNext = createButton(buttonPanel, "Next", "images/next.png", new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent event) {}
				public void widgetSelected(SelectionEvent event) {
					if (member == null && !txtMemberCardNo.getText().isEmpty() && !txtMemberName.getText().isEmpty()) {
						member = new Member();
						member.cardNo = txtMemberCardNo.getText();
						member.memberName = txtMemberName.getText();
						member.memberGroupId = cmbMemberGroup.getText();
					} 
					// Any member already on the transaction is replaced; this is null if the
					// lookup missed and either field is empty.
					transaction.member = member;
					transaction.dataChanged = true;
					changePanel(new PaymentPanel(getShell(), transaction));
				}
			});
			btnNext.setEnabled(false);
		}
}

	/**
	 * Fills the form from PosIntf.getMemberByCard; a miss and a connection failure both clear the
	 * name, reset the group to the first entry and disable Next, and differ only in the status
	 * text.
	 */
	protected void processCard(String cardNo) {
		try {
			member = PosIntf.getInstance().getMemberByCard(cardNo);
			if (member != null) {
				txtMemberCardNo.setText(member.cardNo);
				txtMemberName.setText(member.memberName);
				cmbMemberGroup.select(cmbMemberGroup.indexOf(member.memberGroupId));
				txtStatus.setText("");
				btnNext.setEnabled(true);
			} else {
				txtMemberName.setText("");
				cmbMemberGroup.select(0);
				txtStatus.setText("Loyalty card not found, enter new data!");
				btnNext.setEnabled(false);
			}
		} catch (Exception e) {
			txtMemberName.setText("");
			cmbMemberGroup.select(0);
			txtStatus.setText("Connection error!");
			btnNext.setEnabled(false);
		}
}
}

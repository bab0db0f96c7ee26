/*
 * Base for panels that carry one Transaction from screen to screen; the constructor stores it for
 * subclasses.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Transaction;

import org.eclipse.swt.widgets.Composite;

public abstract class TransactionPanel extends Panel {
	protected Transaction transaction;

	public TransactionPanel(Composite parent, Transaction trans) {
		super(parent);
		transaction = trans;
	}

	/**
	 * Empty here; subclasses override it to refresh their view of the transaction.
	 */
	protected void updateTransaction() {
	}
}

/*
 * Composite that keeps a reference to the Panel it belongs to.
 */
package com.taldera.paymentconsole.panel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class PumpSelector extends Composite {
	protected Panel panel;

	public PumpSelector(Panel panel, Composite parent) {
		super(parent, SWT.NONE);
		this.panel = panel;
	}
}

/*
 * Abstract base for RFID transaction panels that answers a cancel-authorization command by sending
 * the same command back for the transaction's pump and hose, then returning to pump selection.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.util.ErrorLog;
import com.taldera.paymentconsole.intf.PPSCIntf;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;

public abstract class RfidTransactionPanel extends TransactionPanel {
	public RfidTransactionPanel(Composite parent, Transaction trans) {
		super(parent, trans);
	}

	@Override
	public void processCmd(String[] data) {
		if (data.length > 3)
			if (data[3].equals(PPSCIntf.CMD_700_CANCEL_AUTHORIZATION))
				try {
					try {
						PPSCIntf.getInstance().send("#" + transaction.pumpNo + "#" + 
					                                transaction.hoseNo + "#" + 
								                    PPSCIntf.CMD_700_CANCEL_AUTHORIZATION + "#");
					} catch (IOException e) {
						ErrorLog.write(e);
					}
					// This runs even when the send failed, and the outer catch discards any
					// exception from it.
					changePanel(new SelectPumpPanel(getShell()));
				} catch (Exception e) {	}
	}
}

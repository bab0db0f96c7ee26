/*
 * Opens a named parallel port through gnu.io and stores its output and input streams in the
 * inherited stream fields. Holding a port object is what marks the link as connected, and
 * disconnect releases it.
 */
package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.util.ErrorLog;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.ParallelPort;

public class LptIntf extends CommIntf {
	protected ParallelPort lpt;

	@Override
	public Object connect0(String owner, String port) {
		try {
			CommPortIdentifier portId = CommPortIdentifier
					.getPortIdentifier(port);
			// The open call waits up to 5000 ms for another owner to release the port. Any failure
			// leaves lpt null, so isConnected reports false.
			lpt = (ParallelPort) (CommPort) portId.open(owner, 5000);
			outStream = lpt.getOutputStream();
			inStream = lpt.getInputStream();
			return lpt;
		} catch (Exception e) {
			lpt = null;
			ErrorLog.write(e);
		}
		return null;
	}

	@Override
	public boolean isConnected() {
		if (lpt != null) {
			return true;
		}

		return false;
	}

	@Override
	public boolean disconnect() {
		if (lpt != null) {
			lpt.close();
			lpt = null;
		}
		return true;
	}
}

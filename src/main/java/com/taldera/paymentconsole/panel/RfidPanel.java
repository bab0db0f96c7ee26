/*
 * Polls an RFID serial reader on a background thread, started only if RfidSerial.test() passes,
 * and hands each non-empty card number to the subclass's processCard. The loop ends once
 * changePanel sets the cancel flag.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.intf.RfidSerial;
import com.taldera.paymentconsole.util.ErrorLog;

import org.eclipse.swt.widgets.Composite;

public abstract class RfidPanel extends Panel {
	/**
	 * Volatile so the reader thread sees the flag that changePanel sets on another thread.
	 */
	protected volatile boolean threadCancelled = false;
	
	public RfidPanel(Composite parent) {
		super(parent);				
		if (RfidSerial.test()) {
			Thread rfidThread = new Thread() {
				@Override
				public void run() {
					while (!threadCancelled) {
						try {
							RfidSerial rfid = new RfidSerial();
							rfid.connect();
							try {
								String cardNo = rfid.readln(1000);
								if (!"".equals(cardNo)) {
									// This call runs on the reader thread, not on the SWT UI
									// thread.
									processCard(cardNo);
								}
							} finally {
								rfid.disconnect();
							}
						} catch (Exception e) {
							ErrorLog.write(e);
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
				}
			};
			rfidThread.start();
		}
	}
	
	@Override
	protected void changePanel(Panel panel) {
		threadCancelled = true;
		super.changePanel(panel);
	}
	
	protected abstract void processCard(String cardNo);
}

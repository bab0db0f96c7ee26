/*
 * A serial link whose connect makes up to three attempts, and whose byte and int writes ignore an
 * exception whose message is exactly "No error in nativeDrain" while rethrowing any other.
 */
package com.taldera.paymentconsole.intf;

import java.io.IOException;

public abstract class SerialIntf2 extends SerialIntf {

	/** Connects to the serial port named portName, trying up to three times. */
	@Override
	public boolean connect(String owner, String portName) {
		boolean b = false;

		for (int i=0; i<3; i++) {
			// The timeout is reset before each attempt, so every try uses 2000 ms.
			timeout = 2000;
			b = super.connect(owner, portName);
			if (b) break;
		}

		return b;
	}

	@Override
	public void write(byte[] b) throws IOException {
		try {
			super.write(b);
		} catch (Exception e) {
			// The match is exact, so an exception with a null or different message is rethrown.
			if (!"No error in nativeDrain".equals(e.getMessage()))
				throw e;
		}
	}

	@Override
	public void write(int b) throws IOException {
		try {
			super.write(b);
		} catch (Exception e) {
			if (!"No error in nativeDrain".equals(e.getMessage()))
				throw e;
		}
	}
}

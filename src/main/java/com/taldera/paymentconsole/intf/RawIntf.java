/*
 * Byte-level link contract: connect by owner and port name, read incoming data, write bytes,
 * strings or single ints, and disconnect.
 */
package com.taldera.paymentconsole.intf;

import java.io.IOException;

public interface RawIntf {
	public boolean connect(String owner, String name);
	public boolean isConnected();
	public boolean disconnect();
	public boolean read() throws IOException;

	public void write(byte[] buf) throws IOException;
	public void write(String s) throws IOException;
	public void write(int buf) throws IOException;
}

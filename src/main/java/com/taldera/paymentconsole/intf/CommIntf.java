/*
 * Base for stream-based links: a subclass opens the connection in connect0 and sets the streams.
 * read appends the available bytes to a character queue that readBuffer and readBufferUntil then
 * consume, so a frame split across reads stays queued until it is complete. Writes are flushed at
 * once and do nothing while no output stream is set.
 */
package com.taldera.paymentconsole.intf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;

public abstract class CommIntf implements RawIntf {

	protected InputStream inStream;
	protected OutputStream outStream;
	protected ArrayDeque<Character> buffer = new ArrayDeque<Character>(1000);
	
	protected abstract Object connect0(String owner, String port);
	
	@Override
	public boolean connect(String owner, String port) {
		Object obj = connect0(owner, port);
		if (obj != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean read() throws IOException {
		if (inStream != null && inStream.available() > 0) {
			byte[] data = new byte[1000];
			int c = inStream.read(data, 0, data.length);
			for (int i = 0; i < c; i++) {
				// Masking maps each byte to 0–255, so bytes above 127 do not turn into negative
				// values.
				buffer.addLast((char) (data[i] & 0xFF));
			}
			return true;
		}
		return false;
	}
	
	public String readBuffer(int c) {
		String s = "";
		for (int i = 0; i < c; i++) {
			s += buffer.pollFirst();
		}
		return s;
	}
	
	public String readBufferUntil(Character xc) {
		String s = "";
		// When xc is absent, it returns "" and leaves the queue untouched. Otherwise it removes
		// and returns everything through the first xc, xc included.
		if( buffer.contains(xc)) {
			char a = buffer.pollFirst();
			while (a!=xc) {
				s += a;
				a = buffer.pollFirst();
			}
			s += xc;
		}
		return s;
	}

	@Override
	public void write(byte[] data) throws IOException {
		if (outStream != null) {
			outStream.write(data);
			outStream.flush();
		}
	}

	@Override
	public void write(String data) throws IOException {
		write(data.getBytes());
	}

	@Override
	public void write(int data) throws IOException {
		if (outStream != null) {
			outStream.write(data);
			outStream.flush();
		}
	}

}

/*
 * Writes all output as text to a file whose path is given as the port argument; the owner is
 * ignored. read does nothing and always returns true.
 */
package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.util.ErrorLog;

import java.io.FileWriter;
import java.io.IOException;

public class FileWriteIntf implements RawIntf {
	
	FileWriter fw=null;

	@Override
	public boolean connect(String owner, String port) {
		try {
			fw = new FileWriter(port);
			return true;
		} catch (IOException e) {
			ErrorLog.write(e);
			return false;
		}
	}
	
	@Override
	public boolean isConnected() {
		if (fw != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean disconnect() {
		if (fw != null) {
			try {
				fw.close();
			} catch (IOException e) {
				ErrorLog.write(e);
			}
			fw = null;
		}
		return true;
	}

	@Override
	public boolean read() throws IOException {
		return true;
	}

	@Override
	public void write(byte[] data) throws IOException {
		// A null array is written as the text "null", and other bytes are decoded with the default
		// charset.
		write(data != null ? new String(data) : "null");
	}

	@Override
	public void write(String data) throws IOException {
		fw.write(data);
	}

	@Override
	public void write(int data) throws IOException {
		// Only the low 16 bits are kept, written as one char.
		write(String.valueOf((char) data));
	}

}

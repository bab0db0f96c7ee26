/*
 * TCP link on CommIntf in which connect0 treats owner as the host and portName as a decimal port
 * number, and exposes the socket's streams. isConnected reports whether sock is non-null.
 * disconnect closes the socket, ignores errors on close, and clears the socket and both streams.
 */
package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.util.ErrorLog;

import java.io.IOException;
import java.net.Socket;

public class SocketIntf extends CommIntf {
	Socket sock;

	public boolean isConnected() {
		if (sock != null) return true;
		else return false;
	}

	public boolean disconnect() {
		if (sock != null) {
			try { sock.close(); } catch (IOException e) { }
			sock = null; inStream = null; outStream = null;
		}
		return true;
    }

	@Override
	protected Object connect0(String owner, String portName) {
		try {
			// If owner or portName is null, no socket is opened and the current sock, possibly
			// null, is returned.
			if (owner != null) {
				if (portName != null) {
					// A non-numeric portName throws NumberFormatException, which is caught below,
					// logged, and leaves sock null.
					sock = new Socket(owner, Integer.valueOf(portName));
					inStream = sock.getInputStream();
					outStream = sock.getOutputStream();
				}
			}
			return sock;
		} catch (Exception e) {
			sock = null;
			ErrorLog.write(e);
		}
		return null;
	}
}

/*
 * Serial link on CommIntf using the gnu.io library. connect0 opens the named port at 9600 baud
 * with 8 data bits, 1 stop bit, no parity and no flow control, and exposes its streams as inStream
 * and outStream. isConnected reports whether serialPort is non-null, and disconnect closes and
 * clears it; a second disconnect call does nothing.
 */
package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.util.ErrorLog;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

public class SerialIntf extends CommIntf {
    protected SerialPort serialPort;
    protected int baudRate = 9600;
    /**
     * Milliseconds that open waits for a port held by another owner.
     */
    protected int timeout = 2000;

	public Object connect0(String owner, String portName) {
		try {
			CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(portName);
			serialPort = (SerialPort) portId.open(owner, timeout);
			serialPort.setSerialPortParams(baudRate, 8, 1, 0);
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);

			outStream = serialPort.getOutputStream();
			inStream = serialPort.getInputStream();

			return serialPort;
		} catch (Exception e) {
			// Any failure closes and clears the port, so isConnected reports false and null is
			// returned.
			if (serialPort != null) serialPort.close();
			serialPort = null;
			ErrorLog.write(e);
		}
		return null;
	}

	public boolean isConnected() {
		if (serialPort != null) return true;
		else return false;
	}

	public boolean disconnect() {
		if (serialPort != null) {
			serialPort.close();
			serialPort = null;
		}
		return true;
	}
}

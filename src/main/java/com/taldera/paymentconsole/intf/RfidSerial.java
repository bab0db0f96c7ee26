package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.util.ErrorLog;

import java.io.IOException;
import java.util.Calendar;

public class RfidSerial extends SerialIntf {
	public static String RFID = "RFID";
	public static String RFID_PORT = "RFID_Port";
	
	public static boolean test() {
		try {
			if(Configuration.get(RFID, RFID_PORT).isEmpty()) return false;
			RfidSerial rfidSerial = new RfidSerial();
			if(!rfidSerial.connect()) return false;
			rfidSerial.disconnect();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean connect() {
		return connect(RFID, Configuration.get(RFID, RFID_PORT));
	}

	public String readln(int timeout) {
		String result = "";
		char c;
		try {
			long t0 = Calendar.getInstance().getTimeInMillis();
			while(true) {
				read();
				if(buffer.isEmpty()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {}
				}
				if(buffer.size() > 0) {
					c = buffer.pollFirst();
					// skip STX, stop at CR
					if(c == '\u0002') continue;
					if(c == '\r') return result;
					result += c;
				} else
				if(Calendar.getInstance().getTimeInMillis()-t0 > timeout) {
					return "";
				}
			}
		} catch (Exception e) {
			ErrorLog.write(e);
			return "";
		}
	}

	public String sendCommand(String cmd, int timeout) {
		String data = Character.toString('\u0002')+cmd+Character.toString('\r');
		try {
			write(data);
		} catch (IOException e) {
			ErrorLog.write(e);
			return "";
		}
		return readln(timeout);
	}

	protected boolean ledGreenOn() {
		if("ABE".equals(sendCommand("J1", 1000))) return true;
		return false;
	}

	protected boolean ledGreenOff() {
		if("ABE".equals(sendCommand("J2", 1000))) return true;
		return false;
	}

	protected boolean ledRedOn() {
		if("ABE".equals(sendCommand("J3", 1000))) return true;
		return false;
	}

	protected boolean ledRedOff() {
		if("ABE".equals(sendCommand("J4", 1000))) return true;
		return false;
	}

	public boolean ledGreen() {
		if(ledRedOff() && ledGreenOn()) return true;
		return false;
	}

	public boolean ledRed() {
		if(ledRedOn() && ledGreenOff()) return true;
		return false;
	}

	public boolean ledYellow() {
		if(ledRedOn() && ledGreenOn()) return true;
		return false;
	}

	public boolean ledOff() {
		if(ledRedOff() && ledGreenOff()) return true;
		return false;
	}

	public boolean beep1x() {
		if("ABE".equals(sendCommand("J5", 1000))) return true;
		return false;
	}

	public boolean beep3x() {
		if("ABE".equals(sendCommand("J6", 1000))) return true;
		return false;
	}
}

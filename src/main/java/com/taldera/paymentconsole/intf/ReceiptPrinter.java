package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.util.ErrorLog;

import java.io.IOException;

public class ReceiptPrinter implements PosPrinter {
	public static int PRINTER_FILE     = 0;
	public static int PRINTER_SERIAL   = 1;
	public static int PRINTER_PARALLEL = 2;
	public static int PRINTER_DRIVER   = 3;
	public static String PRINTER_FILE_LABEL     = "File";
	public static String PRINTER_SERIAL_LABEL   = "Serial";
	public static String PRINTER_PARALLEL_LABEL = "Parallel";
	public static String PRINTER_DRIVER_LABEL   = "Driver";

	public static String PRINTER      = "PRINTER";
	public static String PRINTER_MODE = "Printer_Mode";
	public static String PRINTER_PORT = "Printer_Port";

	protected static String NUL = Character.toString('\0');
	protected static String ESC = Character.toString('\u001b');
	protected static String GS  = Character.toString('\u001d');

	protected String buffer = "";
	protected RawIntf rawIntf;

	// ... initialize raw interface
	public ReceiptPrinter(int mode) {
		if (mode == PRINTER_FILE)
			rawIntf = new FileWriteIntf();
		else if (mode == PRINTER_SERIAL)
			rawIntf = new SerialIntf();
		else if (mode == PRINTER_PARALLEL)
			rawIntf = new LptIntf();
		else
			rawIntf = null;
	}

	public boolean reset() {
		try {
			rawIntf.connect(PRINTER, Configuration.get(PRINTER, PRINTER_PORT));
			rawIntf.write(ESC+"@");
		} catch (IOException e) {
			ErrorLog.write(e);
			rawIntf.disconnect();
			return false;
		}

		return true;
	}

	public void print(String s) {
		buffer += s;
	}

	public void println(String s) {
		print(s+"\n");
	}

	public void blankLine(int num) {
		buffer += ESC+"d"+Character.toString((char)num);
	}

	public void setFont(int font) {
		buffer += ESC+"M"+Character.toString((char)font);
	}

	public void setBold(boolean bold) {
		buffer += ESC+"E"+Character.toString(bold ? (char)1 : (char)0);
	}

	public void setUnderline(boolean underline, boolean heavy) {
		buffer += ESC+"-"+Character.toString(underline ? (heavy ? (char)2 : (char)1) : (char)0);
	}

	public void setAlignment(int alignment) {
		buffer += ESC+"a"+Character.toString((char)alignment);
	}

	public void printBarcode(String barcode) {
		buffer += GS+"k"+Character.toString('\u0004')+barcode+NUL;
	}

	public void cutPaper(boolean full) {
		buffer += GS+"V"+(full ? 'B' : 'A')+Character.toString('\u0003');
	}

	public boolean flush() {
		try {
			rawIntf.write(buffer);
		} catch (IOException e) {
			ErrorLog.write(e);
			return false;
		} finally {
			rawIntf.disconnect();
			buffer = "";
		}

		return true;
	}
}

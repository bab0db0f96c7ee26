/*
 * Reads and writes settings in an INI file in the working directory through ini4j, caching each
 * value read in a two-level map keyed by section, then key. get fills the cache lazily from get0,
 * which reopens the file on every call. put writes straight to the file without touching the
 * cache, and flush drops the whole cache so later reads go back to the file. The boolean flags are
 * true only when their CONFIG entry is exactly "1".
 */
package com.taldera.paymentconsole.data;

import com.taldera.paymentconsole.util.ErrorLog;

import java.io.File;
import java.util.HashMap;

import org.ini4j.Wini;

public class Configuration {
	
	public static String CONFIG = "CONFIG";
	public static String USE_PPSC = "Use_PPSC";
	public static String USE_ADVANZ = "Use_Advanz";
	public static String OLD_RFID_CMD = "Old_RFID_Cmd";
	public static String SELF_SERVICE = "Self_Service";
	public static String PRINTER_TYPE = "Printer_Type";
	public static String PRINTER_TYPE_POS_60 = "POS_60";
	public static String INI_FILENAME = "PaymentConsole.ini";
	
	public static HashMap<String, HashMap<String, String>> cfg;
	
	/**
	 * Creates an empty file when none exists so that Wini can load it; on any error it logs the
	 * exception and returns null.
	 */
	public static Wini open() {
		try {
			File inifile = new File(INI_FILENAME);
			if (!inifile.exists())
				inifile.createNewFile();
			return new Wini(inifile);
		} catch (Exception e) {
			ErrorLog.write(e);
			return null;
		}
	}
	
	/**
	 * A missing key and a file that cannot be opened both yield an empty string, never null.
	 */
	public static String get0(String section, String key) {
		String res = "";
		Wini wini = open();
		if (wini != null)
			res = wini.get(section, key, String.class);
		if (res == null)
			res = "";
		return res;
	}
	
	public static String get(String section, String key) {
		if (cfg == null)
			cfg = new HashMap<String, HashMap<String, String>>();
		
		HashMap<String, String> m = cfg.get(section);
		if (m == null) {
			m = new HashMap<String, String>();
			cfg.put(section, m);
		}

		// Because get0 never returns null, a missing key is cached as an empty string and is not
		// looked up again until flush.
		String value = m.get(key);
		if (value == null){
			value = get0(section, key);
			m.put(key, value);
		}
		
		return value;
	}
	
	public static void flush() {
		cfg = null;
	}
	
	public static void put(String section, String key, String value) {
		try {
			Wini wini = open();
			wini.put(section, key, value);
			wini.store();
		} catch (Exception e) {
			ErrorLog.write(e);
		}
	}
	
	public static String getPrinterType() {
		return get(CONFIG, PRINTER_TYPE);
	}
	
	public static boolean isUsePPSC() {
		if (get(CONFIG, USE_PPSC) != null && get(CONFIG, USE_PPSC).equals("1"))
			return true;
		else
			return false;
	}
	
	public static boolean isUseAdvanz() {
		if (get(CONFIG, USE_ADVANZ) != null && get(CONFIG, USE_ADVANZ).equals("1"))
			return true;
		else
			return false;
	}
	
	public static boolean isSelfService() {
		if (get(CONFIG, SELF_SERVICE) != null && get(CONFIG, SELF_SERVICE).equals("1"))
			return true;
		else
			return false;
	}
	
	public static boolean isOldRfidCmd() {
		if (get(CONFIG, OLD_RFID_CMD) != null && get(CONFIG, OLD_RFID_CMD).equals("1"))
			return true;
		else
			return false;
	}
}

/*
 * Appends a timestamped entry with an exception's text to a log file and prints its stack trace.
 */
package com.taldera.paymentconsole.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ErrorLog {
	static public String ERROR_LOG_FILE = "error.log";
	
	static public void write(Exception e) {
		BufferedWriter bw = null;
		try {
			// Append mode keeps earlier entries, and the file is opened and closed on each call.
			bw = new BufferedWriter(new FileWriter(ERROR_LOG_FILE, true));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			bw.write(sdf.format(Calendar.getInstance().getTime()) + ":");
			bw.newLine();
			bw.write(e.toString());
			bw.newLine();
			bw.write("--------------------");
			bw.newLine();
			bw.flush();
			e.printStackTrace();
		} catch (Exception e2){
			e2.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
}

/*
 * Draws receipt-style text on a configured system printer through SWT. Text from print is held in
 * a buffer until println pads it for alignment, draws it at the current position and moves 45
 * units down. Callers must call reset first, because it starts the job and page, creates the
 * drawing context and loads the first font. Each style setter rebuilds the font through setFont0,
 * which needs that context. flush ends the page and the job and releases the context and the font.
 */
package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.util.Utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

public class PrinterIntf implements PosPrinter {
	public static String PRINTER = "PRINTER";
	public static String PRINTER_NAME = "Printer_Name";
	public static String PRINTER_DRIVER = "Printer_Driver";

	protected static int FONT_SIZE_0 = 9;
	protected static int FONT_SIZE_1 = 8;
	protected static int FONT_SIZE_2 = 7;
	
	protected static int LEFT_MARGIN = 10;
	protected static int TOP_MARGIN = 30;
	
	protected String jobName;
	protected PrinterData printerData;
	protected Printer printer;

	protected GC gc = null;
	protected Font font = null;
	
	/**
	 * Line width in characters, used only to pad aligned lines.
	 */
	protected int cw = 38;
	protected int x = LEFT_MARGIN;
	protected int y = TOP_MARGIN;
	
	protected int fontSize = FONT_SIZE_0;
	protected boolean fontBold = false;
	protected boolean fontUnderline = false;
	protected boolean fontUnderlineHeavy = false;
	
	protected int textAlignment = TEXT_LEFT;
	
	protected String line = "";
	
	public PrinterIntf(String jobName) {
		this.jobName = jobName;
		
		// The driver and printer name come from the PRINTER section of the configuration.
		printerData = new PrinterData(Configuration.get(PRINTER, PRINTER_DRIVER), Configuration.get(PRINTER, PRINTER_NAME));
		printer = new Printer(printerData);
	}
	
	public boolean reset() {
		// Any open page is ended first, so reset can be called again to begin a fresh job.
		if (gc != null) {
			flush();
		}
		if (printer.startJob(jobName)) {
			gc = new GC(printer);
			printer.startPage();
			
			cw = 38;
			x = 30;
			y = 30;
			
			fontSize = FONT_SIZE_0;
			fontBold = false;
			fontUnderline = false;
			fontUnderlineHeavy = false;
			setFont0();
			
			return true;
		}
		return false;
	}
	
	public void print(String s) {
		line += s;
	}
	public void println(String s) {
		line += s;
		String pre = "";
		
		if (textAlignment == TEXT_CENTER) {
			// Padding counts characters, so it lines up only with the fixed-width font; with cw
			// 38, a 10-character line gets (38 - 10) / 2 = 14 spaces.
			pre = Utils.repeatString(" ", (cw - line.length())/2);
		} else if (textAlignment == TEXT_RIGHT) {
			// Right alignment uses the whole remainder, which is 28 spaces in the same example.
			pre = Utils.repeatString(" ", cw - line.length());
		}
		
		gc.drawText(pre + line, x, y);
		line = "";
		
		// Each line advances y by 45 printer units, and blankLine uses the same step.
		y+=45;
	}
	public void printBarcode(String data) {
		
	}
	
	public void blankLine(int line) {
		// For example, blankLine(2) moves y down 90 units.
		y += line * 45;
	}
	
	protected void setFont0() {
		int style = SWT.NORMAL;
		if (fontBold)
			style |= SWT.BOLD;
		if (fontUnderline)
			style |= SWT.NONE;
		else if (fontUnderlineHeavy)
			style |= SWT.BOLD;
		if (!fontBold && !fontUnderline && !fontUnderlineHeavy)
			style = SWT.NORMAL;
		
		// The font it replaces is disposed once the new one is set.
		Font oldFont = font;
		font = new Font(printer, "Lucida Console", fontSize, style);
		gc.setFont(font);
		if (oldFont != null)
			oldFont.dispose();
	}
	public void setFont(int font) {
		// Codes other than 0 to 2 keep the current size but still rebuild the font.
		if (font == 0) {
			fontSize = FONT_SIZE_0;
		} else if (font == 1) {
			fontSize = FONT_SIZE_1;
		} else if (font == 2) {
			fontSize = FONT_SIZE_2;
		}
		setFont0();
	}
	
	public void setBold(boolean bold) {
		this.fontBold = bold;
		setFont0();
	}
	
	public void setUnderline(boolean underline, boolean isDoubleStrike) {
		if (underline) {
			if (isDoubleStrike) {
				fontUnderline = false;
				fontUnderlineHeavy = true;
			} else {
				fontUnderline = true;
				fontUnderlineHeavy = false;
			}
		} else {
			fontUnderline = false;
			fontUnderlineHeavy = false;
		}
		
		setFont0();
	}
	
	public void setAlignment(int alignment) {
		this.textAlignment = alignment;
	}
	
	public void cutPaper(boolean isPartialCut) {
		
	}
	
	/**
	 * Ends the page and disposes the drawing context and its font before ending the job. Later
	 * print calls need a new reset.
	 */
	public boolean flush() {
		// This check lets flush end the job even when no page is open.
		if (gc != null) {
			printer.endPage();
			gc.dispose();
			gc = null;
			font.dispose();
			font = null;
		}
		printer.endJob();
		return true;
	}
}

/*
 * Renders receipt text on an SWT printer page. reset starts a job and page, print collects text
 * into a pending line, and println draws it at the current position with space-padded alignment
 * and then moves down LINE_SPACING. flush ends the page and job and disposes the printer. Every
 * font change builds a new Lucida Console font. getPrinter picks this class when a printer name is
 * configured, a ReceiptPrinter when only a port is configured, and otherwise null.
 */
package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.util.Utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

public class GraphicPrinter implements PosPrinter {

	public static String PRINTER = "PRINTER";
	public static String PRINTER_NAME = "Printer_Name";
	public static String PRINTER_DRIVER = "Printer_Driver";
	
	protected static int FONT_SIZE_0 = 9;
	protected static int FONT_SIZE_1 = 8;
	protected static int FONT_SIZE_2 = 7;
	protected static int LEFT_MARGIN = 10;
	protected static int TOP_MARGIN = 30;
	protected static int LINE_SPACING = 45;
	
	protected String jobName;
	protected PrinterData printerData;
	protected Printer printer;
	
	protected GC gc = null;
	protected Font font = null;
	/**
	 * cw is the line width in chars used for alignment; x and y are the drawing position on the
	 * page.
	 */
	protected int cw =   38, x = LEFT_MARGIN, y= TOP_MARGIN;
	protected int fontSize = FONT_SIZE_0;
	protected boolean fontBold = false, fontUnderline = false, fontUnderlineHeavy = false;
	protected int textAlignment = TEXT_LEFT;
	protected String line ="";
	
	protected GraphicPrinter(String jobName) {
		this.jobName = jobName;
		printerData = new PrinterData(Configuration.get(PRINTER, PRINTER_DRIVER), Configuration.get(PRINTER, PRINTER_NAME));
		printer = new Printer(printerData);
	}
	
	public static PosPrinter getPrinter(String jobName) {
		if (!Configuration.get(PRINTER, PRINTER_NAME).isEmpty()) {
			return new GraphicPrinter(jobName);
		} else if (!Configuration.get(ReceiptPrinter.PRINTER, ReceiptPrinter.PRINTER_PORT).isEmpty()) {
			String s = Configuration.get(ReceiptPrinter.PRINTER, ReceiptPrinter.PRINTER_MODE);
			// An empty mode means PRINTER_FILE. Any other value must be numeric, or valueOf
			// throws.
			return new ReceiptPrinter(s.isEmpty() ? ReceiptPrinter.PRINTER_FILE : Integer.valueOf(s));
		}
		return null;
	}

	@Override
	public boolean reset() {
		// An open job is finished first, and that also disposes the printer.
		if(gc!=null) flush();
		// flush disposes the printer, so a later job opens it again
		if(printer.isDisposed()) printer = new Printer(printerData);
		// When the job cannot start, it returns false and leaves gc null.
		if(printer.startJob(jobName)) {
			gc = new GC(printer);
			printer.startPage();
			// reset puts the left edge at 30, not LEFT_MARGIN.
			cw = 38;x=30; y= 30;
			fontSize = FONT_SIZE_0;
			fontBold = false; fontUnderline = false; fontUnderlineHeavy = false;
			setFont0();
			return true;
		}
		return false;
	}

	@Override
	public void print(String s) {line = line+s;}

	@Override
	public void println(String s) {
		
		line = line+s;
		
		
		String pre = "";
		if (textAlignment == TEXT_CENTER) {
			// TEXT_CENTER centres and TEXT_RIGHT right-aligns by padding with spaces against cw. For
			// example, a 20-char line centred gets (38-20)/2 = 9 spaces.
			pre = Utils.repeatString(" ", (cw - line.length())/2);
		} else if (textAlignment == TEXT_RIGHT) {
			pre = Utils.repeatString(" ", cw-line.length());
		}
		
		// The padded line is drawn at the current x and y, then cleared before y advances.
		gc.drawText(pre+line, x, y); 
		
		
		line = "";
		y+=LINE_SPACING;
	}

	@Override
	public void printBarcode(String s) { }

	/**
	 * Blank lines only move y; nothing is drawn.
	 */
	@Override
	public void blankLine(int num) { y= y + (num * LINE_SPACING); }

	protected void setFont0() {
		int style = SWT.NORMAL;
		if (fontBold) {
			style |= SWT.BOLD;
		}
		// Underline has no SWT style here. The plain flag adds SWT.NONE, which changes nothing,
		// and the heavy flag prints as bold.
		if (fontUnderline) {
			style |= SWT.NONE;
		} else if (fontUnderlineHeavy) {
			style |= SWT.BOLD;
		}
		if (!fontBold && !fontUnderline && !fontUnderlineHeavy) {
			style = SWT.NORMAL;
		}
		// the font it replaces is disposed once the new one is set
		Font oldFont = font;
		font = new Font(printer, "Lucida Console", fontSize, style);
		gc.setFont(font);
		if (oldFont != null) oldFont.dispose();
	}
	
	@Override
	public void setFont(int font) {
		// Any other value keeps the current size but still rebuilds the font.
		if (font == 0) {
			fontSize = FONT_SIZE_0;
		} else if (font == 1) {
			fontSize = FONT_SIZE_1;
		} else if (font == 2) {
			fontSize = FONT_SIZE_2;
		}
		setFont0();
	}

	@Override
	public void setBold(boolean bold) {
		fontBold = bold;
		setFont0();
	}

	@Override
	public void setUnderline(boolean underline, boolean heavy) {
		if (underline) {
			if (heavy) {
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

	@Override
	public void setAlignment(int alignment) {
		textAlignment = alignment;
	}

	@Override
	public void cutPaper(boolean full) {}

	@Override
	public boolean flush() { 
		// Works with no open page too, but it always ends the job and disposes the printer, so
		// reset must run before printing again.
		if(gc != null) {
			printer.endPage();
			gc.dispose();
			gc = null;
			font.dispose();
			font = null;
		}
		printer.endJob();
		printer.dispose();
		return true;
	}

}

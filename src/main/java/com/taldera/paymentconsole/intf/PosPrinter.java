/*
 * Defines the operations a receipt-style printer offers: buffered text and lines, line spacing,
 * font, bold, underline and alignment settings, paper cutting and a final flush.
 */
package com.taldera.paymentconsole.intf;

public interface PosPrinter {
	/**
	 * Alignment codes for setAlignment.
	 */
	public static final int TEXT_LEFT = 0;
	public static final int TEXT_CENTER = 1;
	public static final int TEXT_RIGHT = 2;
	
	public boolean reset();
	
	public void print(String s);
	public void println(String s);
	public void printBarcode(String data);
	public void blankLine(int line);
	
	public void setFont(int font);
	public void setBold(boolean bold);
	public void setUnderline(boolean underline, boolean isDoubleStrike);
	public void setAlignment(int alignment);
	
	public void cutPaper(boolean isPartialCut);
	public boolean flush();
}

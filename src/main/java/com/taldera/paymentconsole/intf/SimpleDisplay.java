/*
 * Text display contract: clear, show text in a numbered slot, and flush.
 */
package com.taldera.paymentconsole.intf;

public interface SimpleDisplay {
	public void clear();
	public void flush();
	public void displayText(String s, int slot);
}

/*
 * Contract for receiving one command as an array of string fields.
 */
package com.taldera.paymentconsole.intf;

public interface PPSCListener {
	public void processCmd(String[] data);
}

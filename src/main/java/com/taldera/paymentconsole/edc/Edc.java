/*
 * Contract for an EDC terminal driver: connect and disconnect it, send a request and fill a
 * response, and run settlement, reprint and review, each reporting success as a boolean.
 */
package com.taldera.paymentconsole.edc;

public interface Edc {
	public static String EDC = "EDC";

	public static char STX = 0x02;
	public static char ETX = 0x03;
	public static char ACK = 0x06;
	public static char NAK = 0x15;
	
	public abstract String getPaymentMethod();
	
	public abstract boolean connect();
	public abstract boolean isConnected();
	public abstract boolean disconnect();
	
	public abstract boolean putRequest(EdcRequest request);
	public abstract boolean getResponse(EdcResponse response);
	
	public abstract boolean settlement();
	public abstract boolean reprint();
	public abstract boolean review();
}

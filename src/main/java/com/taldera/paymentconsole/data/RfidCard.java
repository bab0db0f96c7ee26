/*
 * Holds the card number, pool, driver, vehicle, limit and password for one RFID card; equals
 * compares only cardNo.
 */
package com.taldera.paymentconsole.data;

public class RfidCard {
	public RfidCard(String cardNo) {
		this.cardNo = cardNo;
	}
	
	public String cardNo;
	public String poolName;
	public String driverName;
	public String vehicleNo;
	public double limit;
	public String passwd;
	
	@Override
	public boolean equals(Object obj) {
    	if (obj instanceof RfidCard && ((RfidCard) obj).cardNo.equals(cardNo))
    		return true;
    	else
    		return false;
	}
}

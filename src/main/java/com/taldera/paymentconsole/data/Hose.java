/*
 * Holds a pump number, hose number and product name; equals compares pumpNo only.
 */
package com.taldera.paymentconsole.data;

public class Hose {
	public int pumpNo = 0;
	public int hoseNo = 0;
	public String productName = "";
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Hose && ((Hose) obj).pumpNo == pumpNo)
			return true;
		else
			return false;
	}
}

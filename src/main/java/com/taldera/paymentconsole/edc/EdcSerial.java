/*
 * Abstract base joining the serial port class with Edc; adds no members.
 */
package com.taldera.paymentconsole.edc;

import com.taldera.paymentconsole.intf.SerialIntf2;

public abstract class EdcSerial extends SerialIntf2 implements Edc {
	
}

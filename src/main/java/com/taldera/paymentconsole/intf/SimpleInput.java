/*
 * Key source that returns one character per call.
 */
package com.taldera.paymentconsole.intf;

public interface SimpleInput {
	char getKey();
}

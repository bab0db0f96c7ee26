/*
 * Plain holder of a product name and a price, which default to an empty string and zero.
 */
package com.taldera.paymentconsole.data;

import java.util.Objects;

public class Product {
	public String productName = "";
	public double price = 0;
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Hose && Objects.equals(((Hose) obj).productName, productName))
			return true;
		else
			return false;
	}
}

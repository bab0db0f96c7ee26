/*
 * Looks up display strings from one resource bundle, loaded once for the root locale by a lazily
 * created shared instance. get returns the key itself when the lookup fails for any reason.
 */
package com.taldera.paymentconsole.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

public class Messages {

	protected Locale currentLocale =  new Locale("", "");
	protected ResourceBundle msg;
	public static Messages instance;
	
	private Messages() {
		msg = ResourceBundle.getBundle("com/taldera/paymentconsole/i18n/MessagesBundle", currentLocale);
	}
	
	public static Messages getInstance() {
		if (instance == null) {
			instance = new Messages();
		}
		return instance;
	}
	
	public static String get(String key) {
		try {
			return getInstance().msg.getString(key);
		} catch (Exception e) {
			return key;
		}
	}

}

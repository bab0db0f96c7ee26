package com.taldera.paymentconsole.window;

import org.eclipse.swt.widgets.Display;

/**
 * Holds the display that the console's window runs on; the EDC wait loops dispatch its events.
 */
public class Window {

	public static Display getDisplay() {
		return Display.getDefault();
	}
}

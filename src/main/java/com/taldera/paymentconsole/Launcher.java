/*
 * Entry point that creates the PPSC and Advanz interface singletons when the INI enables them,
 * runs the main window, then cancels their threads once run returns.
 */
package com.taldera.paymentconsole;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.intf.AdvanzIntf;
import com.taldera.paymentconsole.intf.PPSCIntf;
import com.taldera.paymentconsole.window.MainWindow;

public class Launcher {
	
	public static void main(String[] args) {
		if (Configuration.isUsePPSC())
			PPSCIntf.getInstance();
		if (Configuration.isUseAdvanz())
			AdvanzIntf.getInstance();

		MainWindow.getInstance().run();

		if (Configuration.isUsePPSC())
			PPSCIntf.getInstance().cancelThread();
		if (Configuration.isUseAdvanz())
			AdvanzIntf.getInstance().cancelThread();
	}
}

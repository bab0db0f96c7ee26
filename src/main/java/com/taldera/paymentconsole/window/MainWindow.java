package com.taldera.paymentconsole.window;

import com.taldera.paymentconsole.i18n.Messages;
import com.taldera.paymentconsole.panel.Panel;
import com.taldera.paymentconsole.panel.SelectPumpPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The console's window. Panels are children of its shell; the active one is kept at the shell's
 * size.
 */
public class MainWindow extends Window {
	private static MainWindow instance;

	public static MainWindow getInstance() {
		if (instance == null) {
			instance = new MainWindow();
		}
		return instance;
	}

	protected Shell shell;

	public Shell getShell() {
		return shell;
	}

	/**
	 * Opens the window on the pump screen and runs the event loop until the window is closed.
	 */
	public void run() {
		Display display = getDisplay();
		shell = new Shell(display);
		shell.setText(Messages.get("payment_console"));
		shell.setSize(1024, 768);
		shell.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (Panel.activePanel != null && !Panel.activePanel.isDisposed()) {
					Panel.activePanel.setSize(shell.getClientArea().width, shell.getClientArea().height);
				}
			}
		});

		SelectPumpPanel panel = new SelectPumpPanel(shell);
		panel.setSize(shell.getClientArea().width, shell.getClientArea().height);
		Panel.activatePanel(panel);
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}

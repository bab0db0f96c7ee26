/*
 * Shows maintenance actions for the card payment terminals: settlement and reprint for the BCA
 * terminal, settlement and reprint for the Mandiri terminal, and a Back button to pump selection.
 * Each working action handler disables the action buttons and Back, then starts the request on the
 * terminal's singleton. It then polls for the reply while still dispatching SWT events on the UI
 * thread. Finally it disconnects the terminal and re-enables the buttons. The handlers share the
 * status field and button states through setStatus and setButtonEnable.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.edc.EdcBca;
import com.taldera.paymentconsole.edc.EdcMandiri;
import com.taldera.paymentconsole.edc.EdcResponse;
import com.taldera.paymentconsole.window.Window;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class OthersPanel extends Panel {
	protected Button btnBCASettlement;
	protected Button btnBCAReprint;
	protected Button btnMandiriSettlement;
	protected Button btnMandiriReprint;
	protected Button btnBack;
	protected Text txtStatus;
	
	public OthersPanel(Composite parent) {
		super(parent);
		GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        setLayout(gridLayout);
        
        createLabelCenter1("OTHERS", SWT.BORDER, 2);
        
        // The BCA settlement button is created only under this check on the BCA port configuration
        // entry, so the field may stay null.
        if (Configuration.get("EDC", EdcBca.BCA_PORT) != "")
        	btnBCASettlement = createButton(this, "BCA Settlement", new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {}

				@Override
				public void widgetSelected(SelectionEvent event) {
					EdcResponse edcRes = new EdcResponse();
					
					// Disabling every action button first keeps a second terminal request from
					// starting while this one waits for its reply.
					setButtonEnable(false);
					// Passing false also disables Back, so the panel cannot be left while the
					// terminal is busy.
					setStatus("Processing...", false);
					
					EdcBca edcBca = EdcBca.getInstance();
					try {
						if (edcBca.settlement()) {
							// getResponse returns false until a reply has been filled into edcRes.
							// Meanwhile pending SWT events are dispatched so the window keeps
							// repainting, and the thread sleeps 100 ms only when no event was
							// waiting.
							while (!edcBca.getResponse(edcRes))
								if (!Window.getDisplay().readAndDispatch()) 
									Thread.sleep(100);
							
							// A non-empty err is the terminal's own failure text and is shown
							// unchanged instead of the success message.
							if (!edcRes.err.isEmpty())
								setStatus(edcRes.err, true);
							else
								setStatus("Settlement completed!", true);
						} else
							setStatus("EDC connection error, please check cable and configuration!", true);
					} catch (Exception e) {
						// Any exception, including an interrupted sleep in the polling loop, is
						// reported as the same connection error as a failed request start.
						setStatus("EDC connection error, please check cable and configuration!", true);
					} finally {
						// The finally block runs on success, on a refused start and on exceptions,
						// so the terminal is always disconnected and the buttons come back.
						edcBca.disconnect();
						setButtonEnable(true);
					}
				}});
        
        // Mandiri settlement follows the same start, poll, report and disconnect sequence as the
        // BCA handler, using the Mandiri singleton.
        if (Configuration.get("EDC", EdcMandiri.MANDIRI_PORT) != "")
        	btnMandiriSettlement = createButton(this, "Mandiri Settlement", new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {}

				@Override
				public void widgetSelected(SelectionEvent event) {
					EdcResponse edcRes = new EdcResponse();
					
					setButtonEnable(false);
					setStatus("Processing...", false);
					
					EdcMandiri edcMandiri = EdcMandiri.getInstance();
					try {
						if (edcMandiri.settlement()) {
							while (!edcMandiri.getResponse(edcRes))
								if (!Window.getDisplay().readAndDispatch()) 
									Thread.sleep(100);
							
							if (!edcRes.err.isEmpty())
								setStatus(edcRes.err, true);
							else
								setStatus("Settlement completed!", true);
						} else
							setStatus("EDC connection error, please check cable and configuration!", true);
					} catch (Exception e) {
						setStatus("EDC connection error, please check cable and configuration!", true);
					} finally {
						edcMandiri.disconnect();
						setButtonEnable(true);
					}
				}});
        
        // Reprint differs from BCA settlement only in the request started and the success message.
        if (Configuration.get("EDC", EdcBca.BCA_PORT) != "")
        	btnBCAReprint = createButton(this, "BCA Reprint", new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {}

				@Override
				public void widgetSelected(SelectionEvent event) {
					EdcResponse edcRes = new EdcResponse();
					
					setButtonEnable(false);
					setStatus("Processing...", false);
					
					EdcBca edcBca = EdcBca.getInstance();
					try {
						if (edcBca.reprint()) {
							while (!edcBca.getResponse(edcRes))
								if (!Window.getDisplay().readAndDispatch()) 
									Thread.sleep(100);
							
							if (!edcRes.err.isEmpty())
								setStatus(edcRes.err, true);
							else
								setStatus("Reprint completed!", true);
						} else
							setStatus("EDC connection error, please check cable and configuration!", true);
					} catch (Exception e) {
						setStatus("EDC connection error, please check cable and configuration!", true);
					} finally {
						edcBca.disconnect();
						setButtonEnable(true);
					}
				}});
        
        if (Configuration.get("EDC", EdcMandiri.MANDIRI_PORT) != "")
	        btnMandiriReprint = createButton(this, "Mandiri Reprint", new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {}

				@Override
				public void widgetSelected(SelectionEvent event) {
				}});
        
        createLabel1("Status");
        txtStatus = createText2("", SWT.READ_ONLY);
        createComposite1(3, 1, GridData.FILL_BOTH);

        Composite pnlButtons = createComposite1(3, 1);
        btnBack = createButton(pnlButtons, "Back", "images/back.png", new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {}

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Back discards this panel and returns to pump selection.
				changePanel(new SelectPumpPanel(getShell()));
			}});
	}
	
	/**
	 * The status text and Back's enabled state change together, so false means the user must wait
	 * and true means the user may leave.
	 */
	protected void setStatus(String text, boolean canBack) {
		txtStatus.setText(text);
		btnBack.setEnabled(canBack);
	}
	
	// Buttons exist only for the EDCs that are configured
	protected void setButtonEnable(boolean enable) {
		if (btnBCASettlement != null)
			btnBCASettlement.setEnabled(enable);
		if (btnBCAReprint != null)
			btnBCAReprint.setEnabled(enable);
		if (btnMandiriSettlement != null)
			btnMandiriSettlement.setEnabled(enable);
		if (btnMandiriReprint != null)
			btnMandiriReprint.setEnabled(enable);
	}
	
}

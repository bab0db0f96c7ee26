/*
 * Main pump-selection screen: lists pumps as buttons and also accepts RFID cards through
 * RfidPanel. In self-service mode, pumps come from the hose list, and each button paints a state
 * image and product name. Only locked pumps are enabled there, and a tap goes straight to
 * PresetPanel. Otherwise pumps come from the pump list, and a tap requests that pump's
 * transaction; pumpTransactionChanged then opens PumpTransactionPanel. A card read opens
 * RfidCustomerPanel, and five idle minutes switch to BillboardPanel. Every other panel switch
 * calls stopTimer first so the idle timer stops rescheduling itself.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.data.RfidCard;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.i18n.Messages;
import com.taldera.paymentconsole.intf.PosIntf;
import com.taldera.paymentconsole.intf.PumpState;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class SelectPumpPanel extends RfidPanel {	
	/**
	 * Starts empty and gets a pump number or an RFID card before it is passed to the next panel.
	 */
	protected Transaction transaction;
	/**
	 * Pump whose transaction was last requested in non-self-service mode; 0 means none requested
	 * yet.
	 */
	protected int selectedPumpNo = 0;
	protected Integer[] pumpNos;
	/**
	 * Time of the last selection activity in milliseconds. The idle timer checks it every second,
	 * and 0 stops that timer.
	 */
	protected long t0 = 0;
	/**
	 * Keyed by pump number so pumpStateChanged can find the button to refresh.
	 */
	protected HashMap<Integer, Button> pumpButtons = new HashMap<Integer, Button>();
	/**
	 * Indexed by PumpState.state and loaded only in self-service mode.
	 */
	protected HashMap<Integer, Image> stateImgs = new HashMap<Integer, Image>();
	protected Font font24 = new Font(Display.getDefault(), "Arial", 24, SWT.NORMAL);
	protected Font font12 = new Font(Display.getDefault(), "Arial", 12, SWT.NORMAL);

	public SelectPumpPanel(Composite parent) {
		super(parent);

		transaction = new Transaction();
		// Both fonts are freed with the panel, so all pump buttons share them instead of each
		// owning a copy.
		disposeWith(this, font24, font12);
		
		if (Configuration.isSelfService()) {
			pumpNos = PosIntf.getInstance().getHosePumpNos();
			// one image per pump state, 0 to 31
			for (int i = 0; i <= 31; i++) {
				Image img = new Image(getDisplay(), "images/pstate/pstate_" + i + ".png");
				stateImgs.put(i, img);
			}			
			disposeWith(this, stateImgs.values().toArray(new Image[0]));
		} else {
			int pumpCount = PosIntf.getInstance().getPumpCount();
			pumpNos = new Integer[pumpCount];
			for (int i = 0; i < pumpCount; i++) {
				pumpNos[i] = PosIntf.getInstance().getPumpNo(i);
			}
		}
		
		// With no pumps known, a single placeholder pump 0 keeps the grid non-empty.
		if (pumpNos.length == 0) {
			pumpNos = new Integer[1];
			pumpNos[0] = 0;
		}

		GridLayout gridLayout = new GridLayout();
		
		// Up to 4 pumps give 2 columns, 5 to 9 give 3, and more give 4. For example, 10 pumps fill
		// 4 columns over 3 rows.
		if (pumpNos.length <= 4) {
			gridLayout.numColumns = 2;
		} else if (pumpNos.length <= 9) {
			gridLayout.numColumns = 3;
		} else {
			gridLayout.numColumns = 4;
		}
		
		gridLayout.makeColumnsEqualWidth = true;
		setLayout(gridLayout);

		createLabelCenter1(
			Messages.get("select_pump_tap_rfid_card"), SWT.BORDER, gridLayout.numColumns);
		for (int i = 0; i < pumpNos.length; i++) {
			Button btn = createButton(this, String.valueOf(pumpNos[i]), GridData.FILL_BOTH, 1, 1, null);
			pumpButtons.put(pumpNos[i], btn);
			btn.setFont(font24);
			// Custom paint fills the face white inside a 2-pixel border, then draws either the
			// state image, product name and number, or just the centred number.
			btn.addListener(SWT.Paint, new Listener() {
				@Override
				public void handleEvent(Event event) {
					GC gc = event.gc;					
					Point btnSize = btn.getSize();
					String text = btn.getText();
					gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
					gc.fillRectangle(2, 2, btnSize.x - 4, btnSize.y - 4);
					
					if (Configuration.isSelfService()) {
						try {
							// Any failure here is swallowed so the pump number below is still
							// drawn. Examples are a label that is not a number, or a state outside
							// 0 to 31 that has no loaded image.
							PumpState pstate = PosIntf.getInstance().getPumpState(Integer.valueOf(text));
							if (pstate != null) {
								Image img = stateImgs.get(pstate.state);
								gc.drawImage(img, 
									btnSize.x / 2 - img.getImageData().width / 2, btnSize.y / 2 - img.getImageData().height / 2);								
								gc.setFont(font12);
								Point sz = gc.textExtent(pstate.productName);
								// The product name's bottom edge sits 50 px below centre; for a
								// button 100 px high that puts its top at y = 100 minus the text
								// height.
								gc.drawText(pstate.productName, btnSize.x / 2 - sz.x / 2 , btnSize.y / 2 + 50 - sz.y, true);
							}
						} catch (Exception e) {						
						}
						gc.setFont(font24);
						// The number is anchored 50 px left of and above the centre rather than
						// centred, so it sits clear of the state image.
						gc.drawText(text, btnSize.x / 2 - 50, btnSize.y / 2 - 50, true);
					} else {
						Point sz = gc.textExtent(text);
						gc.setFont(font24);
						gc.drawText(text, btnSize.x / 2 - sz.x / 2, btnSize.y / 2 - sz.y / 2, true);
					}
				}
			});
			btn.addSelectionListener(new SelectionListener() {				
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Any tap restarts the five-minute idle clock.
					t0 = System.currentTimeMillis();
					
					if (Configuration.isSelfService()) {
						transaction.pumpNo = Integer.valueOf(btn.getText());
						stopTimer();
						changePanel(new PresetPanel(getShell(), transaction));
					} else {
						Integer pumpNo = Integer.valueOf(btn.getText());
						if (Arrays.asList(pumpNos).contains(pumpNo)) {
							selectedPumpNo = pumpNo;
							// pumpTransactionChanged opens a transaction only for the pump
							// recorded in selectedPumpNo just above.
							PosIntf.getInstance().requestPumpTransaction(pumpNo);
						}
					}
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
				}
			});
			// Applies the initial enabled state and a repaint once the button exists.
			updatePumpButtonState(pumpNos[i]);
		}
				
		Composite composite = createComposite1(gridLayout.numColumns, 1);
		createButton(composite, Messages.get("config"), "images/settings.png",
			new SelectionListener() {				
				@Override
				public void widgetSelected(SelectionEvent event) {
					stopTimer();
					changePanel(new ConfigPanel(getShell()));
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
				}
			});
		
		createButton(composite, Messages.get("check_voucher"), "images/barcode.png",
			new SelectionListener() {				
				@Override
				public void widgetSelected(SelectionEvent event) {
					stopTimer();
					changePanel(new VoucherPanel(getShell(), 1, 0.0, null));
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
				}
			});
		
		// Starts the idle clock; the first check runs one second later.
		t0 = System.currentTimeMillis();			
		// after five minutes without a selection, switch to the billboard
		Runnable timer = new Runnable () {
			@Override
			public void run () {
				// Once stopTimer has zeroed t0, the runnable returns without rescheduling, so the
				// timer ends.
				if (t0 != 0) {
					// 300000 ms is five minutes; because the check runs every 1000 ms, the switch
					// comes up to about one second late.
					if (System.currentTimeMillis() - t0 > 300000) {
						changePanel(new BillboardPanel(getShell()));
					} else {
						Display.getDefault().timerExec(1000, this);
					}
				}
			}
		};
		Display.getDefault().timerExec(1000, timer);
	}

	protected void stopTimer() {
		t0 = 0;
	}

	@Override
	public void onLoad() {
		// Each list is requested only when empty, so coming back to this panel does not fetch data
		// already held.
		if (PosIntf.getInstance().getReceiptHeader().isEmpty() || PosIntf.getInstance().getReceiptFooter().isEmpty()) {
			PosIntf.getInstance().requestHeaderFooter();
		}
		
		if (PosIntf.getInstance().getPumpCount() == 0) {
			PosIntf.getInstance().requestPumpList();
		}
		
		if (PosIntf.getInstance().getHoseCount() == 0) {
			PosIntf.getInstance().requestHoseList();
		}
		
		if (PosIntf.getInstance().getProductCount() == 0) {
			PosIntf.getInstance().requestProductList();
		}
	}

	@Override
	protected void processCard(final String cardNo) {
		// Called on the RFID reader thread; asyncExec queues the panel switch on the UI thread
		// without blocking the reader.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				stopTimer();
				transaction.rfidCard = new RfidCard(cardNo);
				changePanel(new RfidCustomerPanel(getShell(), transaction));
			}
		});
	}

	@Override
	public void pumpListChanged() {
		// Non-self-service buttons come from the pump list, so only that mode rebuilds here;
		// self-service rebuilds on hose list changes instead.
		if (!Configuration.isSelfService()) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					stopTimer();
					changePanel(new SelectPumpPanel(getShell()));
				}			
			});
		}
	}
	
	@Override
	public void hoseListChanged() {
		if (Configuration.isSelfService()) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					stopTimer();
					changePanel(new SelectPumpPanel(getShell()));
				}					
			});
		}
	}
	
	@Override
	public void pumpTransactionChanged(final int pumpNo, final Transaction trans) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Uses trans.pumpNo, not the pumpNo argument. It reacts only for a pump shown on
				// this panel that was also the one last tapped.
				if (Arrays.asList(pumpNos).contains(trans.pumpNo)) {
					if (trans.pumpNo == selectedPumpNo) {
						stopTimer();
						changePanel(new PumpTransactionPanel(getShell(), trans));
					}
				}			
			}
		});
	}

	@Override
	public void pumpStateChanged(int pumpNo, int hoseNo, int state, String productName) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Enabling and redrawing widgets must happen on the UI thread, hence syncExec.
				updatePumpButtonState(pumpNo);
			}			
		});
	}
	
	public void updatePumpButtonState(int pumpNo) {
		Button btn = pumpButtons.get(pumpNo);
		PumpState pstate = PosIntf.getInstance().getPumpState(pumpNo);
		if (btn != null && pstate != null) {
			if (Configuration.isSelfService()) {
				// In self-service mode only a pump in the locked state can be chosen; in other
				// modes the enabled state is left unchanged.
				btn.setEnabled(pstate.state == PumpState.PSTATE_3_LOCKED);
			}
			btn.redraw();
		}
	}
}

/*
 * Screen that asks the customer to tap a card during a transaction and shows the card's pool name,
 * or "ONE TIME CUSTOMER" when no card is attached. Back and Next both go to the payment panel, or
 * Back goes to pump selection when there is no transaction. When the reader test passes, a
 * background thread polls the RFID reader. The shared volatile flag threadCancelled, which both
 * buttons set before leaving, stops that loop.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.intf.RfidSerial;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CustomerPanel extends TransactionPanel {
    protected Button btnBack;
    protected Button btnNext;
    /**
     * Written on the UI thread by the button handlers and read by the polling thread, so volatile
     * makes a change seen by the loop.
     */
    protected volatile boolean threadCancelled;

    public CustomerPanel(Composite parent, Transaction trans) {
        super(parent, trans);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        setLayout(gridLayout);
        
        createLabelCenter1("PLEASE TAP CUSTOMER CARD", SWT.BORDER, 2);
        
        createLabel1("Customer");
        createText1(transaction.rfidCard != null ? transaction.rfidCard.poolName : "ONE TIME CUSTOMER", SWT.READ_ONLY);
        
        createComposite1(2, 1, GridData.FILL_BOTH);
        
        threadCancelled = false;
        
        Composite buttonComposite = createComposite1(2, 1);        
        btnBack = createButton(buttonComposite, "Back", "images/back.png", new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                if (transaction != null) {
                    // Raise the flag before switching panels so the polling loop ends after its
                    // current read.
                    threadCancelled = true;

                    changePanel(new PaymentPanel(getShell(), transaction));
                } else {
                    changePanel(new SelectPumpPanel(getShell()));
                }

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                
            }
        });
        
        // Next exists only when there is a transaction. It starts disabled.
        if (transaction != null) {
            btnNext = createButton(buttonComposite, "Next", "images/next.png", new SelectionListener() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    threadCancelled = true;

                    changePanel(new PaymentPanel(getShell(), transaction));
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent event) {
                    
                }
            });
            btnNext.setEnabled(false);
        }

        // The reader thread starts only when RfidSerial.test() returns true. Otherwise the panel
        // works with the buttons alone.
        if (RfidSerial.test()) {
            // Polls the RFID reader until the panel is left
            Thread rfidThread = new Thread () {
                @Override
                public void run() {
                    // The flag is checked only between passes, so a pass already in progress still
                    // completes its connect, read and disconnect.
                    while (!threadCancelled) {
                        try {
                            RfidSerial rfid = new RfidSerial();
                            rfid.connect();

                            // The finally block disconnects even when readln throws, so each pass
                            // releases its connection before the next one connects. The line that
                            // is read is discarded.
                            try {
                                rfid.readln(1000);
                            }
                            finally {
                                rfid.disconnect();
                            }
                        } catch (Exception e) {
                            // A failed connect or read is printed and the loop goes straight back
                            // to a new attempt with no delay.
                            e.printStackTrace();
                        }
                    }
                }
            };

            rfidThread.start();
        }
    }
}

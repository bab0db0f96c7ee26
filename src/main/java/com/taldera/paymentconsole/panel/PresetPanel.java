/*
 * Builds the preset screen for one pump, where the operator picks a product from that pump's hoses
 * and, except with an RFID card under the old RFID command mode, enters an amount by keypad or
 * quick-add buttons. Every change to the product or amount text re-runs updateButtons, which
 * enables the forward buttons only for a known product and a positive amount. Each forward button
 * first copies the choices into the shared transaction through updateTransaction. Without a card
 * the EDC, voucher and cash buttons move straight to their panels. With a card, Next sends an RFID
 * hose selection, and the panel changes only when hoseSelected is called.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.data.Hose;
import com.taldera.paymentconsole.data.PaymentDetail;
import com.taldera.paymentconsole.data.Product;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.i18n.Messages;
import com.taldera.paymentconsole.intf.PosIntf;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class PresetPanel extends TransactionPanel {
	/**
	 * Maps product name to hose and holds only hoses of this transaction's pump. The product text
	 * is looked up here, so text that matches no key keeps the buttons disabled. Two hoses with
	 * the same product name on this pump keep only the later one, and both of their buttons then
	 * resolve to it.
	 */
	protected HashMap<String, Hose> hoseMap = new HashMap<String, Hose>();
	
	protected Text txtProduct;
	/**
	 * Null when a card is present under the old RFID command mode, since the amount entry is then
	 * never built.
	 */
	protected Text txtAmount;
	
	protected Composite pnlHose;
	protected Composite pnlPreset;
	protected Composite pnlPayment;
	
	protected Button btnBack;
	/**
	 * Only one group is built: btnNext when the transaction has an RFID card, otherwise btnEDC,
	 * btnVoucher and btnCash. The others stay null.
	 */
	protected Button btnEDC;
	protected Button btnVoucher;
	protected Button btnCash;
	protected Button btnNext;
	
	protected NumKeypad numKeypad;
	
	protected Composite pnlStatus;
	protected Text txtStatus;
	
	public PresetPanel(Composite parent, final Transaction trans) {
		super(parent, trans);
				
		GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        setLayout(gridLayout);		
		
        createLabelCenter1(String.format(Messages.get("pump_%d_preset"), transaction.pumpNo), SWT.BORDER, 3);
		
        if (transaction.rfidCard != null) {
        	createLabelCenter1(Messages.get("rfid_card_no") + ": " + transaction.rfidCard.cardNo, SWT.BORDER, gridLayout.numColumns);
        }
        
        // With a card under the old command mode there is no amount entry, so the hose panel is
        // created spanning all three grid columns instead of one.
        if (transaction.rfidCard != null && Configuration.isOldRfidCmd()) {
			pnlHose = createComposite1(3, 1, GridData.FILL_BOTH);
        } else {
        	pnlHose = createComposite1(1, 1, GridData.FILL_VERTICAL);
        }
		GridLayout hoseLayout = new GridLayout();
        hoseLayout.numColumns = 1;
        pnlHose.setLayout(hoseLayout);

        createLabel1(pnlHose, Messages.get("product"));
        txtProduct = createText1(pnlHose, "", SWT.NONE);
        txtProduct.addModifyListener(new ModifyListener() {
        	@Override
        	public void modifyText(ModifyEvent ev) {
        		updateButtons();
        	}
        });
        
        // Walks every hose the POS reports and skips null entries and hoses of other pumps. Each
        // kept hose gets a button that writes its product name into txtProduct, which fires the
        // modify listener above.
        for (int i=0; i<PosIntf.getInstance().getHoseCount(); i++) {
        	final Hose hose = PosIntf.getInstance().getHose(i);
        	if (hose != null && hose.pumpNo == transaction.pumpNo) {
        		hoseMap.put(hose.productName, hose);
        		
        		final Button btn = createButton(pnlHose, hose.productName, GridData.FILL_BOTH, 1, 1, null);
        		btn.addSelectionListener(new SelectionListener() {
    				@Override
    				public void widgetSelected(SelectionEvent event) {
    					txtProduct.setText(btn.getText());
    				}
    				
    				@Override
    				public void widgetDefaultSelected(SelectionEvent event) {
    				}
    			});
        	}
        }
        
        pnlPreset = createComposite1(1, 1, GridData.FILL_BOTH);
		GridLayout presetLayout = new GridLayout();
        presetLayout.numColumns = 1;
        pnlPreset.setLayout(presetLayout);
        
        // The amount field, keypad and quick-add buttons exist only in this case, which is the
        // negation of the test above.
        if (transaction.rfidCard == null || !Configuration.isOldRfidCmd()) {
	        createLabel1(pnlPreset, Messages.get("preset_amount"));
	        txtAmount = createText1(pnlPreset, "", SWT.NONE);
	        txtAmount.addModifyListener(new ModifyListener() {
	        	@Override
	        	public void modifyText(ModifyEvent ev) {
	        		updateButtons();
	        	}
	        });
	        txtAmount.addKeyListener(new KeyListener() {
				@Override
				public void keyReleased(KeyEvent event) {
				}
				
				@Override
				public void keyPressed(KeyEvent event) {
				}
			});
	        
	        numKeypad = new NumKeypad(this, pnlPreset, false, true) {
	    		@Override
	    		protected void keyPressed(String s) {
	    			processKeyPressed(txtAmount, s);
	    		}
	    		
	    		@Override
	    		protected void enterPressed() {
	    		}
	    		
	    		@Override
	    		protected void delPressed() {
	    			processDelPressed(txtAmount);
	    		}

	    		@Override
	    		protected void clearPressed() {
	    			processClearPressed(txtAmount);
	    		}
	    	};        
	        addComposite1(numKeypad, 1, 1, GridData.FILL_BOTH);
	        
	        pnlPayment = createComposite1(1, 1, GridData.FILL_VERTICAL);
			GridLayout paymentLayout = new GridLayout();
	        paymentLayout.numColumns = 1;
	        pnlPayment.setLayout(paymentLayout);
	        
	        createAmountButton(5000);
			createAmountButton(10000);
			createAmountButton(20000);
			createAmountButton(30000);
			createAmountButton(50000);
			createAmountButton(100000);
        }
	    
		// The status panel spans three columns when there is no amount entry and two otherwise.
		if (transaction.rfidCard != null && Configuration.isOldRfidCmd()) {
			pnlStatus = createComposite1(3, 1, GridData.FILL_BOTH);
        } else {
        	pnlStatus = createComposite1(2, 1, GridData.FILL_BOTH);            
        }		
        GridLayout statusLayout = new GridLayout();
		statusLayout.numColumns = 2;
		pnlStatus.setLayout(statusLayout);
		createLabel1(pnlStatus, Messages.get("status"));
        txtStatus = createText2(pnlStatus, "", SWT.READ_ONLY);
        
        Composite composite = createComposite1(3, 1);
		btnBack = createButton(composite, Messages.get("back"), "images/back.png", new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				changePanel(new SelectPumpPanel(getShell()));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});        
		
        if (transaction.rfidCard != null) {
        	btnNext = createButton(composite, Messages.get("next"), "images/next.png", new SelectionListener() {
    			@Override
    			public void widgetSelected(SelectionEvent event) {
    				// Hose number and amount must be in the transaction before rfidSelectHose
    				// reads transaction.hoseNo.
    				updateTransaction();
    				
    				PosIntf.getInstance().rfidSelectHose(transaction.rfidCard, transaction.pumpNo, transaction.hoseNo);        					
    			}
    			
    			@Override
    			public void widgetDefaultSelected(SelectionEvent event) {
    			}
    		});
        } else {
        	btnEDC = createButton(composite, Messages.get("edc"), "images/mastercard.png", new SelectionListener() {
        		@Override
        		public void widgetSelected(SelectionEvent event) {
        			updateTransaction();
        			changePanel(new EdcSelectPanel(getShell(), transaction));
        		}

        		@Override
        		public void widgetDefaultSelected(SelectionEvent event) {
        		}
        	});
        
        	
        	btnVoucher = createButton(composite, Messages.get("voucher"), "images/barcode.png", new SelectionListener() {
        		@Override
        		public void widgetSelected(SelectionEvent event) {
        			updateTransaction();
        			changePanel(new VoucherPanel(getShell(), 3, transaction.amount, transaction));
        		}

        		@Override
        		public void widgetDefaultSelected(SelectionEvent event) {
        		}
        	});        
	        
	        btnCash = createButton(composite, Messages.get("cash"), "", new SelectionListener() {
	        	@Override
	        	public void widgetSelected(SelectionEvent event) {
	        		updateTransaction();
	        		changePanel(new PaymentPanel(getShell(), transaction));
	        	}
	
	        	@Override
	        	public void widgetDefaultSelected(SelectionEvent event) {
	        	}
	        });
        }
        
        // Starts with every forward button disabled, because the product text is still empty.
        updateButtons();
	}

	/**
	 * Adds a button to pnlPayment labelled with the amount, grouped by DecimalFormat; for example,
	 * 5000 shows as " +5,000 " where the locale groups with commas.
	 */
	protected void createAmountButton(final int amount) {
		createButton(pnlPayment, " +" + new DecimalFormat("#,##0").format(amount) + " ", GridData.FILL_BOTH, 1, 1, new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Text that is empty or not an integer, such as "12.5", counts as 0, so pressing
				// +5,000 on it gives 5000.
				int lastAmount = 0;
				try {
					lastAmount = Integer.valueOf(txtAmount.getText());
				} catch (Exception e) {}
				
				// Never exceed the RFID card limit
				int newAmount = lastAmount + amount;
				// For example, a field of 15000 plus +20,000 gives 35000; with a card limit of
				// 30000 the result is capped to 30000.
				if (transaction.rfidCard != null && newAmount > transaction.rfidCard.limit) {
					newAmount = (int) transaction.rfidCard.limit;
				}
				
				// setText fires the modify listener and so updateButtons. The caret is then placed
				// after the last character.
				txtAmount.setText(String.valueOf(newAmount));
				txtAmount.setSelection(txtAmount.getText().length());
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
	}
	
	/**
	 * Copies the chosen hose and amount into the transaction. An unknown product clears
	 * productName but leaves the earlier hoseNo, and an amount that does not parse becomes 0.
	 */
	@Override
	protected void updateTransaction() {
		Hose hose = hoseMap.get(txtProduct.getText());
		
		double amount = 0;
		try {
			amount = Double.parseDouble(txtAmount.getText());
		} catch (Exception e) {}		
		
		if (hose != null) {
			transaction.hoseNo = hose.hoseNo;
		}
		transaction.amount = amount;
		transaction.productName = hose == null ? "" : hose.productName;
		
		// Volume is derived only when the POS knows the product; for example, 50000 at a price of
		// 10000 gives 5.0. Otherwise the earlier volume stays.
		Product product = PosIntf.getInstance().getProduct(transaction.productName);
		if (product != null) {
			transaction.volume = transaction.amount / product.price;
		}
		
		// The whole amount is recorded as a cash payment detail, and this runs for every forward
		// button, including EDC and voucher.
		PaymentDetail detail = transaction.addDetail(Transaction.CASH);
		detail.setPaymentAmount(amount);
	}	
	
	/**
	 * Payment buttons require a product of this pump's hoses and, when an amount field exists, an
	 * amount above zero; text that is no number counts as none. Buttons that were never built are
	 * skipped.
	 */
	protected void updateButtons() {
		boolean canNext = hoseMap.containsKey(txtProduct.getText());
		if (txtAmount != null) {
			try {
				canNext = canNext && !txtAmount.getText().isEmpty() && Double.parseDouble(txtAmount.getText()) > 0;
			} catch (NumberFormatException e) {
				canNext = false;
			}
		}
		
		if (btnCash != null) {btnCash.setEnabled(canNext);}
		if (btnEDC != null) {btnEDC.setEnabled(canNext);}
		if (btnVoucher != null) {btnVoucher.setEnabled(canNext);}
		if (btnNext != null) {btnNext.setEnabled(canNext);}
	}
	
	/**
	 * Switches to the payment panel on the UI thread. syncExec blocks the calling thread until the
	 * switch is done. The pump and hose numbers passed in are not used.
	 */
	@Override
	public void hoseSelected(int pumpNo, int hoseNo) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				changePanel(new PaymentPanel(getShell(), transaction));
			}
		});        	
	}
	
	/**
	 * Shows the error text in the status field, run on the UI thread the same way. The error code
	 * is ignored.
	 */
	@Override
	public void errorOccured(String errCode, final String errMessage) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				txtStatus.setText(errMessage);
			}
		});
	}

}

/*
 * Shows step-by-step instructions for a card-terminal or MyPertamina payment, then runs one
 * request/response exchange with the chosen device and records the result on the shared
 * transaction. The constructor builds the UI and schedules a timer task that, 500 ms later, runs
 * on the display thread and calls processBCA, processMandiri or processMyPertamina according to
 * the edc key. Each process method builds an EdcRequest from the transaction, polls for the reply
 * while pumping UI events, and always disconnects afterwards. On success processOK adds a payment
 * detail and moves to the next panel; on failure or exception the status box shows an error and
 * Back is enabled.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.data.PaymentDetail;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.edc.EdcBca;
import com.taldera.paymentconsole.edc.EdcMandiri;
import com.taldera.paymentconsole.edc.EdcRequest;
import com.taldera.paymentconsole.edc.EdcResponse;
import com.taldera.paymentconsole.i18n.Messages;
import com.taldera.paymentconsole.mypertamina.MyPertamina;
import com.taldera.paymentconsole.window.Window;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EdcTransactionPanel extends TransactionPanel
{
	/**
	 * Reset to null at the start of every process method and assigned only after putRequest
	 * succeeds, so null after a failed attempt means no request went out; the failure branches use
	 * that to choose the connection error message.
	 */
	protected EdcResponse edcRes;
	protected String errMsg;
	
	/**
	 * Disabled while the exchange runs and enabled only on the failure and exception paths, since
	 * success navigates away from this panel.
	 */
	protected Button btnBack;
	protected Text txtStatus;
	/**
	 * Name passed to transaction.addDetail; for BCA and Mandiri it becomes "EDC_" plus the key
	 * when PPSC is not in use, so a key "X" is stored as "EDC_X", otherwise the key is used
	 * unchanged.
	 */
	protected String edcName;
	
	public EdcTransactionPanel(final Composite parent, final Transaction trans, final String edc)
	{
		super(parent, trans);
		edcName = edc;

		GridLayout framePanelGlayout = new GridLayout();
		framePanelGlayout.numColumns = 1;
		setLayout(framePanelGlayout);

		createLabelCenter1(Messages.get("transaction_edc"), SWT.BORDER, 2);
		
		// The three checks are independent ifs, and an edc key that matches none of them adds no
		// steps.
		if ( edc.equals(EdcBca.BCA) )
		{
			if ( !Configuration.isUsePPSC() )
				edcName = "EDC_" + edc;
			
			addStep(1, Messages.get("edc_bca_step1"));
			addStep(2, Messages.get("edc_bca_step2"));
			addStep(3, Messages.get("edc_bca_step3"));
			addStep(4, Messages.get("edc_bca_step4"));
			addStep(5, Messages.get("edc_bca_step5"));
			addStep(6, Messages.get("edc_bca_step6"));
		}
		
		if ( edc.equals(EdcMandiri.MANDIRI) )
		{
			if ( !Configuration.isUsePPSC() )
				edcName = "EDC_" + edc;

			addStep(1, Messages.get("edc_mandiri_step1"));
			addStep(2, Messages.get("edc_mandiri_step2"));
			addStep(3, Messages.get("edc_mandiri_step3"));
			addStep(4, Messages.get("edc_mandiri_step4"));
			addStep(5, Messages.get("edc_mandiri_step5"));
		}
		
		if ( edc.equals(MyPertamina.MYPTM_EMONEY) || edc.equals(MyPertamina.MYPTM_VOUCHER) )
		{
			addStep(1, Messages.get("edc_myptm_step1"));
			addStep(2, Messages.get("edc_myptm_step2"));
			addStep(3, Messages.get("edc_myptm_step3"));
			addStep(4, Messages.get("edc_myptm_step4"));
			addStep(5, Messages.get("edc_myptm_step5"));
		}
		
		createLabel1("\n" + Messages.get("status"));
		txtStatus = createText2("", SWT.READ_ONLY);
		
		Composite controlPanel = createComposite1(2, 1);
		btnBack = createButton(controlPanel, "Back", "images/back.png", new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				changePanel(new EdcSelectPanel(getShell(), transaction));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
		});
		btnBack.setEnabled(false);
		
		// Start the EDC transaction shortly after the panel is shown, on the UI thread
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// syncExec runs the exchange on the display thread, where SWT widgets may be
				// touched, and blocks the timer thread until it finishes.
				Display.getDefault().syncExec(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if ( edc.equals(EdcBca.BCA) )
							{
								if ( processBCA() )
									processOK();
								else
								{
									txtStatus.setText(edcRes == null ? Messages.get("err_edc_connection") : edcRes.err);
									btnBack.setEnabled(true);
								}
							}
							
							if ( edc.equals(EdcMandiri.MANDIRI) )
							{
								if ( processMandiri() )
									processOK();
								else
								{
									txtStatus.setText(edcRes == null ? Messages.get("err_edc_connection") : edcRes.err);
									btnBack.setEnabled(true);
								}
							}
							
							if ( edc.equals(MyPertamina.MYPTM_EMONEY) )
							{
								if ( processMyPertamina(MyPertamina.MYPTM_TRANS_EMONEY) )
									processOK();
								else
								{
									txtStatus.setText(edcRes == null ? Messages.get("err_edc_connection") : edcRes.err);
									btnBack.setEnabled(true);
								}
							}
							
							if ( edc.equals(MyPertamina.MYPTM_VOUCHER) )
							{
								if ( processMyPertamina(MyPertamina.MYPTM_TRANS_VOUCHER) )
									processOK();
								else
								{
									txtStatus.setText(edcRes == null ? Messages.get("err_edc_connection") : edcRes.err);
									btnBack.setEnabled(true);
								}
							}
						}
						catch ( Exception e )
						{
							txtStatus.setText(Messages.get("err_edc_connection") + "\n" + e.getMessage());
							btnBack.setEnabled(true);
						}
						
						// Cancelling ends the timer's background thread once the single run is
						// done, whether it succeeded, failed or threw.
						timer.cancel();
					}
					
					// Reached only after a process method returned true, which happens only after
					// edcRes was assigned, so edcRes is non-null here; the card number is stored
					// both as the detail's reference and as the transaction's member card.
					protected void processOK()
					{
						PaymentDetail detail = transaction.addDetail(edcName);
						detail.setPaymentAmount(transaction.getCashAmount());
						detail.refNo = edcRes.cardNo;
						detail.verifyNo = edcRes.verifyNo;

						transaction.memberCardNo = edcRes.cardNo;
						transaction.dataChanged = true;

						// An empty transaction number leads to PaymentPanel, any other value to
						// PumpTransactionPanel.
						if ( transaction.transNo.isEmpty() )
							changePanel(new PaymentPanel(getShell(), transaction));
						else
							changePanel(new PumpTransactionPanel(getShell(), transaction));
					}
				});
			}
		}, 500);
	}
	
	/**
	 * Adds a wrapping label that fills the panel width, numbered as given, so step 3 with text
	 * "Insert card" reads "3. Insert card".
	 */
	protected void addStep(final int no, final String text)
	{
		Label label = createLabel1(no + ". " + text, SWT.WRAP);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	/**
	 * Returns true only when a reply arrives with an empty err field, and false when the terminal
	 * refuses the request.
	 */
	protected boolean processBCA()
	{
		edcRes = null;
		EdcBca edc = EdcBca.getInstance();
		
		try
		{
			EdcRequest edcReq = new EdcRequest();
			edcReq.transNo = transaction.transNo;
			edcReq.transType = "";
			edcReq.productName = transaction.productName;
			edcReq.amount = transaction.amount;
			edcReq.volume = transaction.volume;
			edcReq.timestamp = transaction.transDate;
			
			if ( edc.putRequest(edcReq) )
			{
				edcRes = new EdcResponse();
				// The only ways out of this loop are getResponse returning true or an exception;
				// readAndDispatch keeps the UI painting during the wait, and the 100 ms sleep
				// applies only when no event is pending.
				while ( !edc.getResponse(edcRes) )
				{
					if ( !Window.getDisplay().readAndDispatch() )
						try { Thread.sleep(100); } catch ( InterruptedException e ) { };
				}
				
				return edcRes.err.isEmpty();
			}

			return false;
		}
		finally
		{
			// Placed in finally so the connection is released on success, on refusal and when an
			// exception escapes to the caller.
			edc.disconnect();
		}
	}
	
	/**
	 * Same flow as processBCA, but using the Mandiri terminal.
	 */
	protected boolean processMandiri()
	{
		edcRes = null;
		EdcMandiri edcMandiri = EdcMandiri.getInstance();
		
		try
		{
			EdcRequest edcReq = new EdcRequest();
			edcReq.transNo = transaction.transNo;
			edcReq.transType = "";
			edcReq.productName = transaction.productName;
			edcReq.amount = transaction.amount;
			edcReq.volume = transaction.volume;
			edcReq.timestamp = transaction.transDate;
			
			if ( edcMandiri.putRequest(edcReq) )
			{
				edcRes = new EdcResponse();
				while ( !edcMandiri.getResponse(edcRes) )
				{
					if ( !Window.getDisplay().readAndDispatch() )
						try { Thread.sleep(100); } catch ( InterruptedException e ) { };
				}
				
				return edcRes.err.isEmpty();
			}
			
			return false;
		}
		finally
		{
			edcMandiri.disconnect();
		}
	}
	
	/**
	 * Passes transType through to the request, and judges success by the reply's status matching
	 * MYPTM_STATUS_OK instead of by its err field.
	 */
	protected boolean processMyPertamina(final String transType)
	{
		edcRes = null;
		MyPertamina myPertamina = MyPertamina.getInstance();
		
		try
		{
			EdcRequest edcReq = new EdcRequest();
			edcReq.transNo = transaction.transNo;
			edcReq.transType = transType;
			edcReq.productName = transaction.productName;
			edcReq.amount = transaction.amount;
			edcReq.volume = transaction.volume;
			edcReq.timestamp = transaction.transDate;

			if ( myPertamina.putRequest(edcReq) )
			{
				edcRes = new EdcResponse();
				while ( !myPertamina.getResponse(edcRes) )
				{
					if ( !Window.getDisplay().readAndDispatch() )
						try { Thread.sleep(100); } catch ( InterruptedException e ) { };
				}
				
				return edcRes.status.equals(MyPertamina.MYPTM_STATUS_OK);
			}
			
			return false;
		}
		finally
		{
			myPertamina.disconnect();
		}
	}
}

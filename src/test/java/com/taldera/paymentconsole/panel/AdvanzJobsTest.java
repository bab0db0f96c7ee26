package com.taldera.paymentconsole.panel;

import static com.taldera.paymentconsole.TestSupport.*;
import static org.junit.Assert.*;

import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.intf.AdvanzIntf;

import java.io.File;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RFID sales and free prints through stubs/AdvanzController.java, with the web service for the
 * rest.
 */
public class AdvanzJobsTest {
	static Shell shell;
	static Process controller;

	@BeforeClass
	public static void startControllers() throws Exception {
		startStub("PosService", "18002", BASEDIR + "/stubs/pos-data.txt");
		controller = startStub("AdvanzController", "19002", BASEDIR + "/stubs/advanz-data.txt");
		settings(new String[] {"CONFIG/Use_PPSC=0", "CONFIG/Use_Advanz=1", "CONFIG/Self_Service=0",
				"WEBSERVICE/WS_Endpoint=http://127.0.0.1:18002/ServicePOS1.asmx",
				"WEBSERVICE/PPSC_Addr=127.0.0.1:19002", "WEBSERVICE/Ticket_Printer_Id=1",
				"PRINTER/Printer_Mode=0", "PRINTER/Printer_Port=advanz-receipt.txt",
				"ADVANZ/Advanz_Pump_A=1", "ADVANZ/Advanz_Hose_Count_A=2"});
		AdvanzIntf.getInstance();
		shell = new Shell(Display.getDefault());
		show(new SelectPumpPanel(shell));
	}

	@After
	public void clearReceipt() {
		new File("advanz-receipt.txt").delete();
	}

	@Test
	public void rfidCardAuthorizesThePumpAndItsSalePrints() throws Exception {
		show(new SelectPumpPanel(shell));
		((SelectPumpPanel) Panel.activePanel).processCard("8001");
		RfidCustomerPanel customer = (RfidCustomerPanel) awaitPanel(RfidCustomerPanel.class);
		assertTrue(waitFor(() -> customer.btnNext.isEnabled(), 5000));
		assertEquals("SLAMET", customer.txtDriverName.getText().trim());
		press(customer.btnNext);
		RfidSelectPumpPanel pumps = (RfidSelectPumpPanel) awaitPanel(RfidSelectPumpPanel.class);
		press((Button) pumps.getChildren()[2]);
		PresetPanel preset = (PresetPanel) Panel.activePanel;
		preset.txtProduct.setText("1");
		preset.txtAmount.setText("25000");
		press(preset.btnNext);
		PaymentPanel payment = (PaymentPanel) awaitPanel(PaymentPanel.class);
		payment.cmbPrint.setText("1");
		press(payment.btnFill);
		SelectPumpPanel after = (SelectPumpPanel) awaitPanel(SelectPumpPanel.class);

		press(after.pumpButtons.get(1));
		PumpTransactionPanel trans = (PumpTransactionPanel) awaitPanel(PumpTransactionPanel.class);
		assertEquals("PERTAMAX", trans.transaction.productName);
		assertEquals(2, trans.transaction.volume, 0.001);
		assertTrue(waitFor(() -> new File("advanz-receipt.txt").length() > 0, 5000));
		String receipt = read("advanz-receipt.txt");
		assertTrue(receipt, receipt.contains("RFID " + String.format("%20s", "8001") + "\n\u001ba\u000225,000"));
	}

	@Test
	public void blockedAndUnknownCardsAreRefused() {
		for (String[] card : new String[][] {{"8002", "Card is blocked!"}, {"9999", "Invalid card!"}}) {
			RfidCustomerPanel customer = show(new RfidCustomerPanel(shell, new Transaction(card[0])));
			assertTrue(card[0], waitFor(() -> customer.txtStatus.getText().equals(card[1]), 5000));
		}
	}

	@Test
	public void freePrintPrintsTheLinesInCopies() throws Exception {
		show(new SelectPumpPanel(shell));
		controller.getOutputStream().write("print 2 PROMO WEEK|FREE COFFEE\n".getBytes());
		controller.getOutputStream().flush();
		assertTrue(waitFor(() -> new File("advanz-receipt.txt").length() > 0, 5000));
		String receipt = read("advanz-receipt.txt");
		// each copy is a job of its own, and the file printer keeps the last
		assertTrue(receipt.contains("JAKARTA\nTEL. 021-555-0100\n\u001bd\u0001\u001ba\u0000PROMO WEEK\nFREE COFFEE\n"));
	}
}

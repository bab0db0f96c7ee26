package com.taldera.paymentconsole.panel;

import static com.taldera.paymentconsole.TestSupport.*;
import static org.junit.Assert.*;

import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.intf.PPSCIntf;
import com.taldera.paymentconsole.intf.PosIntf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's jobs in PPSC mode, against stubs/PpscController.java.
 */
public class PpscJobsTest {
	static final String[] SETTINGS = {"CONFIG/Use_PPSC=1", "CONFIG/Self_Service=0", "CONFIG/Old_RFID_Cmd=0",
			"WEBSERVICE/PPSC_Addr=127.0.0.1:19001", "PRINTER/Printer_Mode=0", "PRINTER/Printer_Port=ppsc-receipt.txt"};
	static Shell shell;
	static Process controller;

	@BeforeClass
	public static void startController() throws Exception {
		controller = startStub("PpscController", "19001", BASEDIR + "/stubs/ppsc-data.txt");
		settings(SETTINGS);
		PPSCIntf.getInstance();
		shell = new Shell(Display.getDefault());
		show(new SelectPumpPanel(shell));
		assertTrue(waitFor(() -> PosIntf.getInstance().getProductCount() == 3 && PosIntf.getInstance().getHoseCount() == 4, 10000));
	}

	@After
	public void normalMode() throws Exception {
		settings(SETTINGS);
		new File("ppsc-receipt.txt").delete();
	}

	static String awaitReceipt() throws Exception {
		assertTrue(waitFor(() -> new File("ppsc-receipt.txt").length() > 0, 10000));
		return read("ppsc-receipt.txt");
	}

	@Test
	public void startLoadsSiteDataFromController() throws Exception {
		SelectPumpPanel panel = show(new SelectPumpPanel(shell));
		assertEquals(3, panel.pumpButtons.size());
		assertEquals("SPBU 31.128.02\nTALDERA FUEL STATION\nJAKARTA", PosIntf.getInstance().getReceiptHeader());
		assertEquals(12500, PosIntf.getInstance().getProduct("PERTAMAX").price, 0);
		// each list is acknowledged with its own code
		assertTrue(read("PpscController-19001.log").contains("<- #00#0#406#"));
	}

	@Test
	public void vouchersChangeTheSaleWhichIsSavedAndPrinted() throws Exception {
		show(new SelectPumpPanel(shell));
		press(((SelectPumpPanel) Panel.activePanel).pumpButtons.get(3));
		PumpTransactionPanel trans = (PumpTransactionPanel) awaitPanel(PumpTransactionPanel.class);
		assertEquals("P0003", trans.transaction.transNo);
		press(trans.btnVoucher);
		VoucherPanel vouchers = (VoucherPanel) Panel.activePanel;
		for (String no : new String[] {"V100", "V200"}) {
			vouchers.txtVoucherNo.setText(no);
			vouchers.searchVoucher();
			assertTrue(waitFor(() -> vouchers.lblAmount.getText().startsWith(no.equals("V100") ? "50,000" : "150,000"), 5000));
		}
		press(vouchers.btnNext);
		press(((PumpTransactionPanel) Panel.activePanel).btnNext);
		press(((PaymentPanel) Panel.activePanel).btnPrint);
		assertTrue(awaitReceipt().contains("VOUCHER V100"));
		awaitPanel(SelectPumpPanel.class);

		press(((SelectPumpPanel) Panel.activePanel).pumpButtons.get(3));
		trans = (PumpTransactionPanel) awaitPanel(PumpTransactionPanel.class);
		assertEquals("VOUCHER", trans.paymentTable.getItem(1).getText(0));

		VoucherPanel check = show(new VoucherPanel(shell, 1, 0.0, null));
		check.txtVoucherNo.setText("V200");
		check.searchVoucher();
		String today = new SimpleDateFormat("dd MMM yyyy").format(new Date());
		assertTrue(waitFor(() -> check.txtStatus.getText().equals("Voucher has been used on " + today), 5000));
	}

	@Test
	public void controllerErrorsShowOnTheOpenScreen() {
		VoucherPanel check = show(new VoucherPanel(shell, 1, 0.0, null));
		check.txtVoucherNo.setText("V999");
		check.searchVoucher();
		assertTrue(waitFor(() -> check.txtStatus.getText().equals("Voucher is invalid or expired!"), 5000));

		for (String[] card : new String[][] {{"8002", "Card is blocked!"}, {"8003", "Customer is blocked!"}, {"9999", "Invalid card!"}}) {
			RfidCustomerPanel customer = show(new RfidCustomerPanel(shell, new Transaction(card[0])));
			assertTrue(card[0], waitFor(() -> customer.txtStatus.getText().equals(card[1]), 5000));
			assertFalse(customer.btnNext.isEnabled());
		}

		RfidCustomerPanel customer = show(new RfidCustomerPanel(shell, new Transaction("8001")));
		assertTrue(waitFor(() -> customer.btnNext.isEnabled(), 5000));
		customer.txtPassword.setText("0000");
		press(customer.btnNext);
		assertTrue(waitFor(() -> customer.txtStatus.getText().equals("Invalid password!"), 5000));
		// the password can be typed again
		assertTrue(customer.keypad.isEnabled());
		customer.txtPassword.setText("1111");
		press(customer.btnNext);
		awaitPanel(RfidSelectPumpPanel.class);
	}

	@Test
	public void badListsAreIgnoredAndUnaskedErrorsShown() throws Exception {
		PresetPanel preset = show(new PresetPanel(shell, new Transaction()));
		for (String frame : new String[] {"#00#00#404#5#7#8#", "#00#00#404#x#7#", "#00#00#910#"})
			controller.getOutputStream().write((frame + "\n").getBytes());
		controller.getOutputStream().flush();
		assertTrue(waitFor(() -> preset.txtStatus.getText().equals("Pump is not responding!"), 5000));
		assertEquals(3, PosIntf.getInstance().getPumpCount());
	}

	@Test
	public void selfServicePresetAuthorizesAndPrintsWhenDeliveryEnds() throws Exception {
		settings(SETTINGS, "CONFIG/Self_Service=1");
		show(new SelectPumpPanel(shell));
		SelectPumpPanel pumps = (SelectPumpPanel) Panel.activePanel;
		assertTrue(waitFor(() -> pumps.pumpButtons.get(1).isEnabled(), 5000));
		press(pumps.pumpButtons.get(1));
		PresetPanel preset = (PresetPanel) awaitPanel(PresetPanel.class);
		// the pump screen's images and fonts went with it
		assertTrue(pumps.stateImgs.get(0).isDisposed() && pumps.font24.isDisposed() && pumps.textFont.isDisposed());
		// a product of no hose of the pump, or an amount that is no number, opens no payment
		preset.txtProduct.setText("SOLAR");
		preset.txtAmount.setText("50000");
		assertFalse(preset.btnCash.isEnabled());
		preset.txtProduct.setText("PERTAMAX");
		preset.txtAmount.setText("-");
		assertFalse(preset.btnCash.isEnabled());
		// Del takes the digit before the caret, and the next key goes where it was
		preset.txtAmount.setText("5000");
		preset.txtAmount.setSelection(1);
		for (String k : new String[] {"Del", "5", "0"})
			key(preset.numKeypad, k);
		assertEquals("50000", preset.txtAmount.getText());
		Font keys = preset.numKeypad.getFont();
		press(preset.btnCash);
		assertTrue(keys.isDisposed());
		PaymentPanel payment = (PaymentPanel) Panel.activePanel;
		assertEquals(4, payment.transaction.volume, 0.001);
		press(payment.btnFill);
		SelectPumpPanel after = (SelectPumpPanel) awaitPanel(SelectPumpPanel.class);
		assertTrue(waitFor(() -> !after.pumpButtons.get(1).isEnabled(), 5000));
		String receipt = awaitReceipt();
		assertEquals(2, receipt.split("TOTAL HARGA : Rp 50,000").length - 1);
		assertTrue(receipt.contains("CASH \n\u001ba\u000250,000"));
	}

	static void key(Composite keypad, String text) {
		for (Control c : keypad.getChildren())
			if (((Button) c).getText().equals(text))
				press((Button) c);
	}

	@Test
	public void presetPaidByVouchers() throws Exception {
		Transaction t = new Transaction();
		t.pumpNo = 2;
		PresetPanel preset = show(new PresetPanel(shell, t));
		preset.txtProduct.setText("SOLAR");
		preset.txtAmount.setText("68000");
		press(preset.btnVoucher);
		VoucherPanel vouchers = (VoucherPanel) Panel.activePanel;
		vouchers.txtVoucherNo.setText("V400");
		vouchers.searchVoucher();
		assertTrue(waitFor(() -> vouchers.btnNext.isEnabled(), 5000));
		press(vouchers.btnNext);
		PaymentPanel payment = (PaymentPanel) Panel.activePanel;
		payment.cmbPrint.setText("1");
		press(payment.btnFill);
		String receipt = awaitReceipt();
		assertTrue(receipt, receipt.contains("VOUCHER V400\n\u001ba\u000275,000"));
		assertTrue(receipt.contains("Volume      : 10.000 L"));
	}

	void rfidSale(String amount) throws Exception {
		SelectPumpPanel pumps = show(new SelectPumpPanel(shell));
		pumps.processCard("8001");
		RfidCustomerPanel customer = (RfidCustomerPanel) awaitPanel(RfidCustomerPanel.class);
		assertTrue(waitFor(() -> customer.btnNext.isEnabled(), 5000));
		assertEquals("200,000", customer.txtLimit.getText());
		customer.txtPassword.setText("1111");
		press(customer.btnNext);
		RfidSelectPumpPanel selectPump = (RfidSelectPumpPanel) awaitPanel(RfidSelectPumpPanel.class);
		Font pumpFont = ((Button) selectPump.getChildren()[2]).getFont();
		press((Button) selectPump.getChildren()[2]);
		assertTrue(pumpFont.isDisposed());
		PresetPanel preset = (PresetPanel) Panel.activePanel;
		preset.txtProduct.setText("PERTALITE");
		if (amount != null)
			preset.txtAmount.setText(amount);
		press(preset.btnNext);
		PaymentPanel payment = (PaymentPanel) awaitPanel(PaymentPanel.class);
		payment.cmbPrint.setText("1");
		press(payment.btnFill);
		awaitPanel(SelectPumpPanel.class);
	}

	@Test
	public void rfidCardAuthorizesThePresetAndPrintsTheSale() throws Exception {
		rfidSale("30000");
		String receipt = awaitReceipt();
		assertTrue(receipt.contains("RFID 8001\n\u001ba\u000230,000"));
		assertTrue(receipt.contains("PT ANGKUTAN\nPengguna    : SLAMET\nNo. Kend.   : B 1234 CD"));
	}

	@Test
	public void oldRfidCommandFillsUpToTheLimit() throws Exception {
		settings(SETTINGS, "CONFIG/Old_RFID_Cmd=1");
		rfidSale(null);
		assertTrue(awaitReceipt().contains("RFID 8001\n\u001ba\u0002200,000"));
	}
}

/*
 * Drives the console's panels and PosIntf against the PosService stub on port 18001, with the file
 * printer writing to ws-receipt.txt. Each test shows a panel on the shared shell, presses its
 * buttons through the TestSupport helpers, then checks Panel.activePanel, table rows, status
 * texts, the receipt file or the saved ini. The settings are written once in startService and
 * nothing resets them between tests, so the PPSC_Addr saved by the settings test stays in force
 * for any test that runs after it. The stub's data is shared too, so a voucher used by one test
 * stays used for the rest.
 */
package com.taldera.paymentconsole.panel;

import static com.taldera.paymentconsole.TestSupport.*;
import static org.junit.Assert.*;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.data.Member;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.intf.PosIntf;
import com.taldera.paymentconsole.window.MainWindow;

import java.io.File;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's jobs in web service mode, against stubs/PosService.java.
 */
public class WebServiceJobsTest {
	/**
	 * Created once for the class; every panel in these tests is shown on it.
	 */
	static Shell shell;

	@BeforeClass
	public static void startService() throws Exception {
		startStub("PosService", "18001", BASEDIR + "/stubs/pos-data.txt");
		// The endpoint's port is the one passed to the stub, 18001, and Use_PPSC=0 selects the web
		// service mode.
		settings(new String[] {"CONFIG/Use_PPSC=0", "CONFIG/Self_Service=0",
				"WEBSERVICE/WS_Endpoint=http://127.0.0.1:18001/ServicePOS1.asmx",
				"PRINTER/Printer_Mode=0", "PRINTER/Printer_Port=ws-receipt.txt"});
		shell = new Shell(Display.getDefault());
	}

	// The pump screen rebuilds itself once the pump list has come.
	static SelectPumpPanel pumpScreen() {
		// The active panel is returned instead of the new instance, since after the rebuild the
		// active one holds the loaded pump buttons.
		show(new SelectPumpPanel(shell));
		return (SelectPumpPanel) Panel.activePanel;
	}

	@Test
	public void startOpensPumpScreenWithSiteData() {
		// run() blocks in the event loop until the shell closes, so the check is queued on a 1500
		// ms timer first; closing the shell is what lets run() return.
		Display.getDefault().timerExec(1500, () -> {
			assertTrue(Panel.activePanel instanceof SelectPumpPanel);
			MainWindow.getInstance().getShell().close();
		});
		MainWindow.getInstance().run();
		// These checks run after run() returns and test the site data loaded during startup.
		assertTrue(PosIntf.getInstance().getReceiptHeader().startsWith("SPBU 31.128.02\nTALDERA FUEL STATION"));
		assertEquals("TERIMA KASIH\nSELAMAT JALAN", PosIntf.getInstance().getReceiptFooter());
		assertEquals(3, PosIntf.getInstance().getPumpCount());
	}

	@Test
	public void pumpShowsLastSaleAndPrintsIt() throws Exception {
		SelectPumpPanel panel = pumpScreen();
		press(panel.pumpButtons.get(2));
		assertTrue(Panel.activePanel instanceof PumpTransactionPanel);
		PumpTransactionPanel trans = (PumpTransactionPanel) Panel.activePanel;
		assertEquals("T0002", trans.transaction.transNo);
		assertEquals(2, trans.paymentTable.getItemCount());
		assertEquals("EDC_BCA", trans.paymentTable.getItem(1).getText(0));
		assertEquals("36,000", trans.paymentTable.getItem(1).getText(1));

		press(trans.btnPrint);
		// The file is read right after the press with no wait, so printing is expected to finish
		// inside the button's handler.
		String receipt = read("ws-receipt.txt");
		assertTrue(receipt.contains("No. Urut    : T0002"));
		assertTrue(receipt.contains("EDC BCA 4111********1111"));
		assertTrue(Panel.activePanel instanceof SelectPumpPanel);
	}

	@Test
	public void vouchersPayTheSaleAndAreUsedAfterwards() throws Exception {
		SelectPumpPanel panel = pumpScreen();
		press(panel.pumpButtons.get(1));
		PumpTransactionPanel trans = (PumpTransactionPanel) Panel.activePanel;
		assertEquals("T0003", trans.transaction.transNo);
		press(trans.btnVoucher);
		VoucherPanel vouchers = (VoucherPanel) Panel.activePanel;
		for (String no : new String[] {"V100", "V200"}) {
			vouchers.txtVoucherNo.setText(no);
			vouchers.searchVoucher();
		}
		// Both searches run before this single check, so the figure before the slash covers both
		// vouchers, not just the last one searched.
		assertEquals("150,000 / 120,000", vouchers.lblAmount.getText());
		press(vouchers.btnNext);
		trans = (PumpTransactionPanel) Panel.activePanel;
		assertEquals("VOUCHER", trans.paymentTable.getItem(1).getText(0));
		press(trans.btnNext);
		PaymentPanel payment = (PaymentPanel) Panel.activePanel;
		// Deleting first means the read below can only see this sale's receipt and not one left by
		// the earlier print test.
		new File("ws-receipt.txt").delete();
		press(payment.btnPrint);
		assertTrue(Panel.activePanel instanceof SelectPumpPanel);
		assertTrue(read("ws-receipt.txt").contains("VOUCHER V200"));

		// the saved sale comes back with its voucher lines, and the voucher is used
		press(pumpScreen().pumpButtons.get(1));
		trans = (PumpTransactionPanel) Panel.activePanel;
		assertEquals("VOUCHER", trans.paymentTable.getItem(0).getText(0));
		assertEquals("V100", trans.paymentTable.getItem(0).getText(2));
		// A fresh voucher panel checks V100 on its own, away from the sale it was used on.
		VoucherPanel check = show(new VoucherPanel(shell, 1, 0.0, null));
		check.txtVoucherNo.setText("V100");
		check.searchVoucher();
		assertEquals("Voucher has been used on 17 Dec 2026", check.txtStatus.getText());
	}

	@Test
	public void checkVoucherShowsNominalOrWhyNot() {
		VoucherPanel check = show(new VoucherPanel(shell, 1, 0.0, null));
		check.txtVoucherNo.setText("V400");
		check.searchVoucher();
		assertEquals("75,000", check.txtNominal.getText());
		assertEquals("30 Jun 2027", check.txtExpired.getText());
		assertEquals("", check.txtStatus.getText());

		check.txtVoucherNo.setText("V300");
		check.searchVoucher();
		assertEquals("Voucher is invalid or not activated!", check.txtStatus.getText());

		check.txtVoucherNo.setText("NOPE");
		check.searchVoucher();
		assertEquals("Voucher is invalid or expired!", check.txtStatus.getText());
	}

	@Test
	public void settingsAreSavedAndThePumpScreenReloads() throws Exception {
		ConfigPanel config = show(new ConfigPanel(shell));
		assertEquals("http://127.0.0.1:18001/ServicePOS1.asmx", config.txtWebService.getText());
		config.txtPPSCAddr.setText("127.0.0.1:9999");
		Composite buttons = (Composite) config.getChildren()[config.getChildren().length - 1];
		// The third button of the last child composite saves; both the ini text and Configuration
		// are then checked for the new address.
		press((Button) buttons.getChildren()[2]);
		assertTrue(Panel.activePanel instanceof SelectPumpPanel);
		assertEquals(3, ((SelectPumpPanel) Panel.activePanel).pumpButtons.size());
		assertTrue(read("PaymentConsole.ini").contains("PPSC_Addr = 127.0.0.1:9999"));
		assertEquals("127.0.0.1:9999", Configuration.get("WEBSERVICE", "PPSC_Addr"));
	}

	@Test
	public void billboardAfterIdleAndStartReturns() {
		SelectPumpPanel panel = pumpScreen();
		// Moving t0 back 300,001 ms puts the idle time one millisecond past 300,000 ms, so the
		// pump screen switches to the billboard; waitFor allows 3000 ms for that.
		panel.t0 = System.currentTimeMillis() - 300001;
		assertTrue(waitFor(() -> Panel.activePanel instanceof BillboardPanel, 3000));
		Composite buttons = (Composite) Panel.activePanel.getChildren()[2];
		press((Button) buttons.getChildren()[0]);
		assertTrue(Panel.activePanel instanceof SelectPumpPanel);
	}

	@Test
	public void serviceRefusesSaleWithoutNumber() {
		PaymentPanel payment = show(new PaymentPanel(shell, new Transaction()));
		// The payment panel is shown first because the service's refusal is written to the open
		// panel's status text.
		PosIntf.getInstance().saveTransaction(new Transaction());
		assertEquals("No transaction number", payment.txtStatus.getText());
	}

	@Test
	public void loggedInUserIsRecordedOnSavedSales() {
		Transaction t = new Transaction();
		assertFalse(PosIntf.getInstance().authUser("101", "9999", t));
		assertTrue(PosIntf.getInstance().authUser("101", "1234", t));
		assertEquals("ANDI", t.userName);

		t.transNo = "T0100";
		t.pumpNo = 3;
		t.amount = 50000;
		t.addDetail(Transaction.CASH).setPaymentAmount(50000);
		PosIntf.getInstance().saveTransaction(t);
		// Clearing the current user before the reload makes sure the ANDI on the loaded sale comes
		// from the saved record.
		PosIntf.getInstance().currentUserName = "";
		Transaction[] loaded = new Transaction[1];
		// The anonymous panel keeps whatever transaction pumpTransactionChanged delivers; the
		// assertion right after requestPumpTransaction expects that callback to have run
		// synchronously.
		show(new Panel(shell) {
			@Override
			public void pumpTransactionChanged(int pumpNo, Transaction trans) {
				loaded[0] = trans;
			}
		});
		PosIntf.getInstance().requestPumpTransaction(3);
		assertEquals("T0100", loaded[0].transNo);
		assertEquals("ANDI", loaded[0].userName);
	}

	@Test
	public void otherVersionsCallsAnswerFromTheService() throws Exception {
		assertEquals("REG", PosIntf.getInstance().getMemberGroups()[0].memberGroupId);
		Member member = PosIntf.getInstance().getMemberByCard("7001");
		assertEquals("BUDI SANTOSO", member.memberName);
		// An unknown card gives null rather than an empty member.
		assertNull(PosIntf.getInstance().getMemberByCard("7999"));
		assertArrayEquals(new String[] {"1", "2"}, PosIntf.getInstance().getPumpNosByIP());
		assertEquals("PERTALITE", PosIntf.getInstance().getPumpHoses(1)[1].productName);
	}
}

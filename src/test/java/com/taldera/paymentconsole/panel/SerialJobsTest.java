package com.taldera.paymentconsole.panel;

import static com.taldera.paymentconsole.TestSupport.*;
import static org.junit.Assert.*;

import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.edc.EdcBca;
import com.taldera.paymentconsole.edc.EdcMandiri;
import com.taldera.paymentconsole.edc.EdcRequest;
import com.taldera.paymentconsole.edc.EdcResponse;
import com.taldera.paymentconsole.intf.GraphicReceipt;
import com.taldera.paymentconsole.intf.PPSCIntf;
import com.taldera.paymentconsole.intf.PosIntf;
import com.taldera.paymentconsole.intf.Receipt;
import com.taldera.paymentconsole.mypertamina.MyPertamina;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Card terminals, the RFID reader and the serial printer, on socat pairs with the stand-ins of
 * stubs/SerialDevices.java; sales are saved and authorized through the PPSC stand-in.
 */
public class SerialJobsTest {
	static String bca, mandiri, myptm, rfid, printer, loose;
	static Process reader;
	static Shell shell;
	static String[] base;

	@BeforeClass
	public static void startDevices() throws Exception {
		bca = serialPair("ttyBCA");
		mandiri = serialPair("ttyMDR");
		myptm = serialPair("ttyMYP");
		rfid = serialPair("ttyRF");
		printer = serialPair("ttyPRN", "open:serial-printer.out,creat,trunc");
		loose = serialPair("ttyCHK");
		System.setProperty("gnu.io.rxtx.SerialPorts", String.join(":", bca, mandiri, myptm, rfid, printer, loose));
		startStub("SerialDevices", "bca", "ttyBCA1", "1000000");
		startStub("SerialDevices", "mandiri", "ttyMDR1", "1000000");
		startStub("SerialDevices", "myptm", "ttyMYP1", "1000000");
		reader = startStub("SerialDevices", "rfid", "ttyRF1");
		startStub("PpscController", "19003", BASEDIR + "/stubs/ppsc-data.txt");
		base = new String[] {"CONFIG/Use_PPSC=1", "CONFIG/Self_Service=0", "WEBSERVICE/PPSC_Addr=127.0.0.1:19003",
				"EDC/BCA_Port=" + bca, "EDC/Mandiri_Port=" + mandiri, "MYPTM/MYPTM_Port=" + myptm,
				"PRINTER/Printer_Mode=0", "PRINTER/Printer_Port=serial-receipt.txt"};
		settings(base);
		PPSCIntf.getInstance();
		shell = new Shell(Display.getDefault());
		show(new SelectPumpPanel(shell));
		assertTrue(waitFor(() -> PosIntf.getInstance().getHoseCount() == 4, 10000));
	}

	@After
	public void clearReceipt() throws Exception {
		settings(base);
		new File("serial-receipt.txt").delete();
	}

	static Transaction sale(double amount) {
		Transaction t = new Transaction();
		t.transNo = "S0001";
		t.pumpNo = 3;
		t.productName = "PERTALITE";
		t.amount = amount;
		t.addDetail(Transaction.CASH).setPaymentAmount(amount);
		return t;
	}

	@Test
	public void bankCardPaysTheSaleWhichIsSavedAndPrinted() throws Exception {
		show(new SelectPumpPanel(shell));
		assertTrue(waitFor(() -> ((SelectPumpPanel) Panel.activePanel).pumpButtons.size() == 3, 10000));
		press(((SelectPumpPanel) Panel.activePanel).pumpButtons.get(3));
		press(((PumpTransactionPanel) awaitPanel(PumpTransactionPanel.class)).btnEDC);
		press(((EdcSelectPanel) Panel.activePanel).btnBCA);
		PumpTransactionPanel trans = (PumpTransactionPanel) awaitPanel(PumpTransactionPanel.class);
		assertEquals("BCA", trans.paymentTable.getItem(1).getText(0));
		assertEquals("455633******1234", trans.paymentTable.getItem(1).getText(2));
		press(trans.btnNext);
		press(((PaymentPanel) Panel.activePanel).btnPrint);
		assertTrue(waitFor(() -> new File("serial-receipt.txt").length() > 0, 5000));
		assertTrue(read("serial-receipt.txt").contains("BCA 455633******1234\n\u001ba\u0002120,000"));
	}

	@Test
	public void terminalsDeclineOverTheirLimit() {
		String[][] cases = {{EdcBca.BCA, "[51] Connecting to EDC failed, please retry!"},
				{EdcMandiri.MANDIRI, "[ERR] EDC Error!"}, {MyPertamina.MYPTM_VOUCHER, "Balance is not enough"}};
		for (String[] c : cases) {
			EdcTransactionPanel panel = show(new EdcTransactionPanel(shell, sale(2000000), c[0]));
			assertTrue(c[0], waitFor(() -> panel.btnBack.isEnabled(), 15000));
			assertEquals(c[1], panel.txtStatus.getText().trim());
		}
	}

	@Test
	public void mandiriAndMyPertaminaApprove() {
		for (String edc : new String[] {EdcMandiri.MANDIRI, MyPertamina.MYPTM_EMONEY}) {
			show(new EdcTransactionPanel(shell, sale(50000), edc));
			PumpTransactionPanel trans = (PumpTransactionPanel) awaitPanel(PumpTransactionPanel.class);
			assertEquals(edc, trans.paymentTable.getItem(1).getText(0));
			assertEquals("50,000", trans.paymentTable.getItem(1).getText(1));
			assertEquals(edc.equals(EdcMandiri.MANDIRI) ? "6032********5678" : "6019000011112222", trans.paymentTable.getItem(1).getText(2));
		}
	}

	@Test
	public void presetPaidByCardTerminal() throws Exception {
		Transaction t = new Transaction();
		t.pumpNo = 2;
		PresetPanel preset = show(new PresetPanel(shell, t));
		preset.txtProduct.setText("SOLAR");
		preset.txtAmount.setText("34000");
		press(preset.btnEDC);
		press(((EdcSelectPanel) Panel.activePanel).btnMandiri);
		PaymentPanel payment = (PaymentPanel) awaitPanel(PaymentPanel.class);
		payment.cmbPrint.setText("1");
		press(payment.btnFill);
		assertTrue(waitFor(() -> new File("serial-receipt.txt").length() > 0, 10000));
		String receipt = read("serial-receipt.txt");
		assertTrue(receipt, receipt.contains("Mandiri 6032********5678\n\u001ba\u000234,000"));
	}

	@Test
	public void settingsListTheSerialPortsAndSaveTheChosen() throws Exception {
		settings(base, "EDC/BCA_Port=");
		ConfigPanel config = show(new ConfigPanel(shell));
		assertTrue(Arrays.asList(config.cmbBcaPort.getItems()).containsAll(List.of(bca, mandiri, myptm, rfid)));
		assertEquals(mandiri, config.cmbMandiriPort.getText());
		config.cmbBcaPort.setText(bca);
		config.cmbPrinterMode.setText("Serial");
		config.txtPrinterPort.setText(printer);
		Composite buttons = (Composite) config.getChildren()[config.getChildren().length - 1];
		press((Button) buttons.getChildren()[2]);
		String ini = read("PaymentConsole.ini");
		assertTrue(ini.contains("BCA_Port = " + bca));
		assertTrue(ini.contains("Printer_Mode = 1"));
		assertTrue(ini.contains("Printer_Port = " + printer));
	}

	@Test
	public void tappedCardOpensTheCardScreen() throws Exception {
		settings(base, "RFID/RFID_Port=" + rfid);
		show(new SelectPumpPanel(shell));
		// as at every start, the pump list arrives while the first screen's reader holds the port;
		// the card is tapped once that reader's last pass is over
		Thread.sleep(300);
		PosIntf.getInstance().pumpListChanged();
		Thread.sleep(2500);
		// the reader is polled by opening the port for a second; a card that arrives unread just
		// before the port closes is lost, as with the real reader
		for (int i = 0; i < 3 && !(Panel.activePanel instanceof RfidCustomerPanel); i++) {
			reader.getOutputStream().write("8001\n".getBytes());
			reader.getOutputStream().flush();
			waitFor(() -> Panel.activePanel instanceof RfidCustomerPanel, 2500);
		}
		RfidCustomerPanel customer = (RfidCustomerPanel) awaitPanel(RfidCustomerPanel.class);
		assertTrue(waitFor(() -> customer.txtDriverName.getText().equals("SLAMET"), 5000));
		show(new Panel(shell));
	}

	@Test
	public void serialPrinterGetsTheReceiptBytes() throws Exception {
		settings(base, "PRINTER/Printer_Mode=1", "PRINTER/Printer_Port=" + printer);
		new GraphicReceipt(new Receipt(sale(120000))).print(1);
		assertTrue(waitFor(() -> new File("serial-printer.out").length() > 0, 5000));
		Thread.sleep(500);
		String bytes = read("serial-printer.out");
		assertTrue(bytes.startsWith("\u001b@"));
		assertTrue(bytes.contains("No. Urut    : S0001\n"));
		assertTrue(bytes.endsWith("\u001dVB\u0003"));
	}

	@Test
	public void badChecksumsAreRefused() throws Exception {
		settings(base, "EDC/BCA_Port=" + loose, "MYPTM/MYPTM_Port=" + loose);
		try (FileInputStream in = new FileInputStream("ttyCHK1"); FileOutputStream out = new FileOutputStream("ttyCHK1")) {
			EdcBca edc = EdcBca.getInstance();
			assertTrue(edc.connect());
			String data = String.format("%-200s", "101");
			out.write(("\u0002\u0002\u0000" + data + "\u0003\u0077").getBytes("ISO-8859-1"));
			out.flush();
			Thread.sleep(300);
			assertFalse(edc.getResponse(new EdcResponse()));
			assertEquals(0x15, in.read());
			edc.disconnect();

			MyPertamina myptm = MyPertamina.getInstance();
			assertTrue(myptm.connect());
			out.write("00010051Declined                                                    X".getBytes("ISO-8859-1"));
			out.flush();
			Thread.sleep(300);
			assertFalse(myptm.getResponse(new EdcResponse()));
			assertEquals(21, in.read());
			myptm.disconnect();
		}
	}

	static String frame(String body) {
		char x = 0;
		for (char c : body.toCharArray())
			x ^= c;
		return "\u0002" + body + x;
	}

	@Test(timeout = 60000)
	public void terminalFramesInPartsOrCutShortAreAnswered() throws Exception {
		settings(base, "EDC/BCA_Port=" + loose, "EDC/Mandiri_Port=" + loose);
		try (FileInputStream in = new FileInputStream("ttyCHK1"); FileOutputStream out = new FileOutputStream("ttyCHK1")) {
			EdcBca bca = EdcBca.getInstance();
			assertTrue(bca.connect());
			// a sale above 21,474,836.47 goes out whole
			out.write(6);
			EdcRequest req = new EdcRequest();
			req.transNo = "S0001";
			req.amount = 25000000;
			assertTrue(bca.putRequest(req));
			byte[] request = new byte[155];
			DataInputStream terminal = new DataInputStream(in);
			terminal.readFully(request);
			assertEquals("002500000000", new String(request, "ISO-8859-1").substring(6, 18));

			// the LRC may come after the data
			String answer = frame("\u0002\u0000" + String.format("%-200s", "101" + "0".repeat(24) + String.format("%-19s", "455633******1234")
					+ "2812" + "00" + String.format("%-12s", "") + "123456") + "\u0003");
			out.write(answer.substring(0, 203).getBytes("ISO-8859-1"));
			Thread.sleep(300);
			new Thread(() -> {
				try {
					Thread.sleep(500);
					out.write(answer.substring(203).getBytes("ISO-8859-1"));
				} catch (Exception e) {
				}
			}).start();
			EdcResponse res = new EdcResponse();
			assertTrue(bca.getResponse(res));
			assertEquals(6, in.read());
			assertEquals("123456", res.approvalCode);
			// one that stops before its end is refused
			out.write(answer.substring(0, 203).getBytes("ISO-8859-1"));
			Thread.sleep(300);
			assertFalse(bca.getResponse(new EdcResponse()));
			assertEquals(0x15, in.read());
			bca.disconnect();

			EdcMandiri edc = EdcMandiri.getInstance();
			assertTrue(edc.connect());
			out.write(6);
			assertTrue(edc.putRequest(req));
			terminal.readFully(new byte[40]);
			// an empty reply and one with no ETX are refused, a reply of status alone is an error
			for (String reply : new String[] {"\u0003", "MDR00001", "MDR00001|SETTLEMENT OK\u0003"}) {
				out.write(("\u0002\u00011000" + reply).getBytes("ISO-8859-1"));
				Thread.sleep(300);
				res = new EdcResponse();
				assertEquals(reply, reply.length() > 8, edc.getResponse(res));
				assertEquals(reply.length() > 8 ? 6 : 0x15, in.read());
			}
			assertEquals("[ERR] EDC Error!", res.err);
			edc.disconnect();
		}
	}
}

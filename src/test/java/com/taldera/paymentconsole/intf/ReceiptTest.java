package com.taldera.paymentconsole.intf;

import static com.taldera.paymentconsole.TestSupport.*;
import static org.junit.Assert.*;

import com.taldera.paymentconsole.data.Transaction;

import org.junit.Before;
import org.junit.Test;

/**
 * The receipt text, through the file printer the settings name.
 */
public class ReceiptTest {
	Transaction t = new Transaction();

	@Before
	public void setUp() throws Exception {
		settings(new String[] {"PRINTER/Printer_Mode=0", "PRINTER/Printer_Port=receipt-test.txt"});
		PosIntf.getInstance().setReceiptHeader("SITE 1\nMAIN ROAD");
		PosIntf.getInstance().setReceiptFooter("THANK YOU");
		t.transNo = "R001";
		t.pumpNo = 4;
		t.productName = "SOLAR";
		t.price = 6800;
		t.volume = 25;
		t.amount = 170000;
		t.addDetail(Transaction.CASH).setPaymentAmount(70000);
		t.addDetail("EDC_MANDIRI").setPaymentAmount(100000);
		t.details.get(1).refNo = "5264****0001";
	}

	@Test
	public void receiptListsSaleAndPaymentLines() throws Exception {
		new GraphicReceipt(new Receipt(t)).print(1);
		String r = read("receipt-test.txt");
		assertTrue(r.startsWith("\u001b@"));
		assertTrue(r.contains("SITE 1\nMAIN ROAD\n"));
		assertTrue(r.contains("No. Pump    : 4\n"));
		assertTrue(r.contains("Volume      : 25.000 L\n"));
		assertTrue(r.contains("TOTAL HARGA : Rp 170,000\n"));
		assertTrue(r.contains("CASH \n\u001ba\u000270,000\n"));
		assertTrue(r.contains("EDC MANDIRI 5264****0001\n\u001ba\u0002100,000\n"));
		assertTrue(r.contains("TOTAL CHARGE\n\u001ba\u0002170,000\n"));
		assertTrue(r.contains("THANK YOU\n"));
		assertTrue(r.endsWith("\u001dVB\u0003"));
	}

	@Test
	public void overpaymentPrintsAfterTheTotal() throws Exception {
		t.addDetail(Transaction.VOUCHER).setPaymentAmount(100000);
		new GraphicReceipt(new Receipt(t)).print(1);
		String r = read("receipt-test.txt");
		assertTrue(r.contains("TOTAL CHARGE\n\u001ba\u0002170,000\n"));
		int total = r.indexOf("TOTAL CHARGE");
		assertTrue(r.indexOf("NOREFUND ", total) > total);
		assertTrue(r.contains("NOREFUND \n\u001ba\u000230,000\n"));
	}
}

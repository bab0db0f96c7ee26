/*
 * Drives a MyPertamina EDC terminal over a serial link, with one request and one reply per
 * transaction. putRequest packs the transaction into a fixed-width text frame ending in an XOR
 * check character. It reconnects and sends that frame up to three times, until the terminal
 * answers ACK. getResponse then parses the reply from the inherited receive buffer, checks its
 * check character, answers ACK or NAK and records the payment method. The one shared instance
 * carries the connection and paymentMethod between these calls, so getPaymentMethod has meaning
 * only after getResponse.
 */
package com.taldera.paymentconsole.mypertamina;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.edc.EdcRequest;
import com.taldera.paymentconsole.edc.EdcResponse;
import com.taldera.paymentconsole.edc.EdcSerial;
import com.taldera.paymentconsole.util.ErrorLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MyPertamina extends EdcSerial {
	public static MyPertamina instance;

	public static String MYPTM = "MYPTM";
	public static String MYPTM_PORT = MYPTM + "_Port";
	
	public static String MYPTM_MEMBER_GROUP_ID = "MYPTM";
	public static String MYPTM_MEMBER_GROUP_NAME = "MY PERTAMINA";
	public static String MYPTM_EMONEY = MYPTM_MEMBER_GROUP_ID + "_EMONEY";
	public static String MYPTM_VOUCHER = MYPTM_MEMBER_GROUP_ID + "_VOUCHER";
	
	/**
	 * Transaction codes are sent as the first 4 characters of a request and come back as the first
	 * 4 characters of the reply.
	 */
	public static String MYPTM_TRANS_CHECK = "0000";
	public static String MYPTM_TRANS_EMONEY = "0001";
	public static String MYPTM_TRANS_LOYALTY = "1001";
	public static String MYPTM_TRANS_VOUCHER = "2001";
	
	/**
	 * A reply with any other status carries a 60-character error text instead of a reference and
	 * card number.
	 */
	public static String MYPTM_STATUS_OK = "0000";
	
	/*
	 * Variables sub class
	 */
	
	public String paymentMethod = "";
	
	/*
	 * Methods
	 */
	
	public static MyPertamina getInstance() {
		// The instance is created on the first call and reused on every later call.
		if (instance == null)
			instance = new MyPertamina();
		return instance;
	}
	
	/**
	 * Returns MYPTM_EMONEY or MYPTM_VOUCHER after a reply of those transaction types, or an empty
	 * string otherwise.
	 */
	public String getPaymentMethod() {
		return paymentMethod;
	}
	
	public boolean connect() {
		// The baud rate is set on every connect because putRequest reconnects before each attempt;
		// the port name comes from the MYPTM section of the configuration.
		baudRate = 115200;
		return connect(MYPTM, Configuration.get(MYPTM, MYPTM_PORT));
	}
	
	/**
	 * XORs every byte of the data, in the platform default charset, into one value and returns it
	 * as a single character. For example, "AB" gives 0x41 ^ 0x42 = 0x03, and an empty string gives
	 * character 0.
	 */
	protected String lrc(String data) {
		byte[] bytes = data.getBytes();
		byte LRC = 0;
		for (int i = 0; i < bytes.length; ++i) {
            LRC ^= bytes[i];
        }        
		return Character.toString((char)LRC);
	}

	@Override
	public boolean putRequest(EdcRequest edcReq) {
		String msgData = "";
		String msgFrame = "";
		boolean ack = false;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// Spaces become underscores first, so "BIO SOLAR" becomes "BIO_SOLAR" and is then
			// mapped to "SOLAR".
			String productName = edcReq.productName.replaceAll(" ", "_");
			// map product names to the names known by the EDC
			if (productName.equals("VIGAS"))
				productName = "PERTAMINA_VIGAS";
			else if (productName.equals("BIO_SOLAR"))
				productName = "SOLAR";
			// The layout is the 4-char type, the product padded to 20, the amount rounded and
			// padded to 10, the volume with 3 decimals padded to 10, and yyyyMMddHHmmss. For
			// example, 15000.6 gives "15001" and 1.5 gives "1.500". Locale.ROOT keeps the dot as
			// the decimal separator, and padding never cuts longer values.
			msgData = edcReq.transType +
						String.format("%-20s", productName) +
						String.format("%-10s", String.valueOf(Math.round(edcReq.amount))) +
						String.format("%-10s", String.format(Locale.ROOT, "%.3f",edcReq.volume)) +
						String.format("%-14s", sdf.format(edcReq.timestamp));
			msgFrame = msgData + lrc(msgData);
			
			// 2 times retry
			for (int i = 0; i <= 2; i++) {
				// Bytes left over from an earlier exchange are dropped so that the first buffered
				// character is this attempt's reply.
				while (!buffer.isEmpty())
					buffer.pollFirst();
				disconnect();
				// A failed reconnect ends all attempts and returns false.
				if (!connect()) {
					return ack;
				}
				write(msgFrame);
				long t = Calendar.getInstance().getTimeInMillis();
				// Polls about every 100 ms and stops waiting after roughly 5 seconds if the buffer
				// is still empty.
				while (buffer.isEmpty()) {
					read();
					if (buffer.isEmpty()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						if (Calendar.getInstance().getTimeInMillis() - t > 5000) 
							break;
					}
				}
				
				// ACK
				if (Character.valueOf(ACK).equals(buffer.peekFirst())) {
					ack = true;
					buffer.pollFirst();
					break;
				}
				else {
					// a NAK or no reply is tried again, anything else aborts
					if (!buffer.isEmpty() && buffer.peekFirst() != NAK) {
						Character c = buffer.pollFirst();
						ErrorLog.write(new Exception("Read from EDC MyPTM : [" + Character.getNumericValue(c) + "]"));
						return ack;
					}
					else {
						// Removes the NAK, or does nothing when the buffer is empty, before the
						// next attempt.
						buffer.pollFirst();
					}
				}
			}
		} catch (Exception e) {
			// Any exception is logged and reported as no ACK.
			ErrorLog.write(e);
		}
        return ack;
	}
	
	@Override
	public boolean getResponse(EdcResponse res) {
		String msgData = "";
		String msgLRC = "";
		try {
			read();
			// With fewer than 8 characters the header is incomplete, and nothing has been consumed
			// yet.
			if (buffer.size() < 8)
				return false;
			msgData = readBuffer(8);
			res.transType = msgData.substring(0, 4);
			res.status = msgData.substring(4, 8);
			if (res.status.equals(MYPTM_STATUS_OK)) {
				// A success reply continues with a 20-character reference, then a 16-character
				// card number.
				res.refCode = readBuffer(20);
				res.cardNo = readBuffer(16);
				// A blank or non-numeric card number is replaced with 16 zeros.
				if (res.cardNo.trim().isEmpty())
					res.cardNo = "0000000000000000";
				try {
					Double.parseDouble(res.cardNo);
				} catch (Exception ex) {
					res.cardNo = "0000000000000000";
				}
				res.err = "";
				// The expected check character is computed over the fields as they are stored in
				// res.
				msgData = res.transType + res.status + res.refCode + res.cardNo;
				msgLRC = lrc(msgData);
			}
			else {
				res.refCode = "";
				res.cardNo = "";
				// A failure reply continues with a 60-character error text.
				res.err = readBuffer(60);
				msgData = res.transType + res.status + res.err;
				msgLRC = lrc(msgData);
			}
			
			// The payment method is set before the check character is verified, so it changes even
			// when NAK is sent.
			if (res.transType.equals(MYPTM_TRANS_EMONEY))
				paymentMethod = MYPTM_EMONEY;
			else if (res.transType.equals(MYPTM_TRANS_VOUCHER))
				paymentMethod = MYPTM_VOUCHER;
			else
				paymentMethod = "";
				
			// The last character is the terminal's check character: a match is answered with ACK
			// and true, a mismatch with NAK and false.
			String lrc = readBuffer(1);
			if (lrc.equals(msgLRC)) {
				write(ACK);
				return true;
			}
			else {
				write(NAK);
				return false;
			}
		} catch (Exception e) {
			ErrorLog.write(e);
		}
	    return false;
	}

	@Override
	public boolean settlement() {
		return false;
	}

	@Override
	public boolean reprint() {
		return false;
	}

	@Override
	public boolean review() {
		return false;
	}
}

/*
 * Drives a card payment terminal over the serial link inherited from EdcSerial. Sale, settlement,
 * reprint and inquiry each fill a BcaRequest with fixed values and connect if needed. They then
 * hand it to sendRequest, which frames it as STX, a two-byte BCD length, fixed-width data fields,
 * ETX and an XOR check byte, then waits for ACK or NAK. After that, getResponse is called:
 * receiveResponse checks and acknowledges a reply frame and cuts it into a BcaResponse, whose
 * approved fields are copied into the caller's EdcResponse. The inherited buffer carries bytes
 * from read to these methods, and lastInvoiceNo carries each parsed reply's invoice number into
 * the next reprint.
 */
package com.taldera.paymentconsole.edc;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.util.ErrorLog;

import java.util.Calendar;

public class EdcBca extends EdcSerial {
	public static EdcBca instance;
	
	/**
	 * Creates the one shared instance on first call and returns that same object afterwards, so
	 * lastInvoiceNo is shared by every caller of getInstance.
	 */
	public static EdcBca getInstance() {
		if (EdcBca.instance == null) {
			EdcBca.instance = new EdcBca();
		}
		
		return EdcBca.instance;
	}
	
	@Override
	public String getPaymentMethod() {
		return "EDC_BCA";
	}
	
	public static String BCA = "BCA";
	public static String BCA_PORT = "BCA_Port";
	
	private static char BCA_VERSION = '1';
	private static String TRX_SALE = "01";
	private static String TRX_SETTLEMENT = "10";
	private static String TRX_REPRINT = "19";
	private static String TRX_INQUIRY = "20";
	
	/**
	 * The port comes from the BCA_Port entry of the EDC configuration section, passed along with
	 * the name BCA.
	 */
	@Override
	public boolean connect() {
		return super.connect(BCA, Configuration.get("EDC", BCA_PORT));
	}
	
	/**
	 * Invoice number of the last reply parsed by receiveResponse; reprint sends it, and before any
	 * reply it is empty and goes out as six spaces.
	 */
	public String lastInvoiceNo = "";
	
	/**
	 * Fields of one outgoing frame; sendRequest pads each string to its width, so a null string
	 * field makes the send fail with a logged exception.
	 */
	protected class BcaRequest {
		public char version;
		public String transType;
		public double transAmount;
		public double otherAmount;
		public String pan;
		public String expDate;
		public String cancelReason;
		public String invoiceNo;
		public String authCode;
		public String installmentFlag;
		public String redeemFlag;
		public String dccFlag;
		public String installmentPlan;
		public String installmentTenor;
		public String genericData;
		public String reffNumber;
	}
	
	@Override
	public boolean putRequest(EdcRequest edcReq) {
		BcaRequest req = new BcaRequest();
		req.version = EdcBca.BCA_VERSION;
		req.transType = EdcBca.TRX_SALE;
		req.transAmount = edcReq.amount;
		req.otherAmount = 0;
		req.pan = "";
		req.expDate = "";
		req.cancelReason = "";
		req.invoiceNo = edcReq.transNo;
		req.authCode = "";
		req.installmentFlag = "";
		req.redeemFlag = "";
		req.dccFlag = "";
		req.installmentPlan = "";
		req.installmentTenor = "";
		req.genericData = "";
		req.reffNumber = "";
		
		// Connects only when isConnected reports no link; a failed connect sends nothing and
		// returns false.
		if (!this.isConnected()) {
			if (!this.connect()) {
				return false;
			}
		}
		
		if (sendRequest(req)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean settlement() {
		BcaRequest req = new BcaRequest();
		req.version = EdcBca.BCA_VERSION;
		// Settlement, reprint and inquiry differ from a sale in the type code, the zero amounts,
		// dccFlag "N" and the invoice number.
		req.transType = EdcBca.TRX_SETTLEMENT;
		req.transAmount = 0;
		req.otherAmount = 0;
		req.pan = "";
		req.expDate = "";
		req.cancelReason = "";
		req.invoiceNo = "";
		req.authCode = "";
		req.installmentFlag = "";
		req.redeemFlag = "";
		req.dccFlag = "N";
		req.installmentPlan = "";
		req.installmentTenor = "";
		req.genericData = "";
		req.reffNumber = "";
		
		if (!this.isConnected()) {
			if (!this.connect()) {
				return false;
			}
		}
		
		if (sendRequest(req)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean reprint() {
		BcaRequest req = new BcaRequest();
		req.version = EdcBca.BCA_VERSION;
		req.transType = EdcBca.TRX_REPRINT;
		req.transAmount = 0;
		req.otherAmount = 0;
		req.pan = "";
		req.expDate = "";
		req.cancelReason = "";
		req.invoiceNo = this.lastInvoiceNo;
		req.authCode = "";
		req.installmentFlag = "";
		req.redeemFlag = "";
		req.dccFlag = "N";
		req.installmentPlan = "";
		req.installmentTenor = "";
		req.genericData = "";
		req.reffNumber = "";
		
		if (!this.isConnected()) {
			if (!this.connect()) {
				return false;
			}
		}
		
		if (sendRequest(req)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean review() {
		BcaRequest req = new BcaRequest();
		req.version = EdcBca.BCA_VERSION;
		req.transType = EdcBca.TRX_INQUIRY;
		req.transAmount = 0;
		req.otherAmount = 0;
		req.pan = "";
		req.expDate = "";
		req.cancelReason = "";
		req.invoiceNo = "";
		req.authCode = "";
		req.installmentFlag = "";
		req.redeemFlag = "";
		req.dccFlag = "N";
		req.installmentPlan = "";
		req.installmentTenor = "";
		req.genericData = "";
		req.reffNumber = "";
		
		if (!this.isConnected()) {
			if (!this.connect()) {
				return false;
			}
		}
		
		if (sendRequest(req)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Maps one hexadecimal digit, either case, to its 4-bit string, e.g. 'c' gives "1100"; any
	 * other character gives "0000".
	 */
	protected String biner(char c) {
		c = Character.toUpperCase(c);
		
		if (c == '0') return "0000";
		else if (c == '1') return "0001";
		else if (c == '2') return "0010";
		else if (c == '3') return "0011";
		else if (c == '4') return "0100";
		else if (c == '5') return "0101";
		else if (c == '6') return "0110";
		else if (c == '7') return "0111";
		else if (c == '8') return "1000";
		else if (c == '9') return "1001";
		else if (c == 'A') return "1010";
		else if (c == 'B') return "1011";
		else if (c == 'C') return "1100";
		else if (c == 'D') return "1101";
		else if (c == 'E') return "1110";
		else if (c == 'F') return "1111";
		
		return "0000";
	}
	
	/**
	 * Left-pads to max characters with ch, e.g. ("42", 6, " ") gives "    42"; a message already
	 * max long or longer comes back unchanged, so it widens its field and shifts every later field
	 * in the frame.
	 */
	protected String lpad(String message, int max, String ch) {
		String result = "";
		
		if (message.length() < max) {
			for (int i=0; i<(max-message.length()); i++) {
				result += ch;
			}
		}
		
		result += message;
		
		return result;
	}
	
	/**
	 * Reads a string of 0s and 1s as a base-2 number, e.g. "00001010" gives 10; a non-digit
	 * character throws NumberFormatException.
	 */
	protected int binaryToDec(String message) {
		int result = 0;
		
		for (int i=0; i<message.length(); i++) {
			result = result*2 + Integer.valueOf(message.substring(i, i+1));
		}
		
		return result;
	}
	
	// packs each pair of decimal digits into one character
	protected String bcd(String data) {
		// Example: "0150" gives the characters 0x01 and 0x50; an odd-length string throws on its
		// last digit.
		String res = "";
		
		for (int i=0; i<data.length(); i+=2) {
			int x = (Integer.valueOf(data.substring(i, i+1))*16) + Integer.valueOf(data.substring(i+1, i+2));
			res += Character.toString((char)x);
		}
		
		return res;
	}
	
	/**
	 * Writes each character code as two uppercase hex digits, e.g. "A" (65) gives "41"; only codes
	 * 0 to 255 give exactly two digits, which lrc and receiveResponse rely on.
	 */
	protected String toHex(String message) {
		String result = "";
		
		for (int i=0; i<message.length(); i++) {
			int ascii = message.charAt(i);
			
			if ((ascii/16) >= 10) {
				result += Character.toString((char)((ascii/16-10)+'A'));
			} else {
				result += (ascii/16);
			}
			if ((ascii%16) >= 10) {
				result += Character.toString((char)((ascii%16-10)+'A'));
			} else {
				result += (ascii%16);
			}
		}
		
		return result;
	}
	
	// XOR of all bytes of length, data and ETX, returned as an 8-bit binary string
	protected String lrc(String msgLength, String perintah) {
		// The check spans the length bytes, the data and ETX but not STX, and receiveResponse
		// recomputes it over the same span.
		String hexa = toHex(msgLength+perintah+Character.toString(ETX));
		String result = "00000000";
		
		// Each hex pair is one byte: both digits go through biner into an 8-bit string, which is
		// XORed bit by bit into the running result.
		for (int i=0; i<(hexa.length()/2); i++) {
			String binary = biner(hexa.charAt(i*2));
			binary += biner(hexa.charAt((i*2)+1));
			
			String bits = "";
			for (int j=0; j<8; j++) {
				int resultBit = Integer.valueOf(result.substring(j, j+1));
				int binaryBit = Integer.valueOf(binary.substring(j, j+1));
				Integer xorBit = resultBit ^ binaryBit;
				
				bits += lpad(xorBit.toString(), 1, "0");
			}
			
			result = bits;
		}
		
		return result;
	}
	
	protected boolean sendRequest(BcaRequest bcaRequest) {
		String msgData = "";
		try {
			// biner then binaryToDec turn the version digit into its byte value, so '1' is sent as
			// the byte 1, not the character '1'.
			msgData += Character.toString((char)binaryToDec(biner(bcaRequest.version)));
			msgData += lpad(bcaRequest.transType, 2, "0");
			// Amounts go out in hundredths as 12 zero-padded digits; the cast truncates, so 125.5
			// becomes 12550 and then "000000012550".
			msgData += lpad(Long.toString((long)(bcaRequest.transAmount * 100)), 12, "0");
			msgData += lpad(Long.toString((long)(bcaRequest.otherAmount * 100)), 12, "0");
			msgData += lpad(bcaRequest.pan, 19, " ");
			msgData += lpad(bcaRequest.expDate, 4, " ");
			msgData += lpad(bcaRequest.cancelReason, 2, " ");
			msgData += lpad(bcaRequest.invoiceNo, 6, " ");
			msgData += lpad(bcaRequest.authCode, 6, " ");
			msgData += lpad(bcaRequest.installmentFlag, 1, " ");
			msgData += lpad(bcaRequest.redeemFlag, 1, " ");
			msgData += lpad(bcaRequest.dccFlag, 1, " ");
			msgData += lpad(bcaRequest.installmentPlan, 3, " ");
			msgData += lpad(bcaRequest.installmentTenor, 2, " ");
			msgData += lpad(bcaRequest.genericData, 12, " ");
			msgData += lpad(bcaRequest.reffNumber, 12, " ");
			// The widths before this sum to 96, so this filler brings the data to 150 characters
			// when no field overflows.
			msgData += lpad("", 54, " ");
			
			// The data length as four decimal digits packed into two bytes: 150 gives "0150", then
			// bytes 0x01 and 0x50.
			String msgLength = bcd(lpad(Integer.valueOf(msgData.length()).toString(), 4, "0"));
			
			// lrc returns eight bits, and binaryToDec turns them back into the single check
			// character.
			String msgLRC = Character.toString((char)binaryToDec(lrc(msgLength, msgData)));
			String msgFrame = Character.toString(STX)+msgLength+msgData+Character.toString(ETX)+msgLRC;
			
			// Up to three sends: NAK resends the same frame, ACK returns true, and any other byte
			// or no reply within 5 seconds returns false; a third NAK ends the loop with false.
			for (int i=0; i<=2; i++) {
				// Stale bytes are dropped before each send so only a byte arriving after this
				// write is taken as the answer.
				while (!buffer.isEmpty()) {
					buffer.pollFirst();
				}
				
				write(msgFrame);
				
				long t = Calendar.getInstance().getTimeInMillis();
				while (buffer.isEmpty()) {
					read();
					
					if (buffer.isEmpty()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
					
					long elapsed = Calendar.getInstance().getTimeInMillis() - t;
					if (elapsed > 5000) {
						break;
					}
				}
				
				if (buffer.peekFirst() == ACK) {
					buffer.pollFirst();
					
					return true;
				} else if (buffer.peekFirst() == NAK) {
					buffer.pollFirst();
					
					continue;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			ErrorLog.write(e);
		}
		
		return false;
	}

	protected class BcaResponse {
		public String version;
		public String transType;
		public double transAmount;
		public double otherAmount;
		public String pan;
		public String expDate;
		public String respCode;
		public String respText;
		public String rrn;
		public String approvalCode;
		public String transDate;
		public String transTime;
		public String merchantId;
		public String terminalId;
		public String offlineFlag;
		public String cardholderName;
		public String panCashierCard;
		public String invoiceNo;
	}
	
	/**
	 * Returns false at once when fewer than 3 bytes are buffered or the first is not STX, so the
	 * caller has to keep calling until a frame has arrived.
	 */
	protected boolean receiveResponse(BcaResponse res) {
		String data = "";
		
		try {
			read();
			if (buffer.size() < 3) {
				return false;
			}
			if (buffer.peekFirst() != STX) {
				return false;
			}
			
			// Takes STX and the two length bytes off the buffer; data keeps all three, hence the
			// substring from index 1.
			data = readBuffer(3);
			
			// The BCD length bytes are read back as decimal through their hex digits: 0x01 0x50
			// gives "0150", which gives 150.
			int l = Integer.valueOf(toHex(data.substring(1, 3)));
			
			// the data, ETX and LRC; a frame not complete within 5 seconds is refused
			long t = Calendar.getInstance().getTimeInMillis();
			// l+2 covers the data plus ETX and the check byte.
			while (buffer.size() < l+2) {
				read();
				
				if (buffer.size() < l+2) {
					if (Calendar.getInstance().getTimeInMillis() - t > 5000) {
						buffer.clear();
						write(EdcBca.NAK);
						
						return false;
					}
					Thread.sleep(100);
				}
			}
			data = readBuffer(l+2);
			
			// The length bytes are rebuilt from l so the check is recomputed over the same span
			// the sender used.
			String msgLength = bcd(lpad(Integer.valueOf(l).toString(), 4, "0"));
			String msgLRC = Character.toString((char)binaryToDec(lrc(msgLength, data.substring(0, l))));
			
			// Only the final check byte is compared; the received byte before it, where ETX
			// belongs, is not itself tested.
			if (msgLRC.equals(data.substring(l+1, l+2))) {
				// ACK goes out before the fields are cut, so a frame that then fails to parse has
				// already been acknowledged and ends in a logged exception and false.
				write(EdcBca.ACK);
			} else {
				write(EdcBca.NAK);
				
				return false;
			}
			
			int idx = 0;
			// Fixed-width fields from offset 0 end at offset 156, so shorter data throws and is
			// logged; version is kept as its two hex digits, e.g. "01".
			res.version = toHex(data.substring(idx, idx+=1));
			res.transType = data.substring(idx, idx+=2).trim();
			res.transAmount = Double.valueOf(data.substring(idx, idx+=12).trim());
			res.otherAmount = Double.valueOf(data.substring(idx, idx+=12).trim());
			res.pan = data.substring(idx, idx+=19).trim();
			res.expDate = data.substring(idx, idx+=4).trim();
			res.respCode = data.substring(idx, idx+=2);
			// Any code other than "00" gets this one fixed text; getResponse reports the code
			// beside it.
			if (!res.respCode.equals("00")) {
				res.respText = "Connecting to EDC failed, please retry!";
			}
			res.rrn = data.substring(idx, idx+=12).trim();
			res.approvalCode = data.substring(idx, idx+=6).trim();
			res.transDate = data.substring(idx, idx+=8).trim();
			res.transTime = data.substring(idx, idx+=6).trim();
			res.merchantId = data.substring(idx, idx+=15).trim();
			res.terminalId = data.substring(idx, idx+=8).trim();
			res.offlineFlag = data.substring(idx, idx+=1).trim();
			res.cardholderName = data.substring(idx, idx+=26).trim();
			res.panCashierCard = data.substring(idx, idx+=16).trim();
			res.invoiceNo = data.substring(idx, idx+=6).trim();
			
			// Updated on every parsed reply, approved or declined, and read by the next reprint.
			this.lastInvoiceNo = res.invoiceNo;
			
			return true;
		} catch (Exception e) {
			ErrorLog.write(e);
		}
		
		return false;
	}
	
	/**
	 * Returns true once a frame is received and parsed, approved or declined, with a decline
	 * setting err; false means no complete valid frame yet, or a failed check or parse.
	 */
	@Override
	public boolean getResponse(EdcResponse edcRes) {
		BcaResponse res = new BcaResponse();
		
		if (!this.isConnected()) {
			if (!this.connect()) {
				return false;
			}
		}
		
		if (this.receiveResponse(res)) {
			if (res.respCode.equals("00")) {
				// An approved reply with an empty approval code leaves edcRes untouched.
				if (!res.approvalCode.isEmpty()) {
					edcRes.cardNo = res.pan.trim();
					// Pads the card number to 16 characters with leading asterisks, e.g. a
					// 4-character pan gives twelve asterisks followed by those four.
					while (edcRes.cardNo.length() < 16) {
						edcRes.cardNo = "*"+edcRes.cardNo;
					}
					edcRes.pan = res.pan;
					edcRes.merchantId = res.merchantId;
					edcRes.terminalId = res.terminalId;
					edcRes.transType = res.transType;
					edcRes.transAmount = res.transAmount;
					edcRes.otherAmount = res.otherAmount;
					edcRes.transDate = res.transDate;
					edcRes.transTime = res.transTime;
					// Approval code and invoice number joined by a comma, e.g. "123456,000123".
					edcRes.verifyNo = res.approvalCode+","+res.invoiceNo;
					edcRes.approvalCode = res.approvalCode;
					edcRes.invoiceNo = res.invoiceNo;
				}
			} else {
				edcRes.err = "["+res.respCode+"] "+res.respText;
			}
			
			return true;
		} else {
			return false;
		}
	}
}

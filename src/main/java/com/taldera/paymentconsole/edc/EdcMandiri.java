package com.taldera.paymentconsole.edc;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.util.ErrorLog;

import java.util.Calendar;

public class EdcMandiri extends EdcSerial {
	public static EdcMandiri instance;
	
	public static EdcMandiri getInstance() {
		if (EdcMandiri.instance == null) {
			EdcMandiri.instance = new EdcMandiri();
		}
		
		return EdcMandiri.instance;
	}
	
	@Override
	public String getPaymentMethod() {
		return "EDC_MANDIRI";
	}

	public static String MANDIRI = "Mandiri";
	public static String MANDIRI_PORT = "Mandiri_Port";
	
	private static char TRX_REGULAR = '1';
	private static char TRX_SALE = '0';
	private static char TRX_NONREGULAR = '3';
	private static char TRX_SETTLEMENT = '0';
	
	@Override
	public boolean connect() {
		return super.connect(MANDIRI, Configuration.get("EDC", MANDIRI_PORT));
	}

	public String lastInvoiceNo = "";
	
	protected class MandiriRequest {
		public char version;
		public char transType;
		public double transAmount;
		public String invoiceNo;
	}
	
	@Override
	public boolean putRequest(EdcRequest edcReq) {
		MandiriRequest req = new MandiriRequest();
		req.version = EdcMandiri.TRX_REGULAR;
		req.transType = EdcMandiri.TRX_SALE;
		req.transAmount = edcReq.amount*100;
		req.invoiceNo = edcReq.transNo;
		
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
		MandiriRequest req = new MandiriRequest();
		req.version = EdcMandiri.TRX_NONREGULAR;
		req.transType = EdcMandiri.TRX_SETTLEMENT;
		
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
		return false;
	}

	@Override
	public boolean review() {
		return false;
	}
	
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
	
	protected boolean sendRequest(MandiriRequest mandiriRequest) {
		String msgData = "";
		try {
			msgData += Character.toString(STX);
			msgData += Character.toString('\u0001');
			msgData += mandiriRequest.version;
			msgData += mandiriRequest.transType;
			msgData += lpad(Integer.toString((int)(mandiriRequest.transAmount / 100)), 12, "0"); // Amount
			msgData += lpad(Integer.toString(0), 12, "0");
			msgData += lpad("0", 10, "0");
			
			msgData += Character.toString(ETX);
			
			// XOR checksum over every byte after STX
			int msgCRC = 0;
			for (int i=1; i<msgData.length(); i++) {
				int charCode = msgData.charAt(i);
				
				msgCRC = msgCRC ^ charCode;
			}
			
			msgData += Character.toString((char) msgCRC);
			
			for (int i=0; i<=10; i++) {
				while (!buffer.isEmpty()) {
					buffer.pollFirst();
				}
				
				write(msgData);
				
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
				
				Character c = buffer.peekFirst();
				if ((c != null) && (c == ACK)) {
					buffer.pollFirst();
					return true;
				} else if ((c != null) && (c == NAK)) {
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

	protected class MandiriResponse {
		public String transType;
		public double transAmount;
		public double otherAmount;
		public String pan;
		public String approvalCode = "";
		public String transDate;
		public String transTime;
		public String merchantId;
		public String terminalId;
		public String invoiceNo;
		public String status;
	}
	
	protected boolean receiveResponse(MandiriResponse res) {
		String data = "";
		
		try {
			read();
			if (buffer.size() < 6) {
				return false;
			}
			if (buffer.peekFirst() != STX) {
				return false;
			}
			
			data = readBuffer(6);
			
			// an ETX not found within 5 seconds refuses the frame
			int l = -1;
			long t = Calendar.getInstance().getTimeInMillis();
			while (l < 0) {
				read();
				
				Character[] buf = buffer.toArray(new Character[0]);
				for (int i=0; i<buf.length; i++) {
					if (buf[i] == ETX) {
						l = i;
						break;
					}
				}
				
				if (l < 0) {
					if (Calendar.getInstance().getTimeInMillis() - t > 5000) {
						buffer.clear();
						write(EdcMandiri.NAK);
						
						return false;
					}
					Thread.sleep(100);
				}
			}
			
			data = readBuffer(l);
			
			String dataSplit[] = data.split("\\|");
			
			if (dataSplit.length >= 13) {
				write(EdcMandiri.ACK);
			} else if (dataSplit.length >= 2) {
				write(EdcMandiri.ACK);
			} else {
				// the terminal sends the frame again from its STX
				buffer.clear();
				write(EdcMandiri.NAK);
				
				return false;
			}
			
			if (dataSplit.length >= 13) {
				res.transType = dataSplit[5];
				res.transAmount = Double.parseDouble(dataSplit[12].replace(",", ""));
				res.otherAmount = 0;
				res.pan = dataSplit[3];
				res.approvalCode = dataSplit[11];
				res.transDate = dataSplit[8];
				res.transTime = dataSplit[9];
				res.merchantId = dataSplit[1];
				res.terminalId = dataSplit[0];
				res.invoiceNo = dataSplit[10];
				
				this.lastInvoiceNo = res.invoiceNo;
			} else {
				res.status = dataSplit[1];
			}
		
			return true;
		} catch (Exception e) {
			ErrorLog.write(e);
		}
		
		return false;
	}

	@Override
	public boolean getResponse(EdcResponse edcRes) {
		MandiriResponse res = new MandiriResponse();
		
		if (!this.isConnected()) {
			if (!this.connect()) {
				return false;
			}
		}
		
		if (this.receiveResponse(res)) {
			if (!res.approvalCode.isEmpty()) {
				edcRes.cardNo = res.pan.trim();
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
				edcRes.verifyNo = res.approvalCode+","+res.invoiceNo;
				edcRes.approvalCode = res.approvalCode;
				edcRes.invoiceNo = res.invoiceNo;
			} else {
				edcRes.err = "[ERR] EDC Error!";
			}
			
			return true;
		} else {
			return false;
		}
	}
}

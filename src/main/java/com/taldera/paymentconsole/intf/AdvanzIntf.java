/*
 * Talks to a payment controller over a socket using framed text messages. Each outgoing frame is
 * STX, a header, a two-char command, data, a CRC32 hex checksum and ETX; the header holds the
 * interface id, a sequence number and zero-padded local and destination IPv4 addresses. A thread
 * started by the constructor polls every 100 ms, taking at most one frame per pass and dispatching
 * it by command code to the shared PosIntf. Each send records its command in unackedCmd, so a
 * later ACK can be tied to an RFID authorization request through the pump and hose saved by
 * authorizeRfid. When Advanz is enabled, the constructor also builds PosIntf's hose list from up
 * to four configured pumps.
 */
package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.data.Hose;
import com.taldera.paymentconsole.data.PaymentDetail;
import com.taldera.paymentconsole.data.RfidCard;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.i18n.Messages;
import com.taldera.paymentconsole.util.ErrorLog;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.zip.CRC32;

public class AdvanzIntf extends SocketIntf {

	public static String ADVANZ = "ADVANZ";
	public static String ADVANZ_PUMP_A = "Advanz_Pump_A";
	public static String ADVANZ_PUMP_B = "Advanz_Pump_B";
	public static String ADVANZ_PUMP_C = "Advanz_Pump_C";
	public static String ADVANZ_PUMP_D = "Advanz_Pump_D";
	public static String ADVANZ_HOSE_COUNT_A = "Advanz_Hose_Count_A";
	public static String ADVANZ_HOSE_COUNT_B = "Advanz_Hose_Count_B";
	public static String ADVANZ_HOSE_COUNT_C = "Advanz_Hose_Count_C";
	public static String ADVANZ_HOSE_COUNT_D = "Advanz_Hose_Count_D";
	public static char STX = 0x01;
	public static char ETX = 0x02;
	public static String CMD_00_ACK = "00";
	public static String CMD_04_PRINT_ACK = "04";
	public static String CMD_56_REQ_RFID_INFO = "56";
	public static String CMD_57_RFID_INFO = "57";
	public static String CMD_58_REQ_RFID_AUTHORIZATION = "58";
	public static String CMD_81_FREE_PRINT = "81";
	public static String CMD_98_REQ_LAST_RECEIPT = "98";
	public static String CMD_99_RECEIPT = "99";
	
	private static AdvanzIntf instance;
	
	protected boolean threadCancelled = false;
	protected String host, port;
	protected Thread connThread; 
	
	/**
	 * seqNo starts at -1 so the first frame sent carries sequence 00.
	 */
	protected int iftID=0, seqNo=-1;
	protected String rfidCardNo="", unackedCmd="", lastCmd="";
	protected int lastPumpNo=0, lastHoseNo=0;
	
	/**
	 * Each pump slot is read separately. A missing or non-numeric pump number or hose count leaves
	 * that slot with 0 hoses, so it adds nothing to the list.
	 */
	private AdvanzIntf() {
		if(Configuration.isUseAdvanz()) {
			int[] pumpNos = new int[4];
			int[] hoseCounts = new int[4];
			
			try {
				pumpNos[0] = Integer.parseInt(Configuration.get(ADVANZ, ADVANZ_PUMP_A));
				hoseCounts[0] = Integer.parseInt(Configuration.get(ADVANZ, ADVANZ_HOSE_COUNT_A));
			} catch (Exception e) {
				hoseCounts[0] = 0;
			}
			
			try {
				pumpNos[1] = Integer.parseInt(Configuration.get(ADVANZ, ADVANZ_PUMP_B));
				hoseCounts[1] = Integer.parseInt(Configuration.get(ADVANZ, ADVANZ_HOSE_COUNT_B));
			} catch (Exception e) {
				hoseCounts[1] = 0;
			}
			
			try {
				pumpNos[2] = Integer.parseInt(Configuration.get(ADVANZ, ADVANZ_PUMP_C));
				hoseCounts[2] = Integer.parseInt(Configuration.get(ADVANZ, ADVANZ_HOSE_COUNT_C));
			} catch (Exception e) {
				hoseCounts[2] = 0;
			}
			
			try {
				pumpNos[3] = Integer.parseInt(Configuration.get(ADVANZ, ADVANZ_PUMP_D));
				hoseCounts[3] = Integer.parseInt(Configuration.get(ADVANZ, ADVANZ_HOSE_COUNT_D));
			} catch (Exception e) {
				hoseCounts[3] = 0;
			}
			
			// The list is sized to the sum of the counts, and each pump's hoses are numbered from
			// 1 with the number as product name. For example, counts 2,3,0,0 give 5 entries: pump
			// A hoses 1–2, then pump B hoses 1–3.
			PosIntf.getInstance().hoseList = new Hose[hoseCounts[0] + hoseCounts[1] + hoseCounts[2] + hoseCounts[3]];
			int x = 0;
			Hose hose;
			for(int i = 0; i < hoseCounts[0]; i++) {
				hose = new Hose();
				hose.pumpNo = pumpNos[0];
				hose.hoseNo = i + 1;
				hose.productName = String.valueOf(i+1);
				PosIntf.getInstance().hoseList[x] = hose;
				x++;
			}
			for(int i = 0; i < hoseCounts[1]; i++) {
				hose = new Hose();
				hose.pumpNo = pumpNos[1];
				hose.hoseNo = i + 1;
				hose.productName = String.valueOf(i+1);
				PosIntf.getInstance().hoseList[x] = hose;
				x++;
			}
			for(int i = 0; i < hoseCounts[2]; i++) {
				hose = new Hose();
				hose.pumpNo = pumpNos[2];
				hose.hoseNo = i + 1;
				hose.productName = String.valueOf(i+1);
				PosIntf.getInstance().hoseList[x] = hose;
				x++;
			}
			for(int i = 0; i < hoseCounts[3]; i++) {
				hose = new Hose();
				hose.pumpNo = pumpNos[3];
				hose.hoseNo = i + 1;
				hose.productName = String.valueOf(i+1);
				PosIntf.getInstance().hoseList[x] = hose;
				x++;
			}
			
			PosIntf.getInstance().hoseListChanged();
		}

		// The thread starts whether or not Advanz is enabled and runs until cancelThread. Any
		// exception in a pass disconnects and pauses 3 s, and the next pass reconnects inside
		// processResponse.
		connThread = new Thread() {
			@Override
			public void run() {
				while (!threadCancelled) {
					try {
						processResponse();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					} catch (Exception e) {
						disconnect();
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e1) {
						}
					}
				}
			}
		};
		connThread.start();
	}
	
	/**
	 * The first call builds the instance, which also starts the polling thread.
	 */
	public static AdvanzIntf getInstance() {
		if (instance == null) {
			instance = new AdvanzIntf();
		}
		return instance;
	}

	public boolean connect() {
		String ppscAddr = Configuration.get(PosIntf.WEBSERVICE, PosIntf.PPSC_ADDR);
		// An empty address keeps the previous host and port. A value without ':' throws when
		// reading parts[1].
		if (!ppscAddr.isEmpty()) {
			String[] parts = ppscAddr.split(":");
			host = parts[0]; port = parts[1];
		}
		return connect(host, port);
	}
	
	public void cancelThread() {
		threadCancelled = true;
	}

	protected void sendAck(String status) {
		try {
			send(CMD_00_ACK, status);
		} catch (IOException e) { }
	}

	/**
	 * The print ACK data is the transaction number followed by "1".
	 */
	protected void sendPrintAck(Transaction trans) {
		try {
			send(CMD_04_PRINT_ACK, trans.transNo + "1");
		} catch (IOException e) { }
	}
	
	public void processResponse() throws IOException {
		if(!isConnected()) connect();
		read();
		
		// Drops everything up to and including the first STX. When no STX is buffered, nothing is
		// removed.
		readBufferUntil(STX);
		// The result ends with ETX, and it is empty while no ETX is buffered.
		String s = readBufferUntil(ETX);
		
		if(!s.isEmpty()) {
			// put the leading STX back so the field offsets count from the frame start
	        s = STX + s;
			// The command sits at 35..36 because STX (1) + iftID (2) + seq (2) + two 15-char
			// dotted addresses = 35 chars come before it.
			String cmd = s.substring(35, 37);
			if(cmd.equals(CMD_00_ACK)) {
				// The status only matters when the last unacknowledged send was an authorization
				// request: "1" authorizes the pump and hose saved by authorizeRfid, and "2" and
				// "3" report errors.
				String status = s.substring(37, 38);
				if(unackedCmd.equals(CMD_58_REQ_RFID_AUTHORIZATION)) {
					if(status.equals("2")) PosIntf.getInstance().setError("2", Messages.get("card_blocked"));
					else if(status.equals("3")) PosIntf.getInstance().setError("3", Messages.get("invalid_nozzle"));
					else if(status.equals("1")) PosIntf.getInstance().pumpAuthorized(lastPumpNo, lastHoseNo);
				} 
				
				// Any ACK clears the pending command, whatever it answered.
				unackedCmd = "";
				
			} else if(cmd.equals(CMD_57_RFID_INFO)) {
				// Any parse failure is logged and drops the message without a reply.
				try {
					// Status "0" reports an invalid card, "1" loads the card, "2" reports it
					// blocked, and other values are ignored. The card number is at 37..56, driver
					// 60..99, limit 178..190, vehicle 191..200 and pool 201..220; only the pool
					// name is trimmed.
					String status = s.substring(57, 58);
					if(status.equals("0")) {
						PosIntf.getInstance().setError(status, Messages.get("invalid_card"));
					} else if(status.equals("1")) {
						RfidCard rfidCard = new RfidCard(s.substring(37, 57));
						rfidCard.poolName = s.substring(201, 221).trim();
						rfidCard.driverName = s.substring(60, 100);
						rfidCard.vehicleNo = s.substring(191, 201);
						rfidCard.limit = Double.parseDouble(s.substring(178, 191));
						PosIntf.getInstance().loadRfidCard(rfidCard);
					} else if(status.equals("2")) {
						PosIntf.getInstance().setError(status, Messages.get("card_blocked"));
					}
				} catch (Exception e) {
					ErrorLog.write(e);
				}
			} else if(cmd.equals(CMD_81_FREE_PRINT)) {
				// Copies is one digit at 40, and the receipt text runs from 44 to 12 chars before
				// the frame end. This branch has no catch, so a parse failure reaches the polling
				// loop and disconnects.
				int copies = Integer.parseInt(s.substring(40, 41));
				String receipt = s.substring(44, s.length()-12);
				// If a split yields a single line, LF and then CR are tried as separators.
				String[] lines = receipt.split("\r\n");
				if(lines.length==1) lines = receipt.split("\n");
				if(lines.length==1) lines = receipt.split("\r");
				PosIntf.getInstance().freePrint(lines, copies);
			} else if(cmd.equals(CMD_99_RECEIPT)) {
				try {
					// Any parse failure is logged and no print ACK is sent. An unparseable date
					// falls back to the current time.
					Transaction trans = new Transaction();
					trans.transNo = s.substring(37, 43);
					SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
					try {
						trans.transDate = sdf.parse(s.substring(44, 54) + " " + s.substring(54, 62));
					} catch (ParseException e1) {
						trans.transDate = Calendar.getInstance().getTime();
					}
					// Pump is at 62..63, hose 64..65, product 68..82, price 83..90, volume 91..98
					// and amount 99..108.
					trans.pumpNo = Integer.parseInt(s.substring(62, 64));
					trans.hoseNo = Integer.parseInt(s.substring(64, 66));
					trans.volume = Double.parseDouble(s.substring(91, 99));
					trans.price = Double.parseDouble(s.substring(83, 91));
					trans.amount = Double.parseDouble(s.substring(99, 109));
					trans.productName = s.substring(68, 83).trim();
					trans.userName = "";
					trans.rfidCard = PosIntf.getInstance().getCurrentRfidCard(trans.pumpNo);
					if(trans.rfidCard != null) trans.vehicleNo = trans.rfidCard.vehicleNo;
					// The whole amount is recorded as one "RFID" payment. Its reference is the
					// card number when the pump has a current card.
					PaymentDetail det = trans.addDetail("RFID");
					det.setPaymentAmount(Double.parseDouble(s.substring(99, 109)));
					if(trans.rfidCard != null) det.refNo = trans.rfidCard.cardNo;
					PosIntf.getInstance().setPumpTransaction(trans.pumpNo, trans);
					PosIntf.getInstance().preauthTransactionCompleted(trans);
					// The ACK goes out only after the transaction has been handed to PosIntf.
					sendPrintAck(trans);
				} catch (Exception e) {
					ErrorLog.write(e);
				}
			}
		}
	}
	
	/**
	 * Counts 0..99, then restarts at 0, so the number fills the two-digit header field.
	 */
	protected int getSeqNo() {
		seqNo++;
		if(seqNo>99) seqNo=0;
		return seqNo;
	}
	
	/**
	 * CRC32 over the default-charset bytes, as 8 zero-padded uppercase hex digits; for example
	 * 0x1A2B gives "00001A2B".
	 */
	protected String checksum(String data) {
		CRC32 crc32 = new CRC32();
        crc32.update(data.getBytes());
        return String.format("%08X", crc32.getValue());
	}
	
	protected void send(String cmd, String data) throws IOException {
		if(!isConnected()) connect();
		
		// The interface id and both addresses are re-read on every send. Each address must have
		// four numeric parts, or an unchecked exception is thrown before anything is written.
		iftID = Integer.parseInt(Configuration.get(PosIntf.WEBSERVICE, PosIntf.TICKET_PRINTER_ID));
		String[] localIP = getLocalIP().split("\\.");
		String[] destIP = Configuration.get(PosIntf.WEBSERVICE, PosIntf.PPSC_ADDR).split(":")[0].split("\\.");
		
		String dt = String.format("%02d", iftID) +
				String.format("%02d", getSeqNo()) + 
				String.format("%03d", Integer.parseInt(localIP[0])) + "." +
				String.format("%03d", Integer.parseInt(localIP[1])) + "." +
				String.format("%03d", Integer.parseInt(localIP[2])) + "." +
				String.format("%03d", Integer.parseInt(localIP[3])) +
				String.format("%03d", Integer.parseInt(destIP[0])) + "." +
				String.format("%03d", Integer.parseInt(destIP[1])) + "." +
				String.format("%03d", Integer.parseInt(destIP[2])) + "." +
				String.format("%03d", Integer.parseInt(destIP[3])) + 
				cmd + data;
		
		// The checksum covers only the header, command and data, not STX or ETX.
		write(STX + dt + checksum(dt) + ETX);
		
		// unackedCmd is consumed by ACK handling. lastCmd stays until resetLastCmd() for
		// getLastCmd() callers.
		unackedCmd = cmd;
		lastCmd = cmd;
		try {
			// Each send blocks its caller 200 ms after writing.
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
	}
	
	public String getLocalIP() throws IOException {
		// When the local host resolves to loopback, the first IPv4 address of the network
		// interfaces that is not loopback is taken instead.
		String ip = InetAddress.getLocalHost().getHostAddress();
		if(ip.equals("127.0.0.1")) {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while(interfaces.hasMoreElements() && ip.equals("127.0.0.1")) {
			    NetworkInterface ni = interfaces.nextElement();
			    Enumeration<InetAddress> addresses = ni.getInetAddresses();
			    while (addresses.hasMoreElements())
			    {
			        InetAddress addr = addresses.nextElement();
			        if(addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
			        	ip=addr.getHostAddress();
			        	break;
			        }
			    }
			}
			return ip;
		}
		
		return ip;
		
	}
	
	public void requestCardInfo(String cardNo) {
		rfidCardNo = cardNo;
		try {
			// The card number is right-aligned in 20 chars and followed by "A1".
			getInstance().send(CMD_56_REQ_RFID_INFO, String.format("%20s", rfidCardNo) + "A1");
		} catch (IOException e) {
			ErrorLog.write(e);
		}
	}
	
	/**
	 * The pump and hose are saved for the ACK handler in processResponse. The data is card (20),
	 * pump (2 digits), hose (%01d), "A", amount (%013f), "0", 20 blanks, odometer (20) and 20
	 * blanks. For example, amount 50.0 gives "000050.000000".
	 */
	public void authorizeRfid(RfidCard rfidCard, int pumpNo, int hoseNo, double amount, String odometer) {
		try {
			rfidCardNo = rfidCard.cardNo;
			lastPumpNo = pumpNo;lastHoseNo = hoseNo;
			// The odometer is cut to 20 chars and right-aligned in its 20-char field.
			if(odometer.length()>20) odometer=odometer.substring(0,20);
			odometer=String.format("%20s", odometer);
			String data = String.format("%20s", rfidCardNo);
			data += String.format("%02d", pumpNo);
			data += String.format("%01d", hoseNo);
			data += "A";
			data += String.format("%013f", amount);
			data += "0";
			data += String.format("%20s", "");
			data += odometer;
			data += String.format("%20s", "");
			send(CMD_58_REQ_RFID_AUTHORIZATION, data);
		} catch (IOException e) {
			ErrorLog.write(e);
		}
	}
	
	public void requestLastReceipt(int pumpNo) {
		try {
			// The pump number is sent as two digits.
			getInstance().send(CMD_98_REQ_LAST_RECEIPT, String.format("%02d", pumpNo));
		} catch (IOException e) {
			ErrorLog.write(e);
		}
	}
	
	public String getLastCmd() {
		return lastCmd;
	}
	
	public void resetLastCmd() {
		lastCmd = "";
	}
	
	public int getLastPumpNo() {
		return lastPumpNo;
	}

}

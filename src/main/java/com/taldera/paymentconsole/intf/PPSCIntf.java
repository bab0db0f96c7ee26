/*
 * Keeps one framed socket link to a pump controller and turns its messages into calls on PosIntf.
 * The private constructor starts a worker thread. That thread sends a ping when more than 3
 * seconds have passed since the last one, polls for an incoming frame, and sleeps 100 ms. After
 * any exception it calls disconnect and pauses 3 seconds, and the next pass reconnects through
 * processResponse. Frames are STX, then '#'-separated fields, then ETX: field 1 is the pump
 * number, field 2 the hose number, field 3 a three-digit command code. processResponse dispatches
 * on that code, and most handlers acknowledge by echoing the code back. The request methods build
 * the same layout and go through send, which connects on demand. rfidCardNo is the one piece of
 * request state: requestCardInfo stores it and the 601 handler reads it.
 */
package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.data.Hose;
import com.taldera.paymentconsole.data.PaymentDetail;
import com.taldera.paymentconsole.data.Product;
import com.taldera.paymentconsole.data.RfidCard;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.data.Voucher;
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

public class PPSCIntf extends SocketIntf {

    /**
     * Every outgoing payload is wrapped between these two control characters by send.
     * processResponse looks for the same pair when it cuts an incoming frame out of the read
     * buffer.
     */
    public static char STX = 002;
    public static char ETX = 003;
    public static String CRLF = "\r\n";
    /**
     * The worker loop sends this code with pump and hose "00". processResponse ignores any
     * incoming frame whose code field is 001.
     */
    public static String CMD_001_PING = "001";
    /**
     * An incoming 002 is answered at once with a 002 frame that echoes the received pump and hose
     * fields.
     */
    public static String CMD_002_PING = "002";
    public static String CMD_003_PUMP_STATE = "003";
    /**
     * The 41x codes go out as requests with pump and hose "00". The 40x codes arrive with settings
     * or lists and are acknowledged as "#pump#0#code#".
     */
    public static String CMD_410_REQ_HEADER = "410";
    public static String CMD_400_HEADER = "400";
    public static String CMD_411_REQ_FOOTER = "411";
    public static String CMD_401_FOOTER = "401";
    public static String CMD_402_BANK_PROFILE = "402";
    public static String CMD_413_REQ_PUMP_SETTING = "413";
    public static String CMD_403_PUMP_SETTING = "403";
    public static String CMD_414_REQ_PUMP_LIST = "414";
    public static String CMD_404_PUMP_LIST = "404";
    public static String CMD_415_REQ_HOSE_LIST = "415";
    public static String CMD_405_HOSE_LIST = "405";
    public static String CMD_416_REQ_PRODUCT_LIST = "416";
    public static String CMD_406_PRODUCT_LIST = "406";
    /**
     * processResponse reads the 500, 501, 502 and 503 codes into Transaction objects and
     * acknowledges each by echoing pump, hose and the code. 512 is only ever sent, by
     * requestPumpTransaction.
     */
    public static String CMD_500_GENERAL_TRANSACTION_DATA = "500"; // transaction data from pump
    public static String CMD_501_AUTH_TRANSACTION_DATA = "501"; // transaction data rfid
    public static String CMD_512_REQ_TRANSACTION_DATA = "512"; // request transaction data from pump
    public static String CMD_502_TRANSACTION_DATA = "502"; // transaction data from mpos
    public static String CMD_503_PREAUTH_TRANSACTION_DATA = "503"; // transaction data from mpos
    /**
     * changeMOP sends 202. An incoming 201 only triggers PosIntf.saveTransSuccess.
     */
    public static String CMD_202_CHANGE_MOP = "202";
    public static String CMD_201_CHANGE_MOP_CONFIRM = "201";
    /**
     * The 60x codes are exchanged in pairs: each request below is sent by one method, and its
     * odd-numbered answer is handled in processResponse.
     */
    public static String CMD_600_CHECK_RFID_CARD = "600";
    public static String CMD_601_RFID_CARD_INFO = "601";
    public static String CMD_602_CHECK_RFID_PASSWD = "602"; // check rfid password
    public static String CMD_603_RFID_PASSWD_OK = "603"; // password match
    public static String CMD_604_RFID_SELECT_HOSE = "604"; // select pump and hose
    public static String CMD_605_RFID_SELECT_HOSE_OK = "605"; // hose response
    public static String CMD_606_REQ_RFID_AUTHORIZATION_OLD = "606"; // request rfid authorization
    public static String CMD_608_REQ_RFID_AUTHORIZATION = "608"; // request rfid authorization
    public static String CMD_607_RFID_AUTHORIZED = "607"; // pump authorized
    /**
     * 700 goes both ways: cancelAuthorization sends it, and an incoming 700 calls
     * PosIntf.authorizationCancelled.
     */
    public static String CMD_700_CANCEL_AUTHORIZATION = "700";
    public static String CMD_650_REQ_PUMP_AUTHORIZATION = "650"; // request pump authorization
    public static String CMD_651_PUMP_AUTHORIZED = "651"; // pump authorized
    public static String CMD_750_CHECK_VOUCHER = "750"; // request voucher
    public static String CMD_751_VOUCHER_INFO = "751"; // voucher information

    /**
     * Codes 903 to 913, except 911, are turned into PosIntf.setError calls with a localized
     * message key. No branch in processResponse handles 911 or 000.
     */
    public static String ERR_903_INVALID_NOZZLE = "903"; // invalid nozzle
    public static String ERR_904_NOZZLE_IN_USE = "904"; // nozzle in use
    public static String ERR_905_RFID_CARD_BLOCKED = "905"; // rfid card is already blocked
    public static String ERR_906_CUSTOMER_BLOCKED = "906"; // customer is already blocked
    public static String ERR_907_INVALID_CARD = "907"; // invalid rfid card
    public static String ERR_908_NO_ATTENDANT = "908"; // pump needs atendant to authorize transaction
    public static String ERR_909_INVALID_PASSWORD = "909"; // invalid password
    public static String ERR_910_PUMP_NOT_RESPONDING = "910"; // pump not responding / offline
    public static String ERR_911_DATA_ERROR = "911"; // database error
    public static String ERR_912_CARD_IN_USE = "912"; // card is being used in other pump
    public static String ERR_913_INVALID_VOUCHER = "913"; // invalid voucher
    public static String NO_ERR = "000"; // no error
    
    /**
     * The worker checks this flag only at the top of each pass. After cancelThread it finishes the
     * current pass, including a 100 ms or 3 second sleep, before leaving the loop.
     */
    protected boolean threadCancelled = false;
    
    /**
     * The worker thread is created and started in the constructor, so it runs from the first
     * getInstance call onward.
     */
    protected Thread connThread;
    /**
     * Starting from construction time means the first ping goes out about 3 seconds after start,
     * not immediately.
     */
    protected long lastPing = Calendar.getInstance().getTimeInMillis();
    /**
     * host and port stay at their last parsed values. They are only replaced when the configured
     * address is nonempty, and they are null until that has happened once.
     */
    protected String host;
    protected String port;
    
    // rfid
    protected String rfidCardNo = "";
    
    /**
     * The single shared instance is created lazily by getInstance. Creating it also starts the
     * connection thread.
     */
    private static PPSCIntf instance;
    
    /**
     * Private, so the only way to get an instance is getInstance. That keeps exactly one worker
     * thread per instance created.
     */
    private PPSCIntf() {
        connThread = new Thread() {
            @Override
            public void run() {
                // Each pass does three things in order: ping if due, handle at most one incoming
                // frame, then sleep 100 ms.
                while (!threadCancelled) {
                    // An exception from send, processResponse or a handler that rethrows lands in
                    // the outer catch, including IOException from a read. The loop then
                    // disconnects and waits 3 seconds, and the following pass reconnects because
                    // processResponse checks isConnected first.
                    try {
                        
                        // send ping
                        long t = Calendar.getInstance().getTimeInMillis();
                        // The interval is measured from the last ping sent. A ping therefore goes
                        // out on the first pass more than 3000 ms after the previous one, about
                        // every 3.1 s given the 100 ms sleep.
                        if (t - lastPing > 3000) {
                            // lastPing is updated before send, so a failed send still counts as a
                            // ping and is not retried until the next interval.
                            lastPing = t;
                            // send itself sleeps 200 ms after writing, so a pass that pings lasts
                            // about 300 ms in total.
                            send(
                                "#00#00#" + CMD_001_PING + "#");
                        }
                        
                        // read response
                        processResponse();
                        
                        // wait 100 ms
                        try { Thread.sleep(100); }
                        catch (InterruptedException e) { }
                        
                    } catch (Exception e) {
                        
                        // disconnect
                        disconnect();
                        
                        // wait 3 seconds & try to connect again
                        try { Thread.sleep(3000); }
                        catch (InterruptedException e1) { }
                        
                    }
                }
            }
        };
        // Starting the thread here means getInstance never returns an instance without a running
        // connection loop.
        connThread.start();
    }
    
    /**
     * Lazy creation with no locking. The first caller creates the instance and starts the worker
     * thread.
     */
    public static PPSCIntf getInstance() {
        if (instance == null) {
            instance = new PPSCIntf();
        }
        return instance;
    }
    
    /**
     * Reads the controller address from Configuration on every call, so a changed setting takes
     * effect at the next reconnect.
     */
    public boolean connect() {
        
        // parse server
        String ppscAddr = Configuration.get(
            PosIntf.WEBSERVICE, PosIntf.PPSC_ADDR);
        // An empty setting skips parsing. connect(host, port) then uses whatever host and port
        // were stored before, null on a first call.
        if (!ppscAddr.isEmpty()) {
            // The setting must have the form host:port. Parts after a second colon are ignored. A
            // value without a colon makes parts[1] throw ArrayIndexOutOfBoundsException, which in
            // the worker loop leads to a disconnect and a 3 second pause.
            String[] parts = ppscAddr.split(":");
            host = parts[0];
            port = parts[1];
        }
        
        // connect
        return connect(host, port);
    }
    
    /**
     * Only sets the flag. It does not close the socket or interrupt a sleep.
     */
    public void cancelThread() {
        threadCancelled = true;
    }
    
    /**
     * Handles at most one frame per call and is called every pass by the worker thread. All
     * PosIntf callbacks and acknowledgements below therefore run on that thread.
     */
    public void processResponse() throws IOException {
        
        // check connection
        if (!isConnected()) {
            // Reconnects on demand. If connecting fails, the read that follows typically throws
            // and the worker's recovery path runs.
            connect();
        }
        
        // read
        read();
        // Skips whatever precedes the frame start in the buffer. The result is discarded.
        readBufferUntil(STX);
        // STX is put back at the front, so after split("#") cmd[0] holds the STX-prefixed leading
        // part and cmd[1] is the pump field.
        String frame = STX + readBufferUntil(Character.valueOf(ETX));
        if (!frame.isEmpty()) {
            
            // parse command
            String[] cmd = frame.split("#");
            // Frames with fewer than four parts, such as a bare STX with nothing following, and
            // echoed 001 pings are dropped without a response.
            if (cmd.length > 3 && !cmd[3].equals(CMD_001_PING)) {
                
                // Echoes the received pump and hose fields with code 002, so the peer sees its own
                // addressing back.
                if (cmd[3].equals(CMD_002_PING)) {
                    // ping respon
                    send("#" + cmd[1] + "#" + cmd[2] + "#" +
                        CMD_002_PING + "#");
                    
                } else if (cmd[3].equals(CMD_003_PUMP_STATE)) {
                    
                    // pump state
                    try {
                        // hose stays 0 when field 2 is blank or not numeric. A bad pump field or
                        // state field, or a missing cmd[5], makes the outer catch drop the frame
                        // without a callback.
                        int hose = 0;
                        try {
                            hose = Integer.parseInt(cmd[2]);
                        } catch (Exception e) { }
                        // Arguments are pump from field 1, hose, an integer state from field 4 and
                        // the raw text of field 5.
                        PosIntf.getInstance().pumpStateChanged(
                            Integer.parseInt(cmd[1]),
                            hose,
                            Integer.parseInt(cmd[4]),
                            cmd[5]);
                    } catch (Exception e) { }
                    
                } else if (cmd[3].equals(CMD_400_HEADER)) {
                    
                    // receipt header
                    PosIntf.getInstance().setReceiptHeader(
                        cmd[4] + "\n" + cmd[5] + "\n" + cmd[6]);
                    
                    // respond ok to ppsc
                    send("#" + cmd[1] + "#0#" + CMD_400_HEADER + "#");
                    
                } else if (cmd[3].equals(CMD_401_FOOTER)) {
                    
                    // receipt footer
                    PosIntf.getInstance().setReceiptFooter(
                        cmd[4] + "\n" + cmd[5] + "\n" + cmd[6]);
                    
                    // respond ok to ppsc
                    send("#" + cmd[1] + "#0#" + CMD_401_FOOTER + "#");
                    
                } else if (cmd[3].equals(CMD_402_BANK_PROFILE)) {
                    
                    // bank profile
                    PPSCIntf.getInstance().send("#" + cmd[1] + "#0#" +
                        CMD_402_BANK_PROFILE + "#");
                    
                } else if (cmd[3].equals(CMD_403_PUMP_SETTING)) {
                    
                    // pump setting
                    try {
                        // The three values are assigned one by one. If cmd[5] fails to parse,
                        // tpBeginPumpNo has already changed, but the acknowledgement and
                        // pumpSettingChanged are skipped.
                        PosIntf.getInstance().tpBeginPumpNo =
                            Integer.parseInt(cmd[4]);
                        PosIntf.getInstance().tpPumpCount =
                            Integer.parseInt(cmd[5]);
                        PosIntf.getInstance().tpHoseCount =
                            Integer.parseInt(cmd[6]);
                        
                        // ok to ppsc
                        PPSCIntf.getInstance().send("#" + cmd[1] + "#0#" +
                            CMD_403_PUMP_SETTING + "#");
                        
                        // notify about changes
                        PosIntf.getInstance().pumpSettingChanged();
                        
                    } catch (Exception e) { }
                    
                } else if (cmd[3].equals(CMD_404_PUMP_LIST)) {
                    
                    // pump list
                    try {
                        // The count in field 4 is checked against the fields that follow. With
                        // cmd.length 8, at most (8-4-1)/1 = 3 pump numbers are accepted, and a
                        // count of 4 throws and drops the frame.
                        int[] pumpList = new int[parseItemCount(cmd, 4, 1)];
                        
                        // read item
                        for (int i=0;
                                i<pumpList.length; i++) {
                            // Pump numbers sit one per field from cmd[5]. For count 3 they are
                            // cmd[5], cmd[6] and cmd[7].
                            pumpList[i] =
                                Integer.parseInt(cmd[5+i]);
                        }
                        // The list is swapped in only after every entry has parsed. A failure
                        // leaves the previous list unchanged, sends no acknowledgement and fires
                        // no change callback.
                        PosIntf.getInstance().pumpList = pumpList;
                        
                        // ok to ppsc
                        PPSCIntf.getInstance().send("#" + cmd[1] + "#0#" +
                            CMD_404_PUMP_LIST + "#");
                        
                        // notify about changes
                        PosIntf.getInstance().pumpListChanged();
                        
                    } catch (Exception e) { }
                    
                } else if (cmd[3].equals(CMD_405_HOSE_LIST)) {
                    
                    // hose list
                    try {
                        // Each hose takes three fields: pump, hose, product name. With cmd.length
                        // 11, at most (11-4-1)/3 = 2 hoses are accepted.
                        Hose[] hoseList = new Hose[parseItemCount(cmd, 4, 3)];
                        
                        // read item
                        for (int i=0;
                                i<hoseList.length; i++) {
                            // Hose i is read from cmd[5+3i], cmd[6+3i] and cmd[7+3i]. For i = 1
                            // that is cmd[8] to cmd[10].
                            Hose hose = new Hose();
                            hose.pumpNo = Integer.parseInt(cmd[5+i*3]);
                            hose.hoseNo = Integer.parseInt(cmd[5+i*3+1]);
                            hose.productName = cmd[5+i*3+2];
                            hoseList[i] = hose;
                        }
                        // As with the pump list, the hose list is replaced only after the whole
                        // loop succeeds.
                        PosIntf.getInstance().hoseList = hoseList;
                        
                        // ok to ppsc
                        PPSCIntf.getInstance().send("#" + cmd[1] + "#0#" +
                            CMD_405_HOSE_LIST + "#");
                        
                        // notify about changes
                        PosIntf.getInstance().hoseListChanged();
                        
                    } catch (Exception e) { }
                    
                } else if (cmd[3].equals(CMD_406_PRODUCT_LIST)) {
                    
                    // product list
                    try {
                        // Each product takes two fields, name and price. With cmd.length 9, at
                        // most (9-4-1)/2 = 2 products are accepted.
                        Product[] productList =
                            new Product[parseItemCount(cmd, 4, 2)];
                        
                        // read item
                        for (int i=0;
                                i<productList.length; i++) {
                            // Product i has its name at cmd[5+2i] and its price at cmd[6+2i]. For
                            // i = 1 those are cmd[7] and cmd[8].
                            Product product = new Product();
                            product.productName = cmd[5+i*2];
                            // Double.parseDouble accepts forms like "12.5" or "1E3" but not a
                            // comma decimal separator. A comma makes the whole list frame fail.
                            product.price = Double.parseDouble(cmd[5+i*2+1]);
                            productList[i] = product;
                        }
                        // The product list is replaced only after all prices have parsed.
                        PosIntf.getInstance().productList = productList;
                        
                        // ok to ppsc
                        PPSCIntf.getInstance().send("#" + cmd[1] + "#0#" +
                            CMD_406_PRODUCT_LIST + "#");
                        
                        // notify about changes
                        PosIntf.getInstance().productListChanged();
                        
                    } catch (Exception e) { }
                    
                } else if (cmd[3].equals(CMD_500_GENERAL_TRANSACTION_DATA)) {
                    
                    // pump transaction data
                    try {
                        
                        // read transaction
                        Transaction trans = new Transaction();
                        // The layout shared by 500 to 503 is: 4 transaction number, 5 amount, 6
                        // volume, 7 unit price, 8 date, 9 time, 10 user, 11 product.
                        trans.transNo = cmd[4];
                        // The pattern is day/month/two-digit-year hours:minutes:seconds. A new
                        // formatter is made for each frame, so none is shared between threads.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                            "dd/MM/yy HH:mm:ss");
                        // An unparseable date or time falls back to the current clock time instead
                        // of rejecting the frame. SimpleDateFormat is lenient by default, so an
                        // out-of-range day or month rolls over rather than failing.
                        try {
                            trans.transDate = sdf.parse(cmd[8] + " " + cmd[9]);
                        } catch (ParseException e) {
                            trans.transDate = Calendar.getInstance().getTime();
                        }
                        // Pump and hose come from the frame's addressing fields 1 and 2, not from
                        // the payload.
                        trans.pumpNo = Integer.parseInt(cmd[1]);
                        trans.hoseNo = Integer.parseInt(cmd[2]);
                        trans.volume = Double.parseDouble(cmd[6]);
                        trans.price = Double.parseDouble(cmd[7]);
                        trans.amount = Double.parseDouble(cmd[5]);
                        trans.productName = cmd[11];
                        trans.userName = cmd[10];
                        
                        // payment detail
                        PaymentDetail det = trans.addDetail(Transaction.CASH);
                        // A 500 frame always produces exactly one CASH detail, whose amount is the
                        // parsed field 5, the same as trans.amount.
                        det.setPaymentAmount(Double.parseDouble(cmd[5]));
                        
                        // add to busy pump
                        PosIntf.getInstance().setPumpTransaction(
                            trans.pumpNo, trans);
                        
                        // ok to mpos
                        PPSCIntf.getInstance().send("#" + cmd[1] + "#" + cmd[2] + "#" +
                            CMD_500_GENERAL_TRANSACTION_DATA + "#");
                        
                    } catch (Exception e) {
                        // A failed parse is logged and no acknowledgement is sent.
                        // setPumpTransaction runs only if every field before it parsed.
                        ErrorLog.write(e);
                    }
                    
                } else if (cmd[3].equals(CMD_501_AUTH_TRANSACTION_DATA)) {
                    
                    // pump transaction data
                    try {
                        
                        // read transaction
                        Transaction trans = new Transaction();
                        // 501 uses the same field layout as 500, but the payment is attributed to
                        // the RFID card currently held for that pump.
                        trans.transNo = cmd[4];
                        SimpleDateFormat sdf = new SimpleDateFormat(
                            "dd/MM/yy HH:mm:ss");
                        // Same fallback to the current time as in the 500 branch when the date or
                        // time does not parse.
                        try {
                            trans.transDate = sdf.parse(cmd[8] + " " + cmd[9]);
                        } catch (ParseException e) {
                            trans.transDate = Calendar.getInstance().getTime();
                        }
                        // Pump and hose again come from fields 1 and 2.
                        trans.pumpNo = Integer.parseInt(cmd[1]);
                        trans.hoseNo = Integer.parseInt(cmd[2]);
                        trans.volume = Double.parseDouble(cmd[6]);
                        trans.price = Double.parseDouble(cmd[7]);
                        // Amount is field 5, which is also the value given to the single RFID
                        // detail below.
                        trans.amount = Double.parseDouble(cmd[5]);
                        trans.productName = cmd[11];
                        trans.userName = cmd[10];
                        
                        // rfid card & vehicle no
                        trans.rfidCard =
                            PosIntf.getInstance().getCurrentRfidCard(
                                trans.pumpNo);
                        // When PosIntf holds no card for the pump, vehicleNo stays unset and the
                        // transaction is still recorded.
                        if (trans.rfidCard != null) {
                            trans.vehicleNo = trans.rfidCard.vehicleNo;
                        }
                        
                        // payment detail
                        PaymentDetail det = trans.addDetail("RFID");
                        // The detail method is the literal "RFID", and the amount is the full
                        // field 5.
                        det.setPaymentAmount(Double.parseDouble(cmd[5]));
                        // refNo is only filled when a card was found, matching the vehicleNo rule
                        // above.
                        if (trans.rfidCard != null) {
                            det.refNo = trans.rfidCard.cardNo;
                        }
                        
                        // add to busy pump
                        PosIntf.getInstance().setPumpTransaction(
                            trans.pumpNo, trans);
                        
                        // payment preauth completed
                        PosIntf.getInstance().preauthTransactionCompleted(trans);
                        
                        // ok to mpos
                        PPSCIntf.getInstance().send("#" + cmd[1] + "#" + cmd[2] + "#" +
                            CMD_501_AUTH_TRANSACTION_DATA + "#");
                        
                    } catch (Exception e) {
                        // Any failure is logged. setPumpTransaction and
                        // preauthTransactionCompleted run only if parsing got that far, and the
                        // acknowledgement only if both did.
                        ErrorLog.write(e);
                    }
                    
                } else if (cmd[3].equals(CMD_502_TRANSACTION_DATA)) {
                    
                    // pump transaction data
                    try {
                        
                        // read transaction
                        Transaction trans = new Transaction();
                        // 502 extends the common layout with 12 odometer, 13 vehicle number and 14
                        // detail count, then four fields per payment detail.
                        trans.transNo = cmd[4];
                        SimpleDateFormat sdf = new SimpleDateFormat(
                            "dd/MM/yy HH:mm:ss");
                        // The date fallback is the same as for 500 and 501.
                        try {
                            trans.transDate = sdf.parse(cmd[8] + " " + cmd[9]);
                        } catch (ParseException e) {
                            trans.transDate = Calendar.getInstance().getTime();
                        }
                        // Numeric fields 1, 2, 5, 6 and 7 must parse, or the whole frame is logged
                        // and dropped.
                        trans.pumpNo = Integer.parseInt(cmd[1]);
                        trans.hoseNo = Integer.parseInt(cmd[2]);
                        trans.volume = Double.parseDouble(cmd[6]);
                        trans.price = Double.parseDouble(cmd[7]);
                        trans.amount = Double.parseDouble(cmd[5]);
                        trans.productName = cmd[11];
                        // Odometer and vehicle number are copied as raw strings without trimming.
                        trans.odometer = cmd[12];
                        trans.vehicleNo = cmd[13];
                        trans.userName = cmd[10];
                        // allowCMOP is set to false only in the 502 and 503 branches. The 500 and
                        // 501 branches leave it untouched.
                        trans.allowCMOP = false;
                        // detcount is not checked against cmd.length. A frame shorter than
                        // 15+4*detcount fields throws inside the loop; the exception is logged and
                        // no acknowledgement is sent.
                        int detcount = Integer.parseInt(cmd[14]);
                        // Detail i uses method cmd[15+4i], amount cmd[16+4i], reference cmd[17+4i]
                        // and verification cmd[18+4i]. For detcount 2 that spans cmd[15] to
                        // cmd[22].
                        for (int i=0; i<detcount; i++) {
                            PaymentDetail det = trans.addDetail(cmd[15+i*4]);
                            det.setPaymentAmount(
                                Double.parseDouble(cmd[16+i*4]));
                            // Only the reference and verification numbers are trimmed. The method
                            // string is passed to addDetail exactly as received.
                            det.refNo = cmd[17+i*4].trim();
                            det.verifyNo = cmd[18+i*4].trim();
                        }
                        
                        // add to busy pump
                        PosIntf.getInstance().setPumpTransaction(
                            trans.pumpNo, trans);
                        
                        // ok to mpos
                        PPSCIntf.getInstance().send("#" + cmd[1] + "#" + cmd[2] + "#" +
                            CMD_502_TRANSACTION_DATA + "#");
                        
                    } catch (Exception e) {
                        // The error is logged and the frame is not acknowledged.
                        ErrorLog.write(e);
                    }
                    
                } else if (cmd[3].equals(CMD_503_PREAUTH_TRANSACTION_DATA)) {
                    
                    // pump transaction data
                    try {
                        
                        // read transaction
                        Transaction trans = new Transaction();
                        // 503 parses exactly like 502, then also reports preauth completion.
                        trans.transNo = cmd[4];
                        SimpleDateFormat sdf = new SimpleDateFormat(
                            "dd/MM/yy HH:mm:ss");
                        // The date fallback is the same as in the other transaction branches.
                        try {
                            trans.transDate = sdf.parse(cmd[8] + " " + cmd[9]);
                        } catch (ParseException e) {
                            trans.transDate = Calendar.getInstance().getTime();
                        }
                        // Pump and hose come from fields 1 and 2, and must be integers.
                        trans.pumpNo = Integer.parseInt(cmd[1]);
                        trans.hoseNo = Integer.parseInt(cmd[2]);
                        trans.volume = Double.parseDouble(cmd[6]);
                        trans.price = Double.parseDouble(cmd[7]);
                        trans.amount = Double.parseDouble(cmd[5]);
                        trans.productName = cmd[11];
                        // Odometer and vehicle number are copied raw.
                        trans.odometer = cmd[12];
                        trans.vehicleNo = cmd[13];
                        trans.userName = cmd[10];
                        // allowCMOP is false here as in 502.
                        trans.allowCMOP = false;
                        // Detail parsing is the same as 502: four fields per detail from cmd[15],
                        // with no count check.
                        int detcount = Integer.parseInt(cmd[14]);
                        for (int i=0; i<detcount; i++) {
                            PaymentDetail det = trans.addDetail(cmd[15+i*4]);
                            det.setPaymentAmount(
                                Double.parseDouble(cmd[16+i*4]));
                            // Reference and verification numbers are trimmed, as in 502.
                            det.refNo = cmd[17+i*4].trim();
                            det.verifyNo = cmd[18+i*4].trim();
                        }
                        
                        // add to busy pump
                        PosIntf.getInstance().setPumpTransaction(
                            trans.pumpNo, trans);
                        
                        // payment preauth completed
                        PosIntf.getInstance().preauthTransactionCompleted(trans);
                        
                        // ok to mpos
                        PPSCIntf.getInstance().send("#" + cmd[1] + "#" + cmd[2] + "#" +
                            CMD_503_PREAUTH_TRANSACTION_DATA + "#");
                        
                    } catch (Exception e) {
                        // The error is logged and no acknowledgement is sent.
                        ErrorLog.write(e);
                    }
                    
                } else if (cmd[3].equals(CMD_201_CHANGE_MOP_CONFIRM)) {
                    
                    // change mop confirm
                    try {
                        // update transaction
                        PosIntf.getInstance().saveTransSuccess();
                    } catch (Exception e) { }
                    
                } else if (cmd[3].equals(CMD_601_RFID_CARD_INFO)) {
                    
                    // rfid card info
                    if (rfidCardNo != null && !rfidCardNo.isEmpty()) {
                        // Handled only after requestCardInfo has stored a nonempty number. The
                        // card is built from that stored number, not from a field of the frame.
                        // Fields 4 to 7 are pool, driver, vehicle number and limit.
                        try {
                            RfidCard rfidCard =
                                new RfidCard(rfidCardNo);
                            rfidCard.poolName = cmd[4];
                            rfidCard.driverName = cmd[5];
                            rfidCard.vehicleNo = cmd[6];
                            // A non-numeric limit drops the card silently, and loadRfidCard is not
                            // called.
                            rfidCard.limit = Double.parseDouble(cmd[7]);
                            // rfidCardNo is not cleared afterwards, so a later 601 frame would
                            // rebuild a card for the same stored number.
                            PosIntf.getInstance().loadRfidCard(rfidCard);
                            
                        } catch (Exception e) { }
                    }
                    
                } else if (cmd[3].equals(CMD_603_RFID_PASSWD_OK)) {
                    
                    // rfid password ok
                    PosIntf.getInstance().rfidPasswordMatch();
                    
                } else if (cmd[3].equals(CMD_605_RFID_SELECT_HOSE_OK)) {
                    
                    // rfid hose ok
                    PosIntf.getInstance().hoseSelected(
                        Integer.parseInt(cmd[1]), Integer.parseInt(cmd[2]));
                    
                } else if (cmd[3].equals(CMD_607_RFID_AUTHORIZED)) {
                    
                    // rfid authorized
                    try {
                        // Both 607 and 651 end in the same pumpAuthorized callback with pump and
                        // hose from fields 1 and 2.
                        PosIntf.getInstance().pumpAuthorized(
                            Integer.parseInt(cmd[1]), Integer.parseInt(cmd[2]));
                    } catch (Exception e) { }
                    
                } else if (cmd[3].equals(CMD_700_CANCEL_AUTHORIZATION)) {
                    
                    // authorization cancelled
                    try {
                        // Pump and hose must both be integers, or the cancellation is ignored.
                        PosIntf.getInstance().authorizationCancelled(
                            Integer.parseInt(cmd[1]), Integer.parseInt(cmd[2]));
                    } catch (Exception e) { }
                    
                } else if (cmd[3].equals(CMD_651_PUMP_AUTHORIZED)) {
                    
                    // pump authorized
                    try {
                        // This is the same callback as for 607; PosIntf cannot tell which code
                        // triggered it.
                        PosIntf.getInstance().pumpAuthorized(
                            Integer.parseInt(cmd[1]), Integer.parseInt(cmd[2]));
                    } catch (Exception e) { }
                    
                } else if (cmd[3].equals(CMD_751_VOUCHER_INFO)) {
                    
                    // voucher information
                    try {
                        
                        // Voucher fields 4 to 12 are: number, type, nominal, active date, expiry
                        // date, customer, valid flag, used flag, transaction date.
                        Voucher voucher = new Voucher();
                        voucher.voucherNo = cmd[4];
                        voucher.voucherType = cmd[5];
                        voucher.nominal = Double.parseDouble(cmd[6]);
                        // Dates use year-month-day. A date that fails to parse is skipped and that
                        // field keeps the Voucher's default.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            voucher.activeDate = sdf.parse(cmd[7]);
                        } catch (ParseException e) { }
                        try {
                            voucher.expireDate = sdf.parse(cmd[8]);
                        } catch (ParseException e) { }
                        voucher.customerName = cmd[9];
                        // The valid and used flags must be integers. A bad flag or nominal drops
                        // the voucher without a callback.
                        voucher.isValid = Integer.parseInt(cmd[10]);
                        voucher.isUsed = Integer.parseInt(cmd[11]);
                        try {
                            // The transaction date is the last field read. A missing cmd[12]
                            // throws and the voucher is not loaded.
                            voucher.transactionDate = sdf.parse(cmd[12]);
                        } catch (ParseException e) { }
                        
                        // load voucher
                        PosIntf.getInstance().loadVoucher(voucher);
                        
                    } catch (Exception e) { }
                    
                } else if (cmd[3].equals(ERR_903_INVALID_NOZZLE)) {
                    // The code string from field 3 is passed through with a message looked up by
                    // key. Error frames are not acknowledged.
                    PosIntf.getInstance().setError(cmd[3],
                            Messages.get("invalid_nozzle"));
                } else if (cmd[3].equals(ERR_904_NOZZLE_IN_USE)) {
                    PosIntf.getInstance().setError(cmd[3],
                            Messages.get("nozzle_in_use"));
                } else if (cmd[3].equals(ERR_905_RFID_CARD_BLOCKED)) {
                    PosIntf.getInstance().setError(cmd[3],
                            Messages.get("card_blocked"));
                } else if (cmd[3].equals(ERR_906_CUSTOMER_BLOCKED)) {
                    PosIntf.getInstance().setError(cmd[3],
                            Messages.get("customer_blocked"));
                } else if (cmd[3].equals(ERR_907_INVALID_CARD)) {
                    PosIntf.getInstance().setError(cmd[3],
                            Messages.get("invalid_card"));
                } else if (cmd[3].equals(ERR_908_NO_ATTENDANT)) {
                    PosIntf.getInstance().setError(cmd[3],
                            Messages.get("no_attendant"));
                } else if (cmd[3].equals(ERR_909_INVALID_PASSWORD)) {
                    PosIntf.getInstance().setError(cmd[3],
                            Messages.get("invalid_password"));
                } else if (cmd[3].equals(ERR_910_PUMP_NOT_RESPONDING)) {
                    PosIntf.getInstance().setError(cmd[3],
                            Messages.get("pump_not_responding"));
                } else if (cmd[3].equals(ERR_912_CARD_IN_USE)) {
                    PosIntf.getInstance().setError(cmd[3],
                            Messages.get("card_in_use"));
                } else if (cmd[3].equals(ERR_913_INVALID_VOUCHER)) {
                    PosIntf.getInstance().setError(cmd[3],
                            Messages.get("invalid_expired_voucher"));
                }
            }
        }
    }
    
    /**
     * Returns the count stored at cmd[index] after checking it against the fields after that
     * index. Integer division caps the count: with cmd.length 12, index 4 and 3 fields per item,
     * the maximum is (12-4-1)/3 = 2.
     */
    private static int parseItemCount(String[] cmd, int index,
            int fieldsPerItem) {
        int count = Integer.parseInt(cmd[index]);
        // A negative count or one needing more fields than exist throws IllegalArgumentException.
        // A non-numeric count throws NumberFormatException, and the calling branch drops the frame
        // either way.
        if (count < 0 || count > (cmd.length - index - 1) / fieldsPerItem) {
            throw new IllegalArgumentException("Invalid item count: " + count);
        }
        return count;
    }
    
    /**
     * Callers pass the payload without delimiters. send adds STX and ETX itself.
     */
    public void send(String data) throws IOException {
        
        // check connection
        if (!isConnected()) {
            // Connects on demand. Calls from the worker thread and from UI code both go through
            // this check.
            connect();
        }
        
        // send
        write(STX + data + ETX);
        
        // 200 ms delay
        try { Thread.sleep(200); }
        catch (InterruptedException e) { }
        
    }
    
    /**
     * Returns the host address of the local host when it is not the loopback string. Otherwise it
     * returns the first non-loopback IPv4 address found on any interface.
     */
    public String getLocalIP() throws IOException {
        String ip = InetAddress.getLocalHost().getHostAddress();
        if (ip.equals("127.0.0.1")) {
            
            // find the first IPv4 address that is not loopback
            for (Enumeration<NetworkInterface> interfaces =
                    NetworkInterface.getNetworkInterfaces();
                    interfaces.hasMoreElements() && ip.equals("127.0.0.1");) {
                // The outer loop also stops once ip has changed, so interfaces after the first
                // match are not inspected.
                NetworkInterface ni = interfaces.nextElement();
                for (Enumeration<InetAddress> addresses =
                        ni.getInetAddresses();
                        addresses.hasMoreElements();) {
                    InetAddress addr = addresses.nextElement();
                    // IPv6 and loopback addresses are skipped. If no interface has a qualifying
                    // address, the loopback string is returned.
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        ip = addr.getHostAddress();
                        break;
                    }
                }
            }
            return ip;
            
        } else {
            return ip;
        }
    }
    
    /**
     * Fire-and-forget: the reply arrives later and is handled by processResponse on the worker
     * thread. IOException is logged here instead of being thrown to the caller.
     */
    public void requestHeader() {
        try {
            PPSCIntf.getInstance().send(
                "#00#00#" + CMD_410_REQ_HEADER + "#");
        } catch (IOException e) {
            ErrorLog.write(e);
        }
    }
    
    public void requestFooter() {
        try {
            PPSCIntf.getInstance().send(
                "#00#00#" + CMD_411_REQ_FOOTER + "#");
        } catch (IOException e) {
            ErrorLog.write(e);
        }
    }
    
    public void requestPumpSetting() {
        try {
            PPSCIntf.getInstance().send(
                "#00#00#" + CMD_413_REQ_PUMP_SETTING + "#");
        } catch (IOException e) {
            ErrorLog.write(e);
        }
    }
    
    public void requestPumpList() {
        try {
            PPSCIntf.getInstance().send(
                "#00#00#" + CMD_414_REQ_PUMP_LIST + "#");
        } catch (IOException e) {
            ErrorLog.write(e);
        }
    }
    
    public void requestHoseList() {
        try {
            PPSCIntf.getInstance().send(
                "#00#00#" + CMD_415_REQ_HOSE_LIST + "#");
        } catch (IOException e) {
            ErrorLog.write(e);
        }
    }
    
    public void requestProductList() {
        try {
            PPSCIntf.getInstance().send(
                "#00#00#" + CMD_416_REQ_PRODUCT_LIST + "#");
        } catch (IOException e) {
            ErrorLog.write(e);
        }
    }
    
    /**
     * The pump number goes in field 1 and the hose is "00". Any reply is handled asynchronously by
     * processResponse.
     */
    public void requestPumpTransaction(int pumpNo) {
        try {
            PPSCIntf.getInstance().send(
                "#" + pumpNo + "#00#" + CMD_512_REQ_TRANSACTION_DATA + "#");
        } catch (IOException e) {
            ErrorLog.write(e);
        }
    }
    
    /**
     * The layout is pump, hose, 202, transaction number, odometer, vehicle, detail count, then
     * four fields per detail in the same order the 502/503 handlers read them. A later 201 frame
     * calls saveTransSuccess.
     */
    public void changeMOP(Transaction trans) {
        try {
            String data =
                "#" + trans.pumpNo + "#" + trans.hoseNo + "#" +
                CMD_202_CHANGE_MOP + "#" + trans.transNo + "#" +
                trans.odometer + "#" + trans.vehicleNo + "#" + trans.details.size() +
                "#";
            for (PaymentDetail det : trans.details) {
                // Amounts use Double's string form, so 50000 is sent as "50000.0" and 10000000 as
                // "1.0E7". A null refNo or verifyNo is sent as the text "null".
                data += det.getPaymentMethod() + "#" +
                    det.getPaymentAmount() + "#" +
                    det.refNo + "#" +
                    det.verifyNo + "#";
            }
            PPSCIntf.getInstance().send(data);
        } catch (IOException e) {
            ErrorLog.write(e);
        }
    }
    
    /**
     * The number is stored before sending so that the asynchronous 601 reply can be paired with
     * it. A second call before that reply replaces it.
     */
    public void requestCardInfo(String cardNo) {
        rfidCardNo = cardNo;
        try {
            PPSCIntf.getInstance().send(
                "#00#00#" + CMD_600_CHECK_RFID_CARD + "#" +
                cardNo + "#");
        } catch (IOException e) {
            ErrorLog.write(e);
        }
    }
    
    /**
     * The amount uses Double's string form, for example "150000.0". Both the card's stored
     * password and the odometer are sent as received fields.
     */
    public void authorizeRfid(RfidCard rfidCard, int pumpNo, int hoseNo,
            double amount, String odometer) {
        try {
            PPSCIntf.getInstance().send(
                "#" + pumpNo + "#" + hoseNo + "#" +
                CMD_608_REQ_RFID_AUTHORIZATION + "#" +
                amount + "#" +
                rfidCard.cardNo + "#" + rfidCard.passwd + "#" +
                odometer + "#");
        } catch (IOException e) {
            ErrorLog.write(e);
        }
    }

    /**
     * Same layout as authorizeRfid but with code 606 and a fixed "1" in the field where
     * authorizeRfid sends the amount.
     */
    public void authorizeRfidOld(RfidCard rfidCard, int pumpNo, int hoseNo,
            String odometer) {
        try {
            PPSCIntf.getInstance().send(
                "#" + pumpNo + "#" + hoseNo + "#" +
                CMD_606_REQ_RFID_AUTHORIZATION_OLD + "#" +
                "1#" +
                rfidCard.cardNo + "#" + rfidCard.passwd + "#" +
                odometer + "#");
        } catch (IOException e) {
            ErrorLog.write(e);
        }
    }
    
    /**
     * Pump and hose select what to cancel. An incoming 700 is reported separately through
     * authorizationCancelled.
     */
    public void cancelAuthorization(int pumpNo, int hoseNo) {
        try {
            PPSCIntf.getInstance().send(
                "#" + pumpNo + "#" + hoseNo + "#" +
                CMD_700_CANCEL_AUTHORIZATION + "#");
        } catch (IOException e) {
            ErrorLog.write(e);
        }
    }
    
    /**
     * Like changeMOP, but the amount follows the 650 code where changeMOP sends the transaction
     * number. Detail amounts use Double's string form.
     */
    public void authorizePump(Transaction trans) {
        try {
            String data =
                "#" + trans.pumpNo + "#" + trans.hoseNo + "#" +
                CMD_650_REQ_PUMP_AUTHORIZATION + "#" +
                trans.amount + "#" + trans.odometer + "#" + trans.vehicleNo + "#" +
                trans.details.size() + "#";
            for (PaymentDetail det : trans.details) {
                data += det.getPaymentMethod() + "#" +
                    det.getPaymentAmount() + "#" +
                    det.refNo + "#" +
                    det.verifyNo + "#";
            }
            PPSCIntf.getInstance().send(data);
        } catch (IOException e) {
            ErrorLog.write(e);
        }
    }
    
    /**
     * The voucher number goes after the code. A 751 reply loads the voucher, and 913 reports it as
     * invalid or expired.
     */
    public void requestVoucherInfo(String voucherNo) {
        try {
            PPSCIntf.getInstance().send("#00#00#" + CMD_750_CHECK_VOUCHER + "#" +
                voucherNo + "#");            
        } catch (IOException e) {
            ErrorLog.write(e);
        }        
    }
    
    /**
     * Sends the passwd argument, not rfidCard.passwd, after a fixed "1" field. A matching 603
     * reply calls rfidPasswordMatch.
     */
    public void verifyCardPassword(RfidCard rfidCard, String passwd) {
        try {
            PPSCIntf.getInstance().send(
                "#00#00#" + CMD_602_CHECK_RFID_PASSWD + "#" + 
                "1#" +
                rfidCard.cardNo + "#" + passwd + "#");
        } catch (IOException e) {
            ErrorLog.write(e);
        }        
    }
    
    /**
     * Sends a fixed "0" field, then the card number and the card's stored password. A 605 reply
     * passes pump and hose to hoseSelected.
     */
    public void selectHose(RfidCard rfidCard, int pumpNo, int hoseNo) {
        try {
            PPSCIntf.getInstance().send(
                "#" + pumpNo + "#" + hoseNo + "#" +
                CMD_604_RFID_SELECT_HOSE + "#" +
                "0#" +
                rfidCard.cardNo + "#" + rfidCard.passwd + "#");
        } catch (IOException e) {
            ErrorLog.write(e);
        }        
    }
}

/*
 * Routes the console's data requests to one of three back ends: PPSCIntf, AdvanzIntf, or the SOAP
 * web service reached through ServicePOSSoapProxy, chosen by Configuration flags. Web-service
 * replies are turned into data objects here. Most results are handed to every registered
 * PosListener through the public notifier methods rather than returned. One shared instance keeps
 * the cached pump list, each pump's latest state, and the RFID card and receipt copy count
 * recorded per pump at authorization and read back later.
 */
package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.data.Hose;
import com.taldera.paymentconsole.data.Member;
import com.taldera.paymentconsole.data.MemberGroup;
import com.taldera.paymentconsole.data.PaymentDetail;
import com.taldera.paymentconsole.data.Product;
import com.taldera.paymentconsole.data.RfidCard;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.data.Voucher;
import com.taldera.paymentconsole.i18n.Messages;
import com.taldera.paymentconsole.services.HoseData;
import com.taldera.paymentconsole.services.HoseList;
import com.taldera.paymentconsole.services.MemberData;
import com.taldera.paymentconsole.services.MemberGroupData;
import com.taldera.paymentconsole.services.MemberGroupList;
import com.taldera.paymentconsole.services.MemberList;
import com.taldera.paymentconsole.services.PaymentDetailData;
import com.taldera.paymentconsole.services.PumpData;
import com.taldera.paymentconsole.services.PumpList;
import com.taldera.paymentconsole.services.ServicePOSSoapProxy;
import com.taldera.paymentconsole.services.SiteInfo;
import com.taldera.paymentconsole.services.TransactionData;
import com.taldera.paymentconsole.services.TransactionList;
import com.taldera.paymentconsole.services.VoucherData;
import com.taldera.paymentconsole.services.VoucherList;
import com.taldera.paymentconsole.util.ErrorLog;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PosIntf {
	private static PosIntf instance;

	/**
	 * Created on the first call and reused afterwards, so every caller shares the same caches and
	 * listener list.
	 */
	public static PosIntf getInstance() {
		if (instance == null) {
			instance = new PosIntf();
		}
		return instance;
	}

	/**
	 * This pair is passed to Configuration.get by every web-service call here to find the endpoint
	 * for a new proxy.
	 */
	public static String WEBSERVICE = "WEBSERVICE";
	public static String WS_ENDPOINT = "WS_Endpoint";

	public static String PPSC_ADDR = "PPSC_Addr";
	public static String TICKET_PRINTER_ID = "Ticket_Printer_Id";

	/**
	 * Current active user id. Will be recorded on each transaction
	 */
	public String currentUserId = "";

	/**
	 * Current active username. Will be recorded on each transaction
	 */
	public String currentUserName = "";

	/**
	 * Listeners are called in the order they were added; addListener adds a listener only if an
	 * equal one is not already present.
	 */
	protected ArrayList<PosListener> listeners = new ArrayList<PosListener>();

	protected String receiptHeader = "";
	protected String receiptFooter = "";

	protected int tpBeginPumpNo;
	protected int tpPumpCount;
	protected int tpHoseCount;

	/**
	 * Starts empty so counts and index lookups work before the first refresh.
	 */
	protected int[] pumpList = new int[0];
	protected Hose[] hoseList = new Hose[0];
	protected Product[] productList = new Product[0];

	/**
	 * Holds the latest report for each pump number; a new report replaces the previous one.
	 */
	protected HashMap<Integer, PumpState> pumpStates = new HashMap<Integer, PumpState>();
	/**
	 * Keyed by pump number: set by authorizeRfid and reset to null when that pump's preauthorized
	 * transaction completes.
	 */
	protected HashMap<Integer, RfidCard> currentRfidCards = new HashMap<Integer, RfidCard>();
	/**
	 * Copy count requested at authorization, per pump, read back by getPreauthReceiptCopies.
	 */
	protected HashMap<Integer, Integer> preauthReceiptCopies = new HashMap<Integer, Integer>();

	/**
	 * Last error passed to setError; saveTransaction blanks both fields before each attempt.
	 */
	protected String errCode = "";
	protected String errMessage = "";

	public void addListener(PosListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(PosListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Asks the web service for the user's name. An accepted user becomes the current user, which
	 * saved transactions carry.
	 */
	public boolean authUser(String userId, String password, Transaction transaction) {
		try {
			ServicePOSSoapProxy pos = new ServicePOSSoapProxy(
					Configuration.get(WEBSERVICE, WS_ENDPOINT));
			String userName = pos.authUser(userId, password);
			// A null or empty name counts as a rejection, and then neither the current user nor
			// the transaction is changed.
			if (userName != null && !userName.isEmpty()) {
				currentUserId = userId;
				currentUserName = userName;
				transaction.userId = userId;
				transaction.userName = userName;
				return true;
			}
		} catch (Exception e) {
			// Network or service failures are logged and also count as a rejection.
			ErrorLog.write(e);
		}
		return false;
	}

	/**
	 * Unlike most lookups here, failures reach the caller as RemoteException instead of being
	 * logged.
	 */
	public MemberGroup[] getMemberGroups() throws RemoteException {
		ServicePOSSoapProxy pos = new ServicePOSSoapProxy(
				Configuration.get(WEBSERVICE, WS_ENDPOINT));
		MemberGroupList list = pos.getMemberGroup();
		ArrayList<MemberGroup> groups = new ArrayList<MemberGroup>();
		for (MemberGroupData data : list.getMemberGroups()) {
			MemberGroup group = new MemberGroup();
			group.memberGroupId = data.getMemberGroupId();
			group.memberGroupName = data.getMemberGroupName();
			group.stsDefault = data.getStsDefault();
			groups.add(group);
		}
		return groups.toArray(new MemberGroup[groups.size()]);
	}

	/**
	 * Returns null when no member holds the card.
	 */
	public Member getMemberByCard(String cardNo) throws RemoteException {
		ServicePOSSoapProxy pos = new ServicePOSSoapProxy(
				Configuration.get(WEBSERVICE, WS_ENDPOINT));
		MemberList list = pos.getMember(cardNo);
		if (list.getMembers().length == 0) {
			return null;
		}
		// When several members are returned for the card, only the first is used.
		MemberData data = list.getMembers()[0];
		Member member = new Member();
		member.memberId = data.getMemberId();
		member.memberName = data.getMemberName();
		member.memberGroupId = data.getMemberGroupId();
		member.memberGroupName = data.getMemberGroupName();
		member.cardNo = data.getCardNo();
		return member;
	}

	/**
	 * The pumps that the web service assigns to this console's address; null when it can't be
	 * asked.
	 */
	public String[] getPumpNosByIP() {
		try {
			ServicePOSSoapProxy pos = new ServicePOSSoapProxy(
					Configuration.get(WEBSERVICE, WS_ENDPOINT));
			// The service is queried with this host's address as resolved by
			// InetAddress.getLocalHost.
			PumpList list = pos.getPumpsByIP(InetAddress.getLocalHost().getHostAddress());
			String[] pumpNos = new String[list.getPumps().length];
			for (int i = 0; i < pumpNos.length; i++) {
				pumpNos[i] = list.getPumps()[i].getPumpId();
			}
			return pumpNos;
		} catch (Exception e) {
			ErrorLog.write(e);
		}
		return null;
	}

	/**
	 * Pump and hose ids must parse as integers. Hoses parsed before a failure are kept: if the
	 * third hose has a non-numeric id, the first two are returned. Failing before the first gives
	 * an empty array, never null.
	 */
	public Hose[] getPumpHoses(int pumpNo) {
		ArrayList<Hose> hoses = new ArrayList<Hose>();
		try {
			ServicePOSSoapProxy pos = new ServicePOSSoapProxy(
					Configuration.get(WEBSERVICE, WS_ENDPOINT));
			HoseList list = pos.getHoses(String.valueOf(pumpNo));
			for (HoseData data : list.getHoses()) {
				Hose hose = new Hose();
				hose.pumpNo = Integer.parseInt(data.getPumpId());
				hose.hoseNo = Integer.parseInt(data.getHoseId());
				hose.productName = data.getProductName();
				hoses.add(hose);
			}
		} catch (Exception e) {
			ErrorLog.write(e);
		}
		return hoses.toArray(new Hose[hoses.size()]);
	}

	/*
	 * common request
	 */
	public void requestInitData() {
		// Order is header and footer, pump setting, pump list, hose list; products are not
		// requested here. Without PPSC, only the header/footer and pump list steps reach the web
		// service, and the other two do nothing.
		requestHeaderFooter();
		requestPumpSetting();
		requestPumpList();
		requestHoseList();
	}

	public void requestHeaderFooter() {
		// In PPSC mode the header and footer are only requested here; this method sets neither.
		if (Configuration.isUsePPSC()) {
			PPSCIntf.getInstance().requestHeader();
			PPSCIntf.getInstance().requestFooter();
		} else {
			ServicePOSSoapProxy pos = new ServicePOSSoapProxy(
					Configuration.get(WEBSERVICE, WS_ENDPOINT));
			try {
				SiteInfo info = pos.getSiteInfo();
				// Lines are joined with newlines and trimmed. An id, names A and B, then two empty
				// names give id, A, B plus two trailing newlines, which trim removes, leaving
				// three lines.
				this.setReceiptHeader(new StringBuilder()
						.append(info.getSite_ID()).append("\n")
						.append(info.getSite_Nm1()).append("\n")
						.append(info.getSite_Nm2()).append("\n")
						.append(info.getSite_Nm3()).append("\n")
						.append(info.getSite_Nm4()).toString().trim());
				this.setReceiptFooter(new StringBuilder()
						.append(info.getSite_Footer1()).append("\n")
						.append(info.getSite_Footer2()).append("\n")
						.append(info.getSite_Footer3()).toString().trim());
			} catch (Exception e) {
				// On failure the header and footer keep their old values and no listener is told.
				ErrorLog.write(e);
			}
		}
	}

	/**
	 * The value is stored before listeners run, so getReceiptHeader inside a callback returns the
	 * new text. As in every notifier here, an exception from one listener is ignored and the rest
	 * are still called.
	 */
	public void setReceiptHeader(String receiptHeader) {
		this.receiptHeader = receiptHeader;
		for (PosListener listener : listeners) {
			try {
				listener.receiptHeaderChanged();
			} catch (Exception e) {
			}
		}
	}

	public void setReceiptFooter(String receiptFooter) {
		this.receiptFooter = receiptFooter;
		for (PosListener listener : listeners) {
			try {
				listener.receiptFooterChanged();
			} catch (Exception e) {
			}
		}
	}

	public String getReceiptHeader() {
		return receiptHeader;
	}

	public String getReceiptFooter() {
		return receiptFooter;
	}

	public void pumpListChanged() {
		for (PosListener listener : listeners) {
			try {
				listener.pumpListChanged();
			} catch (Exception e) {
			}
		}
	}

	public void requestPumpList() {
		if (Configuration.isUsePPSC()) {
			PPSCIntf.getInstance().requestPumpList();
		} else {
			try {
				ServicePOSSoapProxy pos = new ServicePOSSoapProxy(
						Configuration.get(WEBSERVICE, WS_ENDPOINT));
				PumpList list = pos.getPumps();
				// A new array sized to the reply replaces the cached list, and each pump id must
				// parse as an integer.
				pumpList = new int[list.getPumps().length];
				int i = 0;
				for (PumpData data : list.getPumps()) {
					pumpList[i] = Integer.parseInt(data.getPumpId());
					i++;
				}

				// Listeners are told only after every id in the reply has been parsed.
				pumpListChanged();
			} catch (Exception e) {
				ErrorLog.write(e);
			}
		}
	}

	public void hoseListChanged() {
		for (PosListener listener : listeners) {
			try {
				listener.hoseListChanged();
			} catch (Exception e) {
			}
		}
	}

	public void requestHoseList() {
		// Only PPSC mode supplies hoses; otherwise the cached hose list is left as it is.
		if (Configuration.isUsePPSC()) {
			PPSCIntf.getInstance().requestHoseList();
		}
	}

	public void productListChanged() {
		for (PosListener listener : listeners) {
			try {
				listener.productListChanged();
			} catch (Exception e) {
			}
		}
	}

	public void requestProductList() {
		// Only PPSC mode supplies products; otherwise nothing is requested.
		if (Configuration.isUsePPSC()) {
			PPSCIntf.getInstance().requestProductList();
		}
	}

	public int getProductCount() {
		return productList.length;
	}

	/**
	 * Linear search on the exact, case-sensitive name; returns null when no product matches.
	 */
	public Product getProduct(String productName) {
		for (int i = 0; i < productList.length; i++) {
			if (productList[i].productName.equals(productName)) {
				return productList[i];
			}
		}

		return null;
	}

	public void pumpSettingChanged() {
		for (PosListener listener : listeners) {
			try {
				listener.pumpSettingChanged();
			} catch (Exception e) {
			}
		}
	}

	public void requestPumpSetting() {
		// Only PPSC mode has pump settings to request; otherwise this does nothing.
		if (Configuration.isUsePPSC()) {
			PPSCIntf.getInstance().requestPumpSetting();
		}
	}

	public int getPumpCount() {
		return pumpList.length;
	}

	/**
	 * Only the upper bound is checked: an index past the end returns 0 instead of throwing, so
	 * callers pass zero or more.
	 */
	public int getPumpNo(int idx) {
		if (idx >= pumpList.length) {
			return 0;
		}

		return pumpList[idx];
	}

	public int getHoseCount() {
		return hoseList.length;
	}

	/**
	 * Collapses runs of consecutive hoses on the same pump, so the result depends on hoseList
	 * being grouped by pump. Pumps 1, 1, 2, 2, 3 give [1, 2, 3], while 1, 2, 1 give [1, 2, 1].
	 * Because lastPumpNo starts at 0, a leading hose on pump 0 adds nothing.
	 */
	public Integer[] getHosePumpNos() {
		ArrayList<Integer> pumpNos = new ArrayList<Integer>();
		int lastPumpNo = 0;
		for (Hose hose : hoseList) {
			if (lastPumpNo != hose.pumpNo) {
				lastPumpNo = hose.pumpNo;
				pumpNos.add(hose.pumpNo);
			}
		}

		return pumpNos.toArray(new Integer[pumpNos.size()]);
	}

	/**
	 * Returns null instead of throwing for an index past the end.
	 */
	public Hose getHose(int idx) {
		if (idx >= hoseList.length) {
			return null;
		}

		return hoseList[idx];
	}

	public int getTpBeginPumpNo() {
		return tpBeginPumpNo;
	}

	public int getTpPumpCount() {
		return tpPumpCount;
	}

	public int getTpHoseCount() {
		return tpHoseCount;
	}

	/**
	 * The pump's hose, state and product are recorded before notifying, so getPumpState inside a
	 * callback already returns the new values.
	 */
	public void pumpStateChanged(int pumpNo, int hoseNo, int state,
			String productName) {
		PumpState pstate = new PumpState();
		pstate.state = state;
		pstate.hoseNo = hoseNo;
		pstate.productName = productName;
		pumpStates.put(pumpNo, pstate);
		for (PosListener listener : listeners) {
			try {
				listener.pumpStateChanged(pumpNo, hoseNo, state, productName);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns null for a pump that has never reported a state.
	 */
	public PumpState getPumpState(int pumpNo) {
		return pumpStates.get(pumpNo);
	}

	/**
	 * The transaction is not cached; it is only passed to listeners.
	 */
	public void setPumpTransaction(int pumpNo, Transaction trans) {
		for (PosListener listener : listeners) {
			try {
				listener.pumpTransactionChanged(pumpNo, trans);
			} catch (Exception e) {
			}
		}
	}

	public void preauthTransactionCompleted(Transaction trans) {
		for (PosListener listener : listeners) {
			try {
				listener.preauthTransactionCompleted(trans);
			} catch (Exception e) {
			}
		}
		// The card is cleared after the listeners run, so getCurrentRfidCard still returns the
		// authorizing card during the callback.
		currentRfidCards.put(trans.pumpNo, null);
	}

	public void requestPumpTransaction(int pumpNo) {
		if (Configuration.isUsePPSC()) {
			PPSCIntf.getInstance().requestPumpTransaction(pumpNo);
		} else {
			boolean rfidAdvanz = false;
			// When the last Advanz command was an RFID authorization for this same pump, the
			// receipt comes from Advanz instead of the web service.
			if (Configuration.isUseAdvanz()
					&& AdvanzIntf.getInstance().getLastPumpNo() == pumpNo
					&& AdvanzIntf.getInstance().getLastCmd()
							.equals(AdvanzIntf.CMD_58_REQ_RFID_AUTHORIZATION)) {
				rfidAdvanz = true;
				// Resetting the last command first makes the next request for this pump go to the
				// web service.
				AdvanzIntf.getInstance().resetLastCmd();
				AdvanzIntf.getInstance().requestLastReceipt(pumpNo);
			}

			if (!rfidAdvanz) {
				try {
					ServicePOSSoapProxy pos = new ServicePOSSoapProxy(
							Configuration.get(WEBSERVICE, WS_ENDPOINT));
					// Only the first transaction in the reply is used; an empty reply notifies no
					// one.
					TransactionList list = pos.getTransaction(pumpNo, 1);
					if (list.getTransactions().length > 0) {
						Transaction trans = new Transaction();

						TransactionData data = list.getTransactions()[0];
						trans.transNo = data.getTransNo();

						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// The date must match yyyy-MM-dd HH:mm:ss. A parse failure is logged and
						// the transaction is dropped without notifying listeners.
						trans.transDate = sdf.parse(data.getTransDate());

						// A card is attached only when the reply has a non-empty card number, and
						// the customer name is stored as its pool name.
						if (data.getCardNo() != null
								&& !data.getCardNo().isEmpty()) {
							trans.rfidCard = new RfidCard(data.getCardNo());
							trans.rfidCard.poolName = data.getCustomerName();
						}

						trans.pumpNo = data.getPumpNo();
						trans.productName = data.getProductName();
						trans.amount = data.getAmount();
						trans.price = data.getPrice();
						trans.volume = data.getVolume();
						trans.userId = data.getUserId();
						trans.userName = data.getUserName();

						// details is replaced by an empty list before the reply's payments are
						// added through addDetail.
						trans.details = new ArrayList<PaymentDetail>();
						for (PaymentDetailData payment : data.getPayments()) {
							PaymentDetail detail = trans.addDetail(payment
									.getPaymentMethod());
							detail.setPaymentAmount(payment
									.getPaymentAmount());
							detail.refNo = payment.getRefNo();
							detail.verifyNo = payment.getVerifyNo();
						}

						trans.memberCardNo = data.getMemberCardNo();

						// Listeners receive the requested pump number, not the pump number in the
						// reply.
						setPumpTransaction(pumpNo, trans);
					}
				} catch (Exception e) {
					ErrorLog.write(e);
				}
			}
		}
	}

	public void loadVoucher(Voucher voucher) {
		for (PosListener listener : listeners) {
			try {
				listener.voucherLoaded(voucher);
			} catch (Exception e) {
			}
		}
	}

	public void requestVoucherInfo(String voucherNo) {
		if (Configuration.isUsePPSC()) {
			PPSCIntf.getInstance().requestVoucherInfo(voucherNo);
		} else {
			try {
				ServicePOSSoapProxy pos = new ServicePOSSoapProxy(
						Configuration.get(WEBSERVICE, WS_ENDPOINT));
				VoucherList list = pos.getVoucher(voucherNo);
				// A null or empty reply is reported as an invalid voucher. A null first entry is
				// skipped without any error.
				if (list != null && list.getVouchers().length > 0) {
					VoucherData data = list.getVouchers()[0];
					if (data != null) {
						Voucher voucher = new Voucher();
						voucher.voucherNo = data.getVoucherNo();
						voucher.voucherType = data.getVoucherType();
						voucher.nominal = data.getNominal();
						voucher.customerName = data.getCustomerId();

						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						// Both dates use yyyy-MM-dd. If either fails to parse, the exception is
						// logged and no voucher is loaded.
						voucher.activeDate = sdf.parse(data.getActiveDate());
						voucher.expireDate = sdf.parse(data.getExpireDate());

						voucher.customerId = data.getCustomerId();
						voucher.customerName = data.getCustomerName();

						// Sub-customer fields are filled from the same customer fields as the main
						// customer.
						voucher.subCustomerId = data.getCustomerId();
						voucher.subCustomerName = data.getCustomerName();

						sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// Unlike the other two dates, a missing or malformed transaction date is
						// tolerated and leaves the field unset.
						try {
							voucher.transactionDate = sdf.parse(data
									.getTransactionDate());
						} catch (Exception ex) {
							// do nothing
						}

						voucher.transactionShift = data.getTransactionShift();
						voucher.transactionUnitNo = data.getTransactionUnitNo();
						voucher.transactionUnitName = data
								.getTransactionUnitName();

						voucher.isValid = data.getIsValid();
						voucher.isUsed = data.getIsUsed();

						loadVoucher(voucher);
					}
				} else {
					setError(PPSCIntf.ERR_913_INVALID_VOUCHER,
							Messages.get("invalid_expired_voucher"));
				}
			} catch (Exception e) {
				ErrorLog.write(e);
			}
		}
	}

	public void loadRfidCard(RfidCard rfidCard) {
		for (PosListener listener : listeners) {
			try {
				listener.rfidCardLoaded(rfidCard);
			} catch (Exception e) {
			}
		}
	}

	public RfidCard getCurrentRfidCard(int pumpNo) {
		return currentRfidCards.get(pumpNo);
	}

	public void requestCardInfo(String cardNo) {
		// Advanz takes precedence over PPSC. With neither configured, the request does nothing and
		// no listener is called.
		if (Configuration.isUseAdvanz()) {
			AdvanzIntf.getInstance().requestCardInfo(cardNo);
		} else {
			if (Configuration.isUsePPSC()) {
				PPSCIntf.getInstance().requestCardInfo(cardNo);
			}
		}
	}

	public void verifyCardPassword(RfidCard rfidCard, String passwd) {
		// The password is stored on the card in every mode.
		rfidCard.passwd = passwd;
		if (Configuration.isUsePPSC()) {
			PPSCIntf.getInstance().verifyCardPassword(rfidCard, passwd);
		} else {
			// Without PPSC no check is made here, and listeners are told at once that the password
			// matches.
			rfidPasswordMatch();
		}
	}

	public void rfidPasswordMatch() {
		for (PosListener listener : listeners) {
			try {
				listener.rfidPasswordMatch();
			} catch (Exception e) {
			}
		}
	}

	public void rfidSelectHose(RfidCard rfidCard, int pumpNo, int hoseNo) {
		// Without PPSC the hose counts as selected immediately, and listeners are told so.
		if (Configuration.isUsePPSC()) {
			PPSCIntf.getInstance().selectHose(rfidCard, pumpNo, hoseNo);
		} else {
			hoseSelected(pumpNo, hoseNo);
		}
	}

	public void hoseSelected(int pumpNo, int hoseNo) {
		for (PosListener listener : listeners) {
			try {
				listener.hoseSelected(pumpNo, hoseNo);
			} catch (Exception e) {
			}
		}
	}

	public void authorizeRfid(RfidCard rfidCard, int pumpNo, int hoseNo,
			double amount, String odometer, int receiptCopies) {
		// The card and copy count are recorded before dispatch, so getCurrentRfidCard and
		// getPreauthReceiptCopies return them for this pump whatever the back end does.
		currentRfidCards.put(pumpNo, rfidCard);
		preauthReceiptCopies.put(pumpNo, receiptCopies);

		if (Configuration.isUsePPSC()) {
			// The old command form sends no amount.
			if (Configuration.isOldRfidCmd()) {
				PPSCIntf.getInstance().authorizeRfidOld(rfidCard, pumpNo, hoseNo,
						odometer);
			} else {
				PPSCIntf.getInstance().authorizeRfid(rfidCard, pumpNo, hoseNo,
						amount, odometer);
			}
		}
		// This is not an else branch: with both PPSC and Advanz enabled, both are asked to
		// authorize.
		if (Configuration.isUseAdvanz()) {
			AdvanzIntf.getInstance().authorizeRfid(rfidCard, pumpNo, hoseNo,
					amount, odometer);
		}
	}

	/**
	 * Always sent to PPSCIntf, whatever the configuration flags say.
	 */
	public void authorizePump(Transaction trans, int receiptCopies) {
		preauthReceiptCopies.put(trans.pumpNo, receiptCopies);
		PPSCIntf.getInstance().authorizePump(trans);
	}

	public void pumpAuthorized(int pumpNo, int hoseNo) {
		for (PosListener listener : listeners) {
			try {
				listener.pumpAuthorized(pumpNo, hoseNo);
			} catch (Exception e) {
			}
		}
	}

	public void authorizationCancelled(int pumpNo, int hoseNo) {
		for (PosListener listener : listeners) {
			try {
				listener.authorizationCancelled(pumpNo, hoseNo);
			} catch (Exception e) {
			}
		}
	}

	public void saveTransSuccess() {
		for (PosListener listener : listeners) {
			try {
				listener.saveTransSuccess();
			} catch (Exception e) {
			}
		}
	}

	public void saveTransaction(Transaction transaction) {
		// Blanked first so the error fields reflect only this save attempt.
		errCode = "";
		errMessage = "";

		if (Configuration.isUsePPSC()) {
			// In PPSC mode the transaction goes to PPSCIntf.changeMOP, and this method reports
			// neither success nor failure.
			PPSCIntf.getInstance().changeMOP(transaction);
		} else {
			try {
				ServicePOSSoapProxy pos = new ServicePOSSoapProxy(
						Configuration.get(WEBSERVICE, WS_ENDPOINT));
				TransactionData data = new TransactionData();
				data.setTransNo(transaction.transNo);

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				data.setTransDate(sdf.format(transaction.transDate));
				data.setPumpNo(transaction.pumpNo);

				data.setVolume(transaction.volume);
				data.setPrice(transaction.price);
				data.setAmount(transaction.amount);

				data.setProductName(transaction.productName);

				data.setMemberCardNo(transaction.memberCardNo);
				// User fields come from the user recorded by authUser, not from the transaction's
				// own userId and userName.
				data.setUserId(currentUserId);
				data.setUserName(currentUserName);

				ArrayList<PaymentDetailData> payments = new ArrayList<PaymentDetailData>();
				for (int i = 0; i < transaction.details.size(); i++) {
					PaymentDetail det = transaction.details.get(i);
					// Payment lines with an amount of exactly zero are left out: cash 50,000 and
					// card 0 send only the cash line.
					if (det.getPaymentAmount() != 0) {
						PaymentDetailData payment = new PaymentDetailData();
						payment.setPaymentMethod(det.getPaymentMethod());
						payment.setPaymentAmount(det.getPaymentAmount());
						payment.setRefNo(det.refNo);
						payment.setVerifyNo(det.verifyNo);

						payments.add(payment);
					}
				}

				data.setPayments(payments.toArray(new PaymentDetailData[payments.size()]));

				String res = pos.saveTransaction(data);
				// An empty reply means success; any other text is the service's error message,
				// reported with code -1.
				if (res.isEmpty()) {
					saveTransSuccess();
				} else {
					setError("-1", res);
				}
			} catch (Exception e) {
				// Any exception is logged and passed to listeners as code -1 with a fixed message.
				ErrorLog.write(e);
				setError("-1", "Cannot save data to POS!");
			}
		}
	}

	/**
	 * Keeps this as the last error and passes it to every listener.
	 */
	public void setError(String errCode, String errMessage) {
		this.errCode = errCode;
		this.errMessage = errMessage;
		for (PosListener listener : listeners) {
			try {
				listener.errorOccured(errCode, errMessage);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only forwards the lines and copy count to listeners; nothing is printed here.
	 */
	public void freePrint(String[] lines, int copies) {
		for (PosListener listener : listeners) {
			try {
				listener.freePrint(lines, copies);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Defaults to one copy for a pump with no count recorded by authorizeRfid or authorizePump.
	 */
	public int getPreauthReceiptCopies(int pumpNo) {
		Integer copies = preauthReceiptCopies.get(pumpNo);
		if (copies == null) {
			copies = 1;
		}

		return copies;
	}
}

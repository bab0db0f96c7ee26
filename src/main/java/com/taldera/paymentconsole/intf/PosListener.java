/*
 * Callbacks that PosIntf calls on each registered listener, one per event: data refreshes, pump
 * state and transaction, voucher and card lookups, hose selection, authorization, save results,
 * errors and free-text printing. PosIntf catches and ignores any exception a callback throws, so
 * one failing listener does not stop the others.
 */
package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.data.RfidCard;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.data.Voucher;

public interface PosListener {
	public void receiptHeaderChanged();

	public void receiptFooterChanged();

	public void pumpSettingChanged();

	public void pumpListChanged();

	public void hoseListChanged();

	public void productListChanged();

	public void pumpStateChanged(int pumpNo, int hoseNo, int state,
			String productName);

	public void pumpTransactionChanged(int pumpNo, Transaction trans);

	public void preauthTransactionCompleted(Transaction trans);

	public void voucherLoaded(Voucher voucher);

	public void rfidCardLoaded(RfidCard rfidCard);

	public void rfidPasswordMatch();

	public void hoseSelected(int pumpNo, int hoseNo);

	public void pumpAuthorized(int pumpNo, int hoseNo);

	public void authorizationCancelled(int pumpNo, int hoseNo);

	public void saveTransSuccess();

	public void errorOccured(String errCode, String errMessage);

	public void freePrint(String[] lines, int copies);
}

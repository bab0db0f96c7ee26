/*
 * Declares the operations the point-of-sale SOAP service offers: queries for pumps, hoses, member
 * groups, members, transactions, vouchers, site info and card accounts, plus user authentication,
 * card password validation and saving a transaction.
 */
package com.taldera.paymentconsole.services;

/**
 * Because the interface extends Remote, every operation declares RemoteException, which callers
 * must catch or pass on.
 */
public interface ServicePOSSoap extends java.rmi.Remote { 

	public com.taldera.paymentconsole.services.PumpList getPumps() throws java.rmi.RemoteException;
    public com.taldera.paymentconsole.services.PumpList getPumpsByIP(String ip) throws java.rmi.RemoteException;
    public com.taldera.paymentconsole.services.HoseList getHoses(String pumpId) throws java.rmi.RemoteException;
    public com.taldera.paymentconsole.services.MemberGroupList getMemberGroup() throws java.rmi.RemoteException;
    public com.taldera.paymentconsole.services.MemberList getMember(String cardNo) throws java.rmi.RemoteException;
    public com.taldera.paymentconsole.services.TransactionList getTransaction(int pumpId, int num) throws java.rmi.RemoteException;
    public java.lang.String saveTransaction(com.taldera.paymentconsole.services.TransactionData trx) throws java.rmi.RemoteException;
    public com.taldera.paymentconsole.services.VoucherList getVoucher(java.lang.String voucherNo) throws java.rmi.RemoteException;
    public com.taldera.paymentconsole.services.SiteInfo getSiteInfo() throws java.rmi.RemoteException;
    public java.lang.String authUser(String username, String password) throws java.rmi.RemoteException;
    public com.taldera.paymentconsole.services.CardAccountList getCardAccount(java.lang.String cardNo) throws java.rmi.RemoteException;
    public int validateCardPassword(java.lang.String cardNo, java.lang.String password) throws java.rmi.RemoteException;
}

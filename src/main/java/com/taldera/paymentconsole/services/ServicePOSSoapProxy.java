/*
 * Wraps a locator-built SOAP stub behind the ServicePOSSoap interface and keeps the stored
 * endpoint address in step with the stub's endpoint property. Construction builds the stub through
 * ServicePOSLocator. If an endpoint was given, it is pushed onto the stub; otherwise the stub's
 * default address is read back. Each service method rebuilds the stub when it is null and then
 * forwards the call, so remote exceptions reach the caller unchanged.
 */
package com.taldera.paymentconsole.services;

public class ServicePOSSoapProxy implements com.taldera.paymentconsole.services.ServicePOSSoap {
  /**
   * Endpoint address; it stays null until one is given or read back from the stub.
   */
  private String _endpoint = null;
  private com.taldera.paymentconsole.services.ServicePOSSoap servicePOSSoap = null;
  
  /**
   * With no endpoint given, the stub's own default address is read back into _endpoint.
   */
  public ServicePOSSoapProxy() {
    _initServicePOSSoapProxy();
  }
  
  public ServicePOSSoapProxy(String endpoint) {
    _endpoint = endpoint;
    _initServicePOSSoapProxy();
  }
  
  /**
   * A ServiceException from the locator is swallowed and servicePOSSoap stays null, so later calls
   * try initialisation again.
   */
  private void _initServicePOSSoapProxy() {
    try {
      servicePOSSoap = (new com.taldera.paymentconsole.services.ServicePOSLocator()).getServicePOSSoap();
      if (servicePOSSoap != null) {
        // A given endpoint overrides the stub's default through the standard JAX-RPC endpoint
        // address property.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)servicePOSSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)servicePOSSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * When the stub is not yet built, the address is only stored, and the next initialisation
   * applies it.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (servicePOSSoap != null)
      ((javax.xml.rpc.Stub)servicePOSSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  /**
   * Hands out the underlying stub itself, which stays null while initialisation keeps failing.
   */
  public com.taldera.paymentconsole.services.ServicePOSSoap getServicePOSSoap() {
    if (servicePOSSoap == null)
      _initServicePOSSoapProxy();
    return servicePOSSoap;
  }
  
  /**
   * Same pattern as every method below: rebuild the stub if it is null, then forward the call and
   * return its result as is.
   */
  public com.taldera.paymentconsole.services.PumpList getPumps() throws java.rmi.RemoteException{
    if (servicePOSSoap == null)
      _initServicePOSSoapProxy();
    return servicePOSSoap.getPumps();
  }
  
  public com.taldera.paymentconsole.services.PumpList getPumpsByIP(String ip) throws java.rmi.RemoteException {
	    if (servicePOSSoap == null)
	      _initServicePOSSoapProxy();
	    return servicePOSSoap.getPumpsByIP(ip);
  }
  
  public com.taldera.paymentconsole.services.HoseList getHoses(String pumpId) throws java.rmi.RemoteException{
    if (servicePOSSoap == null)
      _initServicePOSSoapProxy();
    return servicePOSSoap.getHoses(pumpId);
  }
  
  public com.taldera.paymentconsole.services.MemberGroupList getMemberGroup() throws java.rmi.RemoteException{
    if (servicePOSSoap == null)
      _initServicePOSSoapProxy();
    return servicePOSSoap.getMemberGroup();
  }
  
  public com.taldera.paymentconsole.services.MemberList getMember(String cardNo) throws java.rmi.RemoteException{
    if (servicePOSSoap == null)
      _initServicePOSSoapProxy();
    return servicePOSSoap.getMember(cardNo);
  }
  
  public com.taldera.paymentconsole.services.TransactionList getTransaction(int pumpId, int num) throws java.rmi.RemoteException{
    if (servicePOSSoap == null)
      _initServicePOSSoapProxy();
    return servicePOSSoap.getTransaction(pumpId, num);
  }
  
  public java.lang.String saveTransaction(com.taldera.paymentconsole.services.TransactionData trx) throws java.rmi.RemoteException{
    if (servicePOSSoap == null)
      _initServicePOSSoapProxy();
    return servicePOSSoap.saveTransaction(trx);
  }
  
  public com.taldera.paymentconsole.services.VoucherList getVoucher(String voucherNo) throws java.rmi.RemoteException{
    if (servicePOSSoap == null)
      _initServicePOSSoapProxy();
    return servicePOSSoap.getVoucher(voucherNo);
  }
  
  public com.taldera.paymentconsole.services.SiteInfo getSiteInfo() throws java.rmi.RemoteException{
    if (servicePOSSoap == null)
      _initServicePOSSoapProxy();
    return servicePOSSoap.getSiteInfo();
  }
  
  public String authUser(String username, String password) throws java.rmi.RemoteException{
    if (servicePOSSoap == null)
      _initServicePOSSoapProxy();
    return servicePOSSoap.authUser(username, password);
  }
  
  public com.taldera.paymentconsole.services.CardAccountList getCardAccount(String cardNo) throws java.rmi.RemoteException{
    if (servicePOSSoap == null)
      _initServicePOSSoapProxy();
    return servicePOSSoap.getCardAccount(cardNo);
  }
  
  public int validateCardPassword(String cardNo, String password) throws java.rmi.RemoteException{
	    if (servicePOSSoap == null)
	      _initServicePOSSoapProxy();
	    return servicePOSSoap.validateCardPassword(cardNo, password);
	  }
  
}

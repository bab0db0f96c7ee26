/*
 * Declares JAX-RPC lookups for the ServicePOS service: its SOAP address and a ServicePOSSoap proxy
 * at that address or at a given URL.
 */
package com.taldera.paymentconsole.services;

public interface ServicePOS extends javax.xml.rpc.Service {
    public java.lang.String getServicePOSSoapAddress();

    public com.taldera.paymentconsole.services.ServicePOSSoap getServicePOSSoap() throws javax.xml.rpc.ServiceException;

    public com.taldera.paymentconsole.services.ServicePOSSoap getServicePOSSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}

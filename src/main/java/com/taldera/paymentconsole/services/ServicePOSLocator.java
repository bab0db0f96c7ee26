/*
 * Builds client proxies for a single SOAP port, ServicePOSSoap, on top of the Apache Axis client
 * Service. It holds a mutable endpoint address and a WSDD port name, and each stub creation reads
 * both, so set them before obtaining a stub. getServicePOSSoap and getPort turn the address string
 * into a URL and construct a ServicePOSSoapStub bound to this locator. Lookups and address changes
 * by port name compare only the local part ServicePOSSoap. getServiceName and getPorts describe
 * the service and its one port in the same namespace.
 */
package com.taldera.paymentconsole.services;

public class ServicePOSLocator extends org.apache.axis.client.Service implements com.taldera.paymentconsole.services.ServicePOS {

    public ServicePOSLocator() {
    }


    public ServicePOSLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public ServicePOSLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for ServicePOSSoap
    private java.lang.String ServicePOSSoap_address = "http://localhost:8001/ServicePOS1.asmx";

    public java.lang.String getServicePOSSoapAddress() {
        return ServicePOSSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String ServicePOSSoapWSDDServiceName = "ServicePOSSoap";

    public java.lang.String getServicePOSSoapWSDDServiceName() {
        return ServicePOSSoapWSDDServiceName;
    }

    public void setServicePOSSoapWSDDServiceName(java.lang.String name) {
        ServicePOSSoapWSDDServiceName = name;
    }

    /**
     * Parses the address on every call, so a value set earlier through
     * setServicePOSSoapEndpointAddress or setEndpointAddress is the one used. A malformed address
     * surfaces as a ServiceException wrapping the MalformedURLException.
     */
    public com.taldera.paymentconsole.services.ServicePOSSoap getServicePOSSoap() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(ServicePOSSoap_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getServicePOSSoap(endpoint);
    }

    public com.taldera.paymentconsole.services.ServicePOSSoap getServicePOSSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.taldera.paymentconsole.services.ServicePOSSoapStub _stub = new com.taldera.paymentconsole.services.ServicePOSSoapStub(portAddress, this);
            // The port name comes from the WSDD service name, which is ServicePOSSoap unless
            // setServicePOSSoapWSDDServiceName changed it.
            _stub.setPortName(getServicePOSSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setServicePOSSoapEndpointAddress(java.lang.String address) {
        ServicePOSSoap_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Matches only when the requested type is ServicePOSSoap or a subtype of it; any other
            // type falls through to the exception after the try block.
            if (com.taldera.paymentconsole.services.ServicePOSSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                com.taldera.paymentconsole.services.ServicePOSSoapStub _stub = new com.taldera.paymentconsole.services.ServicePOSSoapStub(new java.net.URL(ServicePOSSoap_address), this);
                _stub.setPortName(getServicePOSSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // With no port name, the lookup is by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName in any namespace with local part
        // ServicePOSSoap matches, and the requested interface is then not checked.
        if ("ServicePOSSoap".equals(inputPortName)) {
            return getServicePOSSoap();
        }
        else  {
            // For any other port name the interface still decides the stub. The cast holds because
            // getPort(Class) returns only ServicePOSSoapStub instances, and the caller's QName
            // then replaces the default port name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://taldera.com/paymentconsole/services/", "ServicePOS");
    }

    /**
     * Created on the first getPorts call and reused afterwards; it holds the single ServicePOSSoap
     * port QName.
     */
    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://taldera.com/paymentconsole/services/", "ServicePOSSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// ServicePOSSoap is the only known port. For example, setEndpointAddress("ServicePOSSoap", url)
// changes the address read by later stub lookups, while any other name throws.
if ("ServicePOSSoap".equals(portName)) {
            setServicePOSSoapEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // The QName's namespace is ignored; only its local part decides the port.
        setEndpointAddress(portName.getLocalPart(), address);
        }

}

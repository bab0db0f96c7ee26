/*
 * Sends the POS service's operations over SOAP 1.1 through Axis and maps this package's bean
 * classes to and from XML. Each public method passes an operation name, a result class and named
 * arguments to invoke. invoke builds a new Call and operation description every time; only the
 * endpoint and the Axis service set in the constructor carry over between calls. The bean classes
 * call describe from their static initializers, and invoke registers a serializer for each class
 * in BEANS, so these two decide the element names and types on the wire.
 */
package com.taldera.paymentconsole.services;

/**
 * Axis client stub of the POS web service. Each operation is a document/literal (wrapped) call in
 * the service's namespace, named as the service names it (GetSiteInfo, GetPumps, ...), with
 * SOAPAction namespace + operation name. Parameters go as camelCase elements; the result comes back
 * in an element named operation + "Result".
 */
public class ServicePOSSoapStub extends org.apache.axis.client.Stub implements com.taldera.paymentconsole.services.ServicePOSSoap {
    /**
     * This is the namespace of every type, parameter, result and wrapper element. Joined directly
     * to the operation name, it also forms the SOAPAction.
     */
    public static final java.lang.String NS = "http://taldera.com/paymentconsole/services/";

    /**
     * Every call registers a serializer and a deserializer for each class listed here; a bean
     * class missing from this list gets no mapping from this stub.
     */
    private static final java.lang.Class[] BEANS = {
        SiteInfo.class, PumpData.class, PumpList.class, HoseData.class, HoseList.class,
        MemberGroupData.class, MemberGroupList.class, MemberData.class, MemberList.class,
        PaymentDetailData.class, TransactionData.class, TransactionList.class,
        VoucherData.class, VoucherList.class, CardAccountList.class };

    public ServicePOSSoapStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // A null service is replaced by a new Axis Service. A service passed in must be an Axis
        // Service, because the next line casts it.
        this.service = service != null ? service : new org.apache.axis.client.Service();
        ((org.apache.axis.client.Service) this.service).setTypeMappingVersion("1.2");
        // Stored in the inherited cachedEndpoint field, which invoke sets as the target address of
        // every call.
        this.cachedEndpoint = endpointURL;
    }

    /**
     * The XML type of a property or parameter: the XML schema type of a simple value, or the
     * service's type named as the bean class.
     */
    static javax.xml.namespace.QName xmlType(java.lang.Class cls) {
        // invoke passes values[i].getClass(), so int arguments arrive boxed as Integer; that is
        // why the wrapper classes are tested here too.
        if (cls == java.lang.String.class)
            return org.apache.axis.Constants.XSD_STRING;
        if (cls == int.class || cls == java.lang.Integer.class)
            return org.apache.axis.Constants.XSD_INT;
        if (cls == double.class || cls == java.lang.Double.class)
            return org.apache.axis.Constants.XSD_DOUBLE;
        // Any other class, including other primitives, becomes a type in NS named by its simple
        // name, so PumpList.class gives the type PumpList.
        return new javax.xml.namespace.QName(NS, cls.getSimpleName());
    }

    /**
     * Maps each property of a bean to its element: the property name with a capital first letter.
     * An array property is a repeated element.
     */
    static org.apache.axis.description.TypeDesc describe(java.lang.Class cls) {
        org.apache.axis.description.TypeDesc desc = new org.apache.axis.description.TypeDesc(cls, true);
        desc.setXmlType(xmlType(cls));
        try {
            // Stopping the introspection at Object keeps getClass from being taken as a property,
            // so it never becomes an element.
            for (java.beans.PropertyDescriptor prop : java.beans.Introspector.getBeanInfo(cls, java.lang.Object.class).getPropertyDescriptors()) {
                java.lang.Class type = prop.getPropertyType();
                org.apache.axis.description.ElementDesc elem = new org.apache.axis.description.ElementDesc();
                elem.setFieldName(prop.getName());
                // Only the first letter is capitalized: the property hoseId gives the element
                // HoseId, and site_ID gives Site_ID.
                elem.setXmlName(new javax.xml.namespace.QName(NS, prop.getName().substring(0, 1).toUpperCase() + prop.getName().substring(1)));
                // For an array, the element type is the component type, so HoseData[] is described
                // as repeated HoseData elements.
                elem.setXmlType(xmlType(type.isArray() ? type.getComponentType() : type));
                elem.setMinOccurs(0);
                // Only object-typed properties may be nil. Primitive ones may still be absent,
                // because minOccurs is 0 for every element.
                elem.setNillable(!type.isPrimitive());
                elem.setMaxOccursUnbounded(type.isArray());
                desc.addFieldDesc(elem);
            }
        } catch (java.beans.IntrospectionException e) {
            // describe runs in the beans' static initializers, so this exception surfaces as an
            // ExceptionInInitializerError the first time the bean class is loaded.
            throw new java.lang.IllegalStateException(e);
        }
        return desc;
    }

    /**
     * Calls one operation. names and values are the parameters in order.
     */
    private java.lang.Object invoke(java.lang.String operation, java.lang.Class returnClass, java.lang.String[] names, java.lang.Object... values) throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call call = _createCall();
            call.setTargetEndpointAddress(cachedEndpoint);
            org.apache.axis.description.OperationDesc oper = new org.apache.axis.description.OperationDesc();
            oper.setName(operation);
            // names and values are paired by index. A null value throws a NullPointerException at
            // getClass before any request is sent.
            for (int i = 0; i < names.length; i++) {
                oper.addParameter(new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName(NS, names[i]),
                    org.apache.axis.description.ParameterDesc.IN, xmlType(values[i].getClass()), values[i].getClass(), false, false));
            }
            oper.setReturnType(xmlType(returnClass));
            oper.setReturnClass(returnClass);
            // The result is read from an element named after the operation plus Result, such as
            // GetPumpsResult for GetPumps.
            oper.setReturnQName(new javax.xml.namespace.QName(NS, operation + "Result"));
            oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
            oper.setUse(org.apache.axis.constants.Use.LITERAL);
            call.setOperation(oper);
            call.setUseSOAPAction(true);
            call.setSOAPActionURI(NS + operation);
            call.setEncodingStyle(null);
            for (java.lang.Class bean : BEANS) {
                call.registerTypeMapping(bean, xmlType(bean),
                    new org.apache.axis.encoding.ser.BeanSerializerFactory(bean, xmlType(bean)),
                    new org.apache.axis.encoding.ser.BeanDeserializerFactory(bean, xmlType(bean)));
            }
            // No xsi:type attributes and no multi-reference elements are written, so every bean
            // goes inline as plain literal XML.
            call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, java.lang.Boolean.FALSE);
            call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, java.lang.Boolean.FALSE);
            call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
            call.setOperationName(new javax.xml.namespace.QName(NS, operation));
            // Headers and attachments set on the stub are copied onto the call before it is sent;
            // attachments in the response are collected afterwards.
            setRequestHeaders(call);
            setAttachments(call);
            java.lang.Object resp = call.invoke(values);
            // The response object can itself be a RemoteException; it is thrown here so that
            // callers see a failure rather than a value.
            if (resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException) resp;
            }
            extractAttachments(call);
            // Converts the response to the requested class. validateCardPassword asks for
            // int.class and then casts the result to Integer, which is unboxed on return.
            return org.apache.axis.utils.JavaUtils.convert(resp, returnClass);
        } catch (javax.xml.rpc.ServiceException e) {
            // AxisFault is a RemoteException, so a failure to create the Call reaches callers
            // through the same declared exception.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", e);
        }
    }

    public com.taldera.paymentconsole.services.PumpList getPumps() throws java.rmi.RemoteException {
        // The empty name array means no parameters are sent, so the request's wrapper element has
        // no children.
        return (PumpList) invoke("GetPumps", PumpList.class, new String[0]);
    }

    public com.taldera.paymentconsole.services.PumpList getPumpsByIP(String ip) throws java.rmi.RemoteException {
        return (PumpList) invoke("GetPumpsByIP", PumpList.class, new String[] {"ip"}, ip);
    }

    public com.taldera.paymentconsole.services.HoseList getHoses(String pumpId) throws java.rmi.RemoteException {
        return (HoseList) invoke("GetHoses", HoseList.class, new String[] {"pumpId"}, pumpId);
    }

    public com.taldera.paymentconsole.services.MemberGroupList getMemberGroup() throws java.rmi.RemoteException {
        return (MemberGroupList) invoke("GetMemberGroup", MemberGroupList.class, new String[0]);
    }

    public com.taldera.paymentconsole.services.MemberList getMember(String cardNo) throws java.rmi.RemoteException {
        return (MemberList) invoke("GetMember", MemberList.class, new String[] {"cardNo"}, cardNo);
    }

    public com.taldera.paymentconsole.services.TransactionList getTransaction(int pumpId, int num) throws java.rmi.RemoteException {
        // The varargs call boxes both ints to Integer, and they go out as xsd:int.
        return (TransactionList) invoke("GetTransaction", TransactionList.class, new String[] {"pumpId", "num"}, pumpId, num);
    }

    public java.lang.String saveTransaction(com.taldera.paymentconsole.services.TransactionData trx) throws java.rmi.RemoteException {
        return (String) invoke("SaveTransaction", String.class, new String[] {"trx"}, trx);
    }

    public com.taldera.paymentconsole.services.VoucherList getVoucher(java.lang.String voucherNo) throws java.rmi.RemoteException {
        return (VoucherList) invoke("GetVoucher", VoucherList.class, new String[] {"voucherNo"}, voucherNo);
    }

    public com.taldera.paymentconsole.services.SiteInfo getSiteInfo() throws java.rmi.RemoteException {
        return (SiteInfo) invoke("GetSiteInfo", SiteInfo.class, new String[0]);
    }

    public java.lang.String authUser(String username, String password) throws java.rmi.RemoteException {
        return (String) invoke("AuthUser", String.class, new String[] {"username", "password"}, username, password);
    }

    public com.taldera.paymentconsole.services.CardAccountList getCardAccount(java.lang.String cardNo) throws java.rmi.RemoteException {
        return (CardAccountList) invoke("GetCardAccount", CardAccountList.class, new String[] {"cardNo"}, cardNo);
    }

    public int validateCardPassword(java.lang.String cardNo, java.lang.String password) throws java.rmi.RemoteException {
        return (Integer) invoke("ValidateCardPassword", int.class, new String[] {"cardNo", "password"}, cardNo, password);
    }
}

package com.taldera.paymentconsole.services;

/**
 * One pump of the site. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class PumpData implements java.io.Serializable {
    private String pumpId;

    public String getPumpId() {
        return pumpId;
    }

    public void setPumpId(String pumpId) {
        this.pumpId = pumpId;
    }

    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(PumpData.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

package com.taldera.paymentconsole.services;

/**
 * One hose of a pump with the product it delivers. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class HoseData implements java.io.Serializable {
    private String pumpId;
    private String hoseId;
    private String productName;

    public String getPumpId() {
        return pumpId;
    }

    public void setPumpId(String pumpId) {
        this.pumpId = pumpId;
    }

    public String getHoseId() {
        return hoseId;
    }

    public void setHoseId(String hoseId) {
        this.hoseId = hoseId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(HoseData.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

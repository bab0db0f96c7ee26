package com.taldera.paymentconsole.services;

/**
 * The hoses of a pump. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class HoseList implements java.io.Serializable {
    private HoseData[] hoses = new HoseData[0];

    public HoseData[] getHoses() {
        return hoses;
    }

    public void setHoses(HoseData[] hoses) {
        this.hoses = hoses;
    }

    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(HoseList.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

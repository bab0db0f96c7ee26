package com.taldera.paymentconsole.services;

/**
 * The pumps of the site, or those of one console. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class PumpList implements java.io.Serializable {
    private PumpData[] pumps = new PumpData[0];

    public PumpData[] getPumps() {
        return pumps;
    }

    public void setPumps(PumpData[] pumps) {
        this.pumps = pumps;
    }

    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(PumpList.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

package com.taldera.paymentconsole.services;

/**
 * The vouchers found for a number; empty when it is unknown. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class VoucherList implements java.io.Serializable {
    private VoucherData[] vouchers = new VoucherData[0];

    public VoucherData[] getVouchers() {
        return vouchers;
    }

    public void setVouchers(VoucherData[] vouchers) {
        this.vouchers = vouchers;
    }

    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(VoucherList.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

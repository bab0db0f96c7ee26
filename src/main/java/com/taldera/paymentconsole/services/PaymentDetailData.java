/*
 * Holds one payment line. An array of these travels as the repeated Payments element of a
 * TransactionData, both when getTransaction returns sales and when saveTransaction sends one.
 * ServicePOSSoapStub.describe builds its element description once, when the class is initialized.
 */
package com.taldera.paymentconsole.services;

/**
 * One payment line of a sale. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class PaymentDetailData implements java.io.Serializable {
    private String paymentMethod;
    /**
     * This is a primitive, so describe marks PaymentAmount as not nillable, and a new bean holds
     * 0.0 until it is set.
     */
    private double paymentAmount;
    private String refNo;
    private String verifyNo;

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getVerifyNo() {
        return verifyNo;
    }

    public void setVerifyNo(String verifyNo) {
        this.verifyNo = verifyNo;
    }

    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(PaymentDetailData.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

/*
 * Carries one sale in both directions: the stub's getTransaction returns these inside a
 * TransactionList, and saveTransaction sends one and gets a String back. Axis reads and writes the
 * bean through its getter/setter pairs, and ServicePOSSoapStub.describe builds the element layout
 * once, when the class is initialized. The nested PaymentDetailData lines use that class's own
 * description.
 */
package com.taldera.paymentconsole.services;

/**
 * One sale of a pump with its payment lines. Dates are yyyy-MM-dd HH:mm:ss. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class TransactionData implements java.io.Serializable {
    private String transNo;
    private String transDate;
    /**
     * The int and double properties are primitives, so describe marks their elements as not
     * nillable, and a new bean holds 0 for any of them left unset.
     */
    private int pumpNo;
    private String productName;
    private double volume;
    private double price;
    private double amount;
    private String cardNo;
    private String customerName;
    private String memberCardNo;
    private String userId;
    private String userName;
    /**
     * Starts as an empty array, so getPayments on a new bean returns a zero-length array rather
     * than null until setPayments stores something else. Because it is an array, it is described
     * with unbounded maxOccurs: three payment lines travel as three repeated Payments elements,
     * each of type PaymentDetailData.
     */
    private PaymentDetailData[] payments = new PaymentDetailData[0];

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public int getPumpNo() {
        return pumpNo;
    }

    public void setPumpNo(int pumpNo) {
        this.pumpNo = pumpNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getMemberCardNo() {
        return memberCardNo;
    }

    public void setMemberCardNo(String memberCardNo) {
        this.memberCardNo = memberCardNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public PaymentDetailData[] getPayments() {
        return payments;
    }

    public void setPayments(PaymentDetailData[] payments) {
        this.payments = payments;
    }

    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(TransactionData.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

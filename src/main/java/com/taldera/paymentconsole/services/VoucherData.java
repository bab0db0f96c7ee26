/*
 * Holds one voucher record, which the stub's getVoucher call returns inside a VoucherList; Axis
 * fills it through the setters. ServicePOSSoapStub.describe builds its element layout once, when
 * the class is initialized, from the getter/setter pairs, so the element names follow the accessor
 * names rather than the field names.
 */
package com.taldera.paymentconsole.services;

/**
 * One voucher. Dates are yyyy-MM-dd; transactionDate, when used, yyyy-MM-dd HH:mm:ss. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class VoucherData implements java.io.Serializable {
    private String voucherNo;
    private String voucherType;
    /**
     * This is a double, so Nominal is described as xsd:double and not nillable; it holds 0.0 until
     * it is set.
     */
    private double nominal;
    /**
     * Dates are stored as text, so the xsd:string element carries each date exactly as the service
     * writes it; nothing here parses it.
     */
    private String activeDate;
    private String expireDate;
    private String customerId;
    private String customerName;
    private String transactionDate;
    /**
     * This is an int, mapped to xsd:int. Like the other int properties, it cannot be nil and holds
     * 0 until it is set.
     */
    private int transactionShift;
    private String transactionUnitNo;
    private String transactionUnitName;
    /**
     * These are ints, not booleans, so the accessors are getIsValid and setIsValid. Introspection
     * names the property isValid, and describe capitalizes it to the element IsValid, typed
     * xsd:int; isUsed likewise becomes IsUsed.
     */
    private int isValid;
    private int isUsed;

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public String getVoucherType() {
        return voucherType;
    }

    public void setVoucherType(String voucherType) {
        this.voucherType = voucherType;
    }

    public double getNominal() {
        return nominal;
    }

    public void setNominal(double nominal) {
        this.nominal = nominal;
    }

    public String getActiveDate() {
        return activeDate;
    }

    public void setActiveDate(String activeDate) {
        this.activeDate = activeDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public int getTransactionShift() {
        return transactionShift;
    }

    public void setTransactionShift(int transactionShift) {
        this.transactionShift = transactionShift;
    }

    public String getTransactionUnitNo() {
        return transactionUnitNo;
    }

    public void setTransactionUnitNo(String transactionUnitNo) {
        this.transactionUnitNo = transactionUnitNo;
    }

    public String getTransactionUnitName() {
        return transactionUnitName;
    }

    public void setTransactionUnitName(String transactionUnitName) {
        this.transactionUnitName = transactionUnitName;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    /**
     * Built while the class is initialized. An IntrospectionException inside describe would escape
     * as an ExceptionInInitializerError, and the class would fail to load.
     */
    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(VoucherData.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

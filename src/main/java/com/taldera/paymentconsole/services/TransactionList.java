package com.taldera.paymentconsole.services;

/**
 * The newest sales of a pump, newest first. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class TransactionList implements java.io.Serializable {
    private TransactionData[] transactions = new TransactionData[0];

    public TransactionData[] getTransactions() {
        return transactions;
    }

    public void setTransactions(TransactionData[] transactions) {
        this.transactions = transactions;
    }

    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(TransactionList.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

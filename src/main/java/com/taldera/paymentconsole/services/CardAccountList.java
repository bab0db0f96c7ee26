package com.taldera.paymentconsole.services;

/**
 * The accounts of a card. No caller reads it, so it carries no members.
 */
public class CardAccountList implements java.io.Serializable {
}

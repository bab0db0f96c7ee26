/*
 * Plain mutable holder pairing a member with its group and card number.
 */
package com.taldera.paymentconsole.data;

public class Member{
    public String memberId;
    public String memberName;
    public String memberGroupId;
    public String memberGroupName;
    public String cardNo;

    public Member(){}
}

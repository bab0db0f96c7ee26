package com.taldera.paymentconsole.services;

/**
 * The members that hold a card. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class MemberList implements java.io.Serializable {
    private MemberData[] members = new MemberData[0];

    public MemberData[] getMembers() {
        return members;
    }

    public void setMembers(MemberData[] members) {
        this.members = members;
    }

    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(MemberList.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

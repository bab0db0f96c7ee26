package com.taldera.paymentconsole.services;

/**
 * The loyalty member groups. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class MemberGroupList implements java.io.Serializable {
    private MemberGroupData[] memberGroups = new MemberGroupData[0];

    public MemberGroupData[] getMemberGroups() {
        return memberGroups;
    }

    public void setMemberGroups(MemberGroupData[] memberGroups) {
        this.memberGroups = memberGroups;
    }

    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(MemberGroupList.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

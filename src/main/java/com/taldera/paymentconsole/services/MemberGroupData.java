package com.taldera.paymentconsole.services;

/**
 * One loyalty member group. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class MemberGroupData implements java.io.Serializable {
    private String memberGroupId;
    private String memberGroupName;
    private int stsDefault;

    public String getMemberGroupId() {
        return memberGroupId;
    }

    public void setMemberGroupId(String memberGroupId) {
        this.memberGroupId = memberGroupId;
    }

    public String getMemberGroupName() {
        return memberGroupName;
    }

    public void setMemberGroupName(String memberGroupName) {
        this.memberGroupName = memberGroupName;
    }

    public int getStsDefault() {
        return stsDefault;
    }

    public void setStsDefault(int stsDefault) {
        this.stsDefault = stsDefault;
    }

    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(MemberGroupData.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

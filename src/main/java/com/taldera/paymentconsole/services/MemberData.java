/*
 * Holds one member record, which the stub's getMember call returns inside a MemberList; Axis fills
 * it through the setters below. ServicePOSSoapStub.describe builds its element layout once, when
 * the class is initialized, from the getter/setter pairs, so renaming a pair renames its element.
 */
package com.taldera.paymentconsole.services;

/**
 * One loyalty member with the group and card. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class MemberData implements java.io.Serializable {
    private String memberId;
    private String memberName;
    private String memberGroupId;
    private String memberGroupName;
    private String cardNo;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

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

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * All properties are Strings, so describe marks every element as optional and nillable.
     */
    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(MemberData.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

/*
 * Plain mutable holder for a member group; stsDefault starts at zero.
 */
package com.taldera.paymentconsole.data;

public class MemberGroup{
    public String memberGroupId;
    public String memberGroupName;
    public int stsDefault;

    public MemberGroup(){}
}

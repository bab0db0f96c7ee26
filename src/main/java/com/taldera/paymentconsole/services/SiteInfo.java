/*
 * Holds the site record that the stub's getSiteInfo call returns; Axis fills it through the
 * setters. ServicePOSSoapStub.describe builds its element layout once, when the class is
 * initialized, from the getter/setter pairs.
 */
package com.taldera.paymentconsole.services;

/**
 * Site information: the receipt header (site id and name lines) and footer lines. Element names are the property names
 * with a capital first letter, as the service writes them.
 */
public class SiteInfo implements java.io.Serializable {
    /**
     * Introspection turns getSite_ID into the property site_ID, and describe capitalizes only the
     * first letter. So this field travels as Site_ID, and site_Nm1 as Site_Nm1; renaming an
     * accessor changes the element the service must send.
     */
    private String site_ID;
    private String site_Nm1;
    private String site_Nm2;
    private String site_Nm3;
    private String site_Nm4;
    private String site_Footer1;
    private String site_Footer2;
    private String site_Footer3;

    public String getSite_ID() {
        return site_ID;
    }

    public void setSite_ID(String site_ID) {
        this.site_ID = site_ID;
    }

    public String getSite_Nm1() {
        return site_Nm1;
    }

    public void setSite_Nm1(String site_Nm1) {
        this.site_Nm1 = site_Nm1;
    }

    public String getSite_Nm2() {
        return site_Nm2;
    }

    public void setSite_Nm2(String site_Nm2) {
        this.site_Nm2 = site_Nm2;
    }

    public String getSite_Nm3() {
        return site_Nm3;
    }

    public void setSite_Nm3(String site_Nm3) {
        this.site_Nm3 = site_Nm3;
    }

    public String getSite_Nm4() {
        return site_Nm4;
    }

    public void setSite_Nm4(String site_Nm4) {
        this.site_Nm4 = site_Nm4;
    }

    public String getSite_Footer1() {
        return site_Footer1;
    }

    public void setSite_Footer1(String site_Footer1) {
        this.site_Footer1 = site_Footer1;
    }

    public String getSite_Footer2() {
        return site_Footer2;
    }

    public void setSite_Footer2(String site_Footer2) {
        this.site_Footer2 = site_Footer2;
    }

    public String getSite_Footer3() {
        return site_Footer3;
    }

    public void setSite_Footer3(String site_Footer3) {
        this.site_Footer3 = site_Footer3;
    }

    /**
     * Runs describe while the class is initialized. All eight properties are Strings, so every
     * element is optional and nillable.
     */
    private static org.apache.axis.description.TypeDesc typeDesc = ServicePOSSoapStub.describe(SiteInfo.class);

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}

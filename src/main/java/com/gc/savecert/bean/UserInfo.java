package com.gc.savecert.bean;

import java.io.Serializable;

/**
 * The signed-in user as the app keeps it (AppApplication, SPMgr.saveUserInfo, EventBus). Read and
 * written with Gson, so the field names are the JSON keys. institutionType -1 marks a cleared
 * identity.
 */
public class UserInfo implements Serializable {
    private String name;
    private String idCard;
    private String mobile;
    private int institutionType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getInstitutionType() {
        return institutionType;
    }

    public void setInstitutionType(int institutionType) {
        this.institutionType = institutionType;
    }
}

/*
 * Six strings with getters only. Gson fills them by reflection, and each stays null when its key
 * is absent. No serialVersionUID is declared, so Java serialization computes one from the class's
 * shape.
 */
package com.gc.savecert.bean;

import java.io.Serializable;

/**
 * Identity card fields recognised from the front photo (the reply's item.map, read with Gson).
 * Serializable because it travels between the real-name screens as an intent extra.
 */
public class IDCardBean implements Serializable {
    private String name;
    private String idCard;
    private String sex;
    private String nation;
    private String birth;
    private String address;

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getBirth() {
        return birth;
    }

    public String getAddress() {
        return address;
    }
}

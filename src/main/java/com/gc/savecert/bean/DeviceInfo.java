/*
 * Holds an institution record as public string fields with no accessors or checks, including
 * distance as text. Being Serializable, it can be put into a Bundle or Intent as an extra.
 */
package com.gc.savecert.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public String address;
    public String cityCode;
    public String contactNumber;
    public String createDate;
    public String creditCode;
    public String defaultPublicId;
    public String deleteMark;
    public String description;
    public String distance;
    public String enabledMark;
    public String institutionType;
    public String leader;
    public String notarialId;
    public String notarialName;
    public String notaryNumber;
    public String organizationCode;
    public String unitGuid;
    public String watermark;
    public String workTime;
}

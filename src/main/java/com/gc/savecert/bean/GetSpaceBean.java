/*
 * Carries storage-space figures as text: total, used and remaining values, a remaining-time string
 * and an int isPast flag. No value is parsed or computed here.
 */
package com.gc.savecert.bean;

public class GetSpaceBean {
    /**
     * Starts at 0 until set.
     */
    private int isPast;
    /**
     * Every string field starts as "", so getters return an empty string rather than null unless a
     * setter is given null.
     */
    private String residualSpace = "";
    private String residualSpaceKB = "";


    private String residualTime  = "";
    private String space = "";
    private String spaceKb = "";
    private String usedSpace = "";
    /**
     * The two used-space strings are independent, and nothing keeps usedSpace and usedSpaceGB in
     * step.
     */
    private String usedSpaceGB = "";

    public int getIsPast() {
        return isPast;
    }

    public void setIsPast(int isPast) {
        this.isPast = isPast;
    }

    public String getResidualSpace() {
        return residualSpace;
    }

    public void setResidualSpace(String residualSpace) {
        this.residualSpace = residualSpace;
    }

    public String getResidualSpaceKB() {
        return residualSpaceKB;
    }

    public void setResidualSpaceKB(String residualSpaceKB) {
        this.residualSpaceKB = residualSpaceKB;
    }

    public String getResidualTime() {
        return residualTime;
    }

    public void setResidualTime(String residualTime) {
        this.residualTime = residualTime;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getSpaceKb() {
        return spaceKb;
    }

    public void setSpaceKb(String spaceKb) {
        this.spaceKb = spaceKb;
    }

    public String getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(String usedSpace) {
        this.usedSpace = usedSpace;
    }

    public String getUsedSpaceGB() {
        return usedSpaceGB;
    }

    public void setUsedSpaceGB(String usedSpaceGB) {
        this.usedSpaceGB = usedSpaceGB;
    }
}

/*
 * Holds a fee estimate as a double alongside the charging mode, front or rear flag, years and
 * stoneCity flag, each stored and returned unchanged.
 */
package com.gc.savecert.bean;

public class FeeBean {

    private boolean stoneCity;
    /**
     * An int here, while CertificateBean keeps chargingRules as a String and the mode as
     * chargingType.
     */
    private int chargingRules;//计费模式
    private int frontAndRear;//前置或后置费用
    private int years;//存证年限
    private double fee;//预计金额

    public int getChargingRules() {
        return chargingRules;
    }

    public double getFee() {
        return fee;
    }

    public int getFrontAndRear() {
        return frontAndRear;
    }

    public int getYears() {
        return years;
    }

    public boolean isStoneCity() {
        return stoneCity;
    }

    public void setChargingRules(int chargingRules) {
        this.chargingRules = chargingRules;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setFrontAndRear(int frontAndRear) {
        this.frontAndRear = frontAndRear;
    }

    public void setStoneCity(boolean isStoneCity) {
        this.stoneCity = isStoneCity;
    }

    public void setYears(int years) {
        this.years = years;
    }
}

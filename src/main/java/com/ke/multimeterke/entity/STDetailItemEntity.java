/*
 * One day's row: bd and dl as doubles, plus a date string that getDay returns.
 */
package com.ke.multimeterke.entity;

public class STDetailItemEntity {
    public double bd;
    // 电量
    public double dl;
    // 日期
    public String date;

    public double getBd() {
        return bd;
    }

    public double getDl() {
        return dl;
    }

    public String getDay() {
        return date;
    }
}

/*
 * Real-time meter detail: the meter name, int rtuId and mpId, and a list of daily
 * STDetailItemEntity rows. Read-only getters sit alongside the public fields.
 */
package com.ke.multimeterke.entity;

import java.util.ArrayList;

/**
 * 实时数据详情Entity类
 */
public class STDetailEntity {
    // 用户电表名称
    public String meterName;
    // 表地址
    public int rtuId;
    // 测量点号
    public int mpId;
    // 每日数据列表
    public ArrayList<STDetailItemEntity> elecDlList;

    public String getMeterName() {
        return meterName;
    }

    public int getRtuId() {
        return rtuId;
    }

    public int getMpId() {
        return mpId;
    }

    public ArrayList<STDetailItemEntity> getElecDlList() {
        return elecDlList;
    }
}

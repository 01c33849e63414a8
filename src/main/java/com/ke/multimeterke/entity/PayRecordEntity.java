package com.ke.multimeterke.entity;

/**
 * 缴费记录Entity
 *
 */

public class PayRecordEntity {
    // 交易流水号
    public String wasteno;
    //表类型
    public String meterType;
    // 总金额
    public String payMoney;
    // 缴费日期
    public String date;

}

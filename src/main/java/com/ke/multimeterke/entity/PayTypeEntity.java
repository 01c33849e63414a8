/*
 * One selectable payment method: a numeric type code, an icon resource, a title and a checked
 * flag. The flag is a mutable public field, so the selection can be toggled in place.
 */
package com.ke.multimeterke.entity;

/**
 * 支付方式Entity类
 */

public class PayTypeEntity {
    // 支付方式
    public int payType;
    // 支付方式图片
    public int payTypeImageId;
    // 支付方式描述
    public String payTypeTitle;
    // 是否选择
    public boolean payTypeChecked;

    public PayTypeEntity(int payType, int payTypeImageId, String payTypeTitle, boolean payTypeChecked) {
        this.payType = payType;
        this.payTypeImageId = payTypeImageId;
        this.payTypeTitle = payTypeTitle;
        this.payTypeChecked = payTypeChecked;
    }
}
